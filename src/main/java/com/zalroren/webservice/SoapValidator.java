/*
 * Checks SOAP messages against request templates taken from a WSDL. The constructor imports the
 * WSDL with soapUI, turns the first request of each operation on the first interface into an
 * envelope, and stores it by operation name. valid converts an incoming message the same way,
 * picks the template named by the body's first element, and compares header and body structure.
 * The comparison checks element names only, not text or attributes, and goes one level of children
 * deep.
 */
package com.zalroren.webservice;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.support.SoapUIException;
import com.zalroren.common.xml.SOAPUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.xmlbeans.XmlException;

public class SoapValidator {
    /**
     * Filled only by the constructor; operations whose request does not convert to an envelope are
     * left out.
     */
    private HashMap<String, SOAPEnvelope> _soapTemplates = new HashMap<String, SOAPEnvelope>();
    
    public static void main(String args[]) {
        new SoapValidator("d:\\Sherlock.wsdl");
    }
    
    public SoapValidator(String wsdl) {
        try {
            WsdlProject wsdlProject = new WsdlProject();
            File file = new File(wsdl);
            // soapUI imports by URL, so the local path is turned into a file URL.
            String url = "file:///" + file.getAbsolutePath();
            WsdlInterface[] wsdlInterfaces = wsdlProject.importWsdl(url, true);
            // 只使用第一个接口
            if (wsdlInterfaces.length > 0) {
                WsdlInterface wsdlInterface = wsdlInterfaces[0];
                List<Operation> operationInsts = wsdlInterface.getOperations();
                for (Operation operation : operationInsts) {
                    SOAPEnvelope envelope = SOAPUtils.translateSOAPEnvelope(operation.getRequestAt(0).getRequestContent());
                    if (envelope != null) {
                        // A later operation with the same name replaces an earlier one.
                        _soapTemplates.put(operation.getName(), envelope);
                    }
                }
            }
         } catch (XmlException e) {
             // Any failure during import only prints the trace, keeping whatever templates were
             // built so far, so valid may then return false for every message.
             e.printStackTrace();
         } catch (SoapUIException e) {
             e.printStackTrace();
         } catch (IOException e) {
             e.printStackTrace();
         } catch (XMLStreamException e) {
             e.printStackTrace();
         }
    }
    
    public boolean valid(Object message) throws IOException, XMLStreamException {
        SOAPEnvelope soapMessage = SOAPUtils.translateSOAPEnvelope(message);
        if (soapMessage == null) {
            return false;
        }
        // The lookup succeeds only when this local name matches an operation name used as a key.
        String methodName = soapMessage.getBody().getFirstElementLocalName();
        if (methodName == null) {
            return false;
        }
        SOAPEnvelope template = _soapTemplates.get(methodName);
        if (template == null) {
            return false;
        }
        return compare(template, soapMessage);
    }
    
    private boolean compare(SOAPEnvelope template, SOAPEnvelope message) {
        SOAPHeader templateHeader = template.getHeader();
        SOAPHeader messageHeader = message.getHeader();
        if (!compareSoapHeader(templateHeader, messageHeader)) {
            return false;
        }
        SOAPBody templateBody = template.getBody();
        SOAPBody messageBody = message.getBody();
        return compareSoapBody(templateBody, messageBody);
    }
    
    /**
     * A template without a header asks nothing of the message's header; otherwise their first
     * elements are compared, as in the body.
     */
    private boolean compareSoapHeader(SOAPHeader templateHeader, SOAPHeader messageHeader) {
        if (templateHeader == null) {
            return true;
        }
        if (messageHeader == null || messageHeader.getFirstElement() == null) {
            return false;
        }
        return compareOMElement(templateHeader.getFirstElement(), messageHeader.getFirstElement());
    }
    
    private boolean compareSoapBody(SOAPBody templateBody, SOAPBody messageBody) {
        return compareOMElement(templateBody.getFirstElement(), messageBody.getFirstElement());
    }
    
    private boolean compareOMElement(OMElement source, OMElement target) {
        if (!source.getQName().equals(target.getQName())) {
            return false;
        }
        // Every child element of the template must occur at least once among the target's direct
        // children with the same QName; extra children in the target, child counts and deeper
        // levels are not checked. For example, template <op><a/><b/></op> passes
        // <op><b/><a/><a/><c/></op> but fails <op><a/></op>.
        Iterator<OMElement> sourceIterator = source.getChildElements();
        while (sourceIterator.hasNext()) {
            OMElement sourceChild = sourceIterator.next();
            Iterator<OMElement> messageIterator = target.getChildrenWithName(sourceChild.getQName());
            if (!messageIterator.hasNext()) {
               return false; 
            }
        }
        return true;
    }
}
