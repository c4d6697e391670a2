/*
 * Turns a message object into a fully built SOAP envelope. An object that already is an envelope
 * is returned unchanged. Null gives null, and so does text that Axiom cannot read as SOAP.
 */
package com.zalroren.common.xml;

import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMException;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.impl.builder.StAXSOAPModelBuilder;

public class SOAPUtils {
    private SOAPUtils() {

    }

    /**
     * The SOAP envelope of a message's text, or null when the text is not a SOAP envelope.
     */
    public static SOAPEnvelope translateSOAPEnvelope(Object message) throws XMLStreamException {
        if (message instanceof SOAPEnvelope) {
            return (SOAPEnvelope) message;
        }
        if (message == null) {
            return null;
        }
        // Parses the toString() text of the message through StAX. An OMException becomes null,
        // while an XMLStreamException from creating the reader propagates to the caller.
        try {
            SOAPEnvelope envelope = new StAXSOAPModelBuilder(XMLInputFactory.newInstance().createXMLStreamReader(
                    new StringReader(message.toString()))).getSOAPEnvelope();
            // build() reads the rest of the stream now, so its errors surface inside this try
            // rather than on later use of the envelope.
            envelope.build();
            return envelope;
        } catch (OMException e) {
            return null;
        }
    }
}
