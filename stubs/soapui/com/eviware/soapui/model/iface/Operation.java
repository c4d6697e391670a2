/*
 * Stand-in for soapUI's Operation, which no registry here serves: an operation of a binding with
 * its request templates.
 */
package com.eviware.soapui.model.iface;

import java.util.List;

/**
 * Class here; interface in soapUI.
 */
public class Operation {
    private final String name;
    private final List<Request> requests;

    public Operation(String name, List<Request> requests) {
        this.name = name;
        this.requests = requests;
    }

    public String getName() {
        return name;
    }

    public Request getRequestAt(int index) {
        return requests.get(index);
    }
}
