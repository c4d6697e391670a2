/*
 * Builds a SoapValidator once from calc.wsdl and checks which SOAP envelopes it accepts. valid
 * wraps a header and body fragment in an envelope that declares the s, t and c prefixes, so each
 * case lists only what differs.
 */
package com.zalroren.webservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoapValidatorTest {
    private static final String ENVELOPE = "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'"
            + " xmlns:t='http://example.com/calc/types' xmlns:c='http://example.com/calc'>";
    private static final String AUTH = "<s:Header><t:auth><t:token>x</t:token></t:auth></s:Header>";

    private static SoapValidator validator;

    @BeforeClass
    public static void templates() throws Exception {
        validator = new SoapValidator(WsdlHandlerTest.resource("calc.wsdl").getPath());
    }

    private static boolean valid(String content) throws Exception {
        return validator.valid(ENVELOPE + content + "</s:Envelope>");
    }

    @Test
    public void acceptsMessagesHoldingWhatTheTemplatesHold() throws Exception {
        // The add message passes when it carries the auth header with its token, and both a and b
        // in the types namespace.
        assertTrue(valid(AUTH + "<s:Body><t:add><t:a>1</t:a><t:b>2</t:b></t:add></s:Body>"));
        // a template without a header asks nothing of the message's header
        assertTrue(valid(AUTH + "<s:Body><c:ping>x</c:ping></s:Body>"));
    }

    @Test
    public void refusesMessagesTheTemplatesDoNotFit() throws Exception {
        // These are refused in turn: text that is not XML, an empty body, a subtract operation
        // that no template matches, and add without b. So are a missing header, a header with the
        // wrong element, auth without token, an empty header, and add written in the c namespace
        // instead of t.
        assertFalse(validator.valid("no soap"));
        assertFalse(valid("<s:Body/>"));
        assertFalse(valid(AUTH + "<s:Body><t:subtract><t:a>1</t:a></t:subtract></s:Body>"));
        assertFalse(valid(AUTH + "<s:Body><t:add><t:a>1</t:a></t:add></s:Body>"));
        assertFalse(valid("<s:Body><t:add><t:a>1</t:a><t:b>2</t:b></t:add></s:Body>"));
        assertFalse(valid("<s:Header><t:other/></s:Header><s:Body><t:add><t:a>1</t:a><t:b>2</t:b></t:add></s:Body>"));
        assertFalse(valid("<s:Header><t:auth/></s:Header><s:Body><t:add><t:a>1</t:a><t:b>2</t:b></t:add></s:Body>"));
        assertFalse(valid("<s:Header/><s:Body><t:add><t:a>1</t:a><t:b>2</t:b></t:add></s:Body>"));
        assertFalse(valid(AUTH + "<s:Body><c:add><c:a>1</c:a><c:b>2</c:b></c:add></s:Body>"));
    }
}
