/*
 * Tests WsdlHandler's WSDL check and its import, which writes a copy of a WSDL with external
 * schemas inlined into its types section; the source WSDL is read from the classpath or over HTTP.
 * resource and serve are shared with the other web service tests in the package: resource maps a
 * name under /ws/ to a file, and serve publishes the same resources from a local HTTP server.
 * Copies go into a TemporaryFolder that JUnit deletes after each test.
 */
package com.zalroren.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WsdlHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static File resource(String name) throws Exception {
        return new File(WsdlHandlerTest.class.getResource("/ws/" + name).toURI());
    }

    /** Serves the test resources of /ws/ on this machine, at http://127.0.0.1:port/ws/. */
    static HttpServer serve() throws Exception {
        // Port 0 lets the system pick a free port; callers read it back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ws/", exchange -> {
            // The request path, such as /ws/calc.wsdl, is used unchanged as the classpath resource
            // name, so relative references inside a served WSDL resolve to the resources beside
            // it.
            InputStream in = WsdlHandlerTest.class.getResourceAsStream(exchange.getRequestURI().getPath());
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            // For a missing resource the answer is 404 with length -1, which tells the server that
            // no body follows; writing the empty array then sends nothing.
            exchange.sendResponseHeaders(in == null ? 404 : 200, in == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void verifyTellsValidFromBroken() throws Exception {
        // A readable WSDL reports OK; a broken one reports an error whose text starts with
        // PARSER_ERROR:.
        assertEquals("OK", WsdlHandler.verifyWSDL(resource("calc.wsdl").getPath()).toString());
        WsdlValidInfo broken = WsdlHandler.verifyWSDL(resource("broken.wsdl").getPath());
        assertTrue(broken.hasError());
        assertTrue(broken.toString(), broken.toString().startsWith("PARSER_ERROR:"));
    }

    @Test
    public void importCopiesExternalSchemasIntoTypes() throws Exception {
        File copy = new File(folder.getRoot(), "calc.wsdl");
        WsdlHandler.importWSDL(resource("calc.wsdl").toURI().toURL(), copy.getPath());

        String text = new String(Files.readAllBytes(copy.toPath()), "UTF-8");
        // No schemaLocation remains in the copy, so the external schema references were replaced
        // by inline content; reading the copy back with WSDL4J shows two schemas in types.
        assertFalse(text, text.contains("schemaLocation"));
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        Definition definition = reader.readWSDL(copy.getPath());
        List<?> schemas = definition.getTypes().getExtensibilityElements();
        assertEquals(2, schemas.size());
        assertTrue(text.contains("targetNamespace=\"http://example.com/calc/types\""));
        assertTrue(text.contains("<xs:element name=\"auth\">"));
    }

    @Test
    public void importCopiesAWsdlWithoutExternalSchemaAsItIs() throws Exception {
        File copy = new File(folder.getRoot(), "plain.wsdl");
        WsdlHandler.importWSDL(resource("plain.wsdl").toURI().toURL(), copy.getPath());
        // Without external schemas, the text of the copy equals the source text.
        assertEquals(Files.readString(resource("plain.wsdl").toPath()), Files.readString(copy.toPath()));
    }

    @Test
    public void importOverHttpReadsTheSchemaBesideTheWsdl() throws Exception {
        HttpServer server = serve();
        try {
            File copy = new File(folder.getRoot(), "calc.wsdl");
            // Over HTTP, the schema that the WSDL references is fetched from the same server,
            // beside the WSDL's URL.
            WsdlHandler.importWSDL(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/ws/calc.wsdl"), copy.getPath());
            assertTrue(Files.readString(copy.toPath()).contains("<xs:element name=\"auth\">"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void importDropsTheIncludeOfAnInlineSchema() throws Exception {
        File copy = new File(folder.getRoot(), "inline-include.wsdl");
        WsdlHandler.importWSDL(resource("inline-include.wsdl").toURI().toURL(), copy.getPath());

        String text = Files.readString(copy.toPath());
        // The include inside the inline schema is removed, and the included auth element appears
        // in the copy.
        assertFalse(text, text.contains("xs:include"));
        assertTrue(text.contains("<xs:element name=\"auth\">"));
    }

    @Test
    public void aFailedImportGivesStandardOutputBack() throws Exception {
        PrintStream out = System.out;
        try {
            // importWSDL must throw WSDLException for the broken file and leave System.out as it
            // was before the call.
            WsdlHandler.importWSDL(resource("broken.wsdl").toURI().toURL(), new File(folder.getRoot(), "broken.wsdl").getPath());
            fail();
        } catch (WSDLException e) {
            assertSame(out, System.out);
        }
    }
}
