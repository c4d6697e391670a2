package com.zalroren.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import org.junit.Test;
import org.xml.sax.InputSource;

public class WsdlImporterTest {
    private static final String BASE = "http://example.com/base";

    @Test
    public void mergesTheImportedWsdlIntoTheBaseNamespace() throws Exception {
        String merged = WsdlImporter.importWSDL(WsdlHandlerTest.resource("base.wsdl").toURI().toURL());

        Definition definition = WSDLFactory.newInstance().newWSDLReader().readWSDL(null, new InputSource(new StringReader(merged)));
        assertTrue(definition.getImports().isEmpty());
        assertEquals(1, definition.getTypes().getExtensibilityElements().size());
        assertNotNull(definition.getMessage(new QName(BASE, "echoRequest")));
        Binding binding = definition.getBinding(new QName(BASE, "EchoSoap"));
        assertFalse(binding.isUndefined());
        assertFalse(binding.getPortType().isUndefined());
        assertEquals(new QName(BASE, "Echo"), binding.getPortType().getQName());
        // the base's own service and the imported one both reach the merged binding
        for (String service : new String[] {"BaseService", "EchoService"}) {
            Port port = (Port) definition.getService(new QName(BASE, service)).getPorts().values().iterator().next();
            assertEquals(binding, port.getBinding());
        }
    }
}
