package com.zalroren.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.wsdl.Definition;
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

    @Test
    public void verifyTellsValidFromBroken() throws Exception {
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
        assertEquals(Files.readString(resource("plain.wsdl").toPath()), Files.readString(copy.toPath()));
    }
}
