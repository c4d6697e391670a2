/*
 * Stand-in for soapUI's WsdlInterface, which no registry here serves: one binding of a WSDL with
 * its operations.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.iface.Operation;

import java.util.ArrayList;
import java.util.List;

public class WsdlInterface {
    private final List<Operation> operations = new ArrayList<Operation>();

    public List<Operation> getOperations() {
        return operations;
    }
}
