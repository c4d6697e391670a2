/*
 * Generates JAXB classes from calc.wsdl and checks that they land in
 * resources/wsdls/jaxbs/calc.jar, that the temporary build folder is gone, and that the classes
 * load from that jar alone.
 */
package com.zalroren.webservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/**
 * Runs in the tests' working directory under target/, where the job leaves its jar.
 */
public class JAXBPackageGeneratorTest {

    @Test
    public void jarHoldsSerializableClassesGeneratedFromTheWsdl() throws Exception {
        File jar = new File("resources/wsdls/jaxbs/calc.jar");
        // Removing an old jar first keeps a leftover from passing the test.
        jar.delete();

        new JAXBPackageGenerator().generateJAXBPackage(WsdlHandlerTest.resource("calc.wsdl").getPath());

        assertTrue(jar.isFile());
        assertFalse(new File(".deploy/temp").exists());
        // A null parent leaves only the bootstrap loader above this one, so the generated classes
        // must come from the jar and not from the test classpath.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null)) {
            Class<?> add = loader.loadClass("com.example.calc.types.Add");
            assertTrue(Serializable.class.isAssignableFrom(add));
            loader.loadClass("com.example.calc.Calc");
        }
    }
}
