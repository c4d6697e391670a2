/*
 * Stand-in for soapUI's WsdlProject, which no registry here serves: imports a WSDL as one
 * WsdlInterface per binding, each operation with one SOAP request template made from the WSDL by
 * soa-model-core.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.support.SoapUIException;
import com.predic8.wsdl.Binding;
import com.predic8.wsdl.BindingOperation;
import com.predic8.wsdl.Definitions;
import com.predic8.wsdl.WSDLParser;
import com.predic8.wstool.creator.RequestTemplateCreator;
import com.predic8.wstool.creator.SOARequestCreator;

import groovy.xml.MarkupBuilder;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;

public class WsdlProject {

    /**
     * This constructor does nothing, while soapUI's sets up a new project configuration.
     */
    public WsdlProject() throws XmlException, IOException, SoapUIException {
    }

    public WsdlInterface[] importWsdl(String url, boolean createRequests) throws SoapUIException {
        List<WsdlInterface> interfaces = new ArrayList<WsdlInterface>();
        try {
            // soa-model reads local files by path, not by file: URL
            Definitions definitions = new WSDLParser().parse(url.startsWith("file:") ? new URL(url).getPath() : url);
            for (Binding binding : definitions.getBindings()) {
                WsdlInterface wsdlInterface = new WsdlInterface();
                for (BindingOperation bindingOperation : binding.getOperations()) {
                    List<Request> requests = new ArrayList<Request>();
                    if (createRequests) {
                        StringWriter writer = new StringWriter();
                        new SOARequestCreator(definitions, new RequestTemplateCreator(), new MarkupBuilder(writer))
                                .createRequest(binding.getPortType().getName(), bindingOperation.getName(), binding.getName());
                        requests.add(new Request(writer.toString()));
                    }
                    wsdlInterface.getOperations().add(new Operation(bindingOperation.getName(), requests));
                }
                interfaces.add(wsdlInterface);
            }
        } catch (RuntimeException | MalformedURLException e) {
            throw new SoapUIException("cannot import " + url, e);
        }
        // The interfaces are only returned; soapUI's importWsdl also adds them to the project.
        return interfaces.toArray(new WsdlInterface[0]);
    }
}
