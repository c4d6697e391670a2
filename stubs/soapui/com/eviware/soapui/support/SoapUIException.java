/*
 * Stand-in for soapUI's SoapUIException, which no registry here serves: only what
 * com.zalroren.webservice.SoapValidator uses.
 */
package com.eviware.soapui.support;

public class SoapUIException extends Exception {
    public SoapUIException(String message, Throwable cause) {
        super(message, cause);
    }
}
