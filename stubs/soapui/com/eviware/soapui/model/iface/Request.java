/*
 * Stand-in for soapUI's Request, which no registry here serves: a request template of an operation.
 */
package com.eviware.soapui.model.iface;

/**
 * Class here; interface in soapUI.
 */
public class Request {
    private final String content;

    public Request(String content) {
        this.content = content;
    }

    public String getRequestContent() {
        return content;
    }
}
