/*
 * Tests WsdlImporter, which reads a WSDL together with its imports and returns one merged WSDL as
 * text. The merged text is parsed back with WSDL4J to check three things: the imports are gone,
 * the messages, binding and port type all sit under the base namespace, and the services of both
 * files point to the merged binding. It also reads WSDLs and schemas served over HTTP, and checks
 * that a failed read leaves System.out in place.
 */
package com.zalroren.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.PrintStream;
import java.io.StringReader;
import java.net.URL;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.WSDLException;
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
        assertNotNull(definition.getMessage(new QName(BASE, "note")));
        Binding binding = definition.getBinding(new QName(BASE, "EchoSoap"));
        // WSDL4J marks a binding or port type that is referenced but not defined as undefined;
        // false here means both are defined in the merged text.
        assertFalse(binding.isUndefined());
        assertFalse(binding.getPortType().isUndefined());
        assertEquals(new QName(BASE, "Echo"), binding.getPortType().getQName());
        // the base's own service and the imported one both reach the merged binding
        for (String service : new String[] {"BaseService", "EchoService"}) {
            Port port = (Port) definition.getService(new QName(BASE, service)).getPorts().values().iterator().next();
            assertEquals(binding, port.getBinding());
        }
    }

    @Test
    public void mergesWsdlsAndSchemasServedOverHttp() throws Exception {
        HttpServer server = WsdlHandlerTest.serve();
        try {
            String folder = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/";
            // The WSDL that base.wsdl imports, and the schemas of calc.wsdl, are fetched from the
            // same server relative to the served URL.
            assertTrue(WsdlImporter.importWSDL(new URL(folder + "base.wsdl")).contains("echoRequest"));
            assertTrue(WsdlImporter.importWSDL(new URL(folder + "calc.wsdl")).contains("<xs:element name=\"auth\">"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedReadGivesStandardOutputBack() throws Exception {
        PrintStream out = System.out;
        try {
            // The broken file must end in a WSDLException, with System.out the same object as
            // before the call.
            WsdlImporter.importWSDL(WsdlHandlerTest.resource("broken.wsdl").toURI().toURL());
            fail();
        } catch (WSDLException e) {
            assertSame(out, System.out);
        }
    }
}
