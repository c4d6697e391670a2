/*
 * Builds XSLT stylesheets with XmlMapper from source and target schemas, links and conditions. It
 * runs them with Saxon over sample documents from the /mapper test resources and compares the
 * whitespace-stripped output with expected strings. Every test registers schemas, calls build,
 * inserts links and conditions against target paths, and lastly calls buildStyleSheet. transform
 * supplies the extension function the custom formula calls, and INVOICES is the expected output
 * shared with MappingConfigParserTest.
 */
package com.zalroren.datamapper;

import static org.junit.Assert.assertEquals;

import com.zalroren.datamapper.builder.XmlMapper;
import com.zalroren.datamapper.mapper.ConstantMapper;
import com.zalroren.datamapper.mapper.DirectMapper;
import com.zalroren.datamapper.mapper.FormulaMapper;
import com.zalroren.datamapper.mapper.formulas.BaseFormula;
import com.zalroren.datamapper.mapper.formulas.CustomFormula;
import com.zalroren.datamapper.mapper.formulas.string.ConcatFormula;
import com.zalroren.datamapper.mapper.formulas.string.SubStringFormula;
import com.zalroren.datamapper.model.schema.SourceSchemaModel;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.ExtensionFunction;
import net.sf.saxon.s9api.ItemType;
import net.sf.saxon.s9api.OccurrenceIndicator;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SequenceType;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.s9api.XsltTransformer;

import org.junit.Test;

public class XmlMapperTest {
    /** What every invoice mapping gives for orders.xml. */
    static final String INVOICES = "<t:invoices xmlns:t=\"http://example.com/tgt\">"
            + "<t:invoice state=\"open\"><t:number>1</t:number><t:label>alice-1</t:label><t:code>alic</t:code><t:tail>ice</t:tail>"
            + "<t:client>A@EXAMPLE.COM</t:client><t:issuer>shop</t:issuer><t:large>150</t:large></t:invoice>"
            + "<t:invoice state=\"closed\"><t:number>2</t:number><t:label>bob-2</t:label><t:code>bob-</t:code><t:tail>b</t:tail>"
            + "<t:client>B@EXAMPLE.COM</t:client><t:issuer>shop</t:issuer></t:invoice></t:invoices>";

    /**
     * Resolves a test resource under /mapper to a file-system path. Going through toURI turns
     * escaped characters such as %20 back into plain ones.
     */
    static String resource(String name) throws Exception {
        return new File(XmlMapperTest.class.getResource("/mapper/" + name).toURI()).getPath();
    }

    /**
     * Applies the stylesheet with Saxon-HE, where the custom Java class java:com.example.Text
     * offers upper(string).
     */
    static String transform(String styleSheet, String sourceDocument) throws Exception {
        // Processor(false) asks for no licensed features, as Saxon-HE provides. The function
        // registered below answers stylesheet calls to upper in the namespace
        // java:com.example.Text.
        Processor processor = new Processor(false);
        processor.registerExtensionFunction(new ExtensionFunction() {
            public QName getName() {
                // Namespace and local name must equal those the stylesheet calls, i.e. upper under
                // the prefix the mapper binds to java:com.example.Text.
                return new QName("java:com.example.Text", "upper");
            }

            public SequenceType getResultType() {
                return SequenceType.makeSequenceType(ItemType.STRING, OccurrenceIndicator.ONE);
            }

            public SequenceType[] getArgumentTypes() {
                return new SequenceType[] {SequenceType.makeSequenceType(ItemType.STRING, OccurrenceIndicator.ONE)};
            }

            public XdmValue call(XdmValue[] arguments) {
                return new XdmAtomicValue(arguments[0].itemAt(0).getStringValue().toUpperCase());
            }
        });
        // compile throws for a stylesheet Saxon rejects, so a malformed mapper result fails here.
        XsltTransformer transformer = processor.newXsltCompiler().compile(new StreamSource(new StringReader(styleSheet))).load();
        transformer.setSource(new StreamSource(new File(resource(sourceDocument))));
        StringWriter result = new StringWriter();
        transformer.setDestination(processor.newSerializer(result));
        transformer.transform();
        // Drops whitespace between tags and at both ends, so indentation in the serialized result
        // does not affect comparison with the one-line expected strings.
        return result.toString().replaceAll(">\\s+<", "><").trim();
    }

    @Test
    public void mappingBuiltThroughTheApiTransformsTheSource() throws Exception {
        String order = "/s:orders/s:order";
        String customer = order + "/s:customer";
        XmlMapper mapper = new XmlMapper();
        // the namespace of c:contact comes in through the schema orders.xsd includes
        mapper.registerSourceSchema(resource("orders.xsd"));
        // The second argument names the target root element, invoices.
        mapper.registerTargetSchema(resource("invoices.xsd"), "invoices");
        mapper.build();
        // Linking the repeated source order to the target invoice gives one invoice per order;
        // INVOICES shows two.
        mapper.insertLink(new DirectMapper(order), "t:invoices/t:invoice");
        mapper.insertLink(new DirectMapper(order + "/@status"), "t:invoices/t:invoice/@state");
        mapper.insertLink(new DirectMapper(order + "/s:id"), "t:invoices/t:invoice/t:number");
        // Joins customer, the quoted literal '-' and id. For example, alice, - and 1 give alice-1;
        // a quoted string passes through as an XPath literal.
        ConcatFormula label = new ConcatFormula(new BaseFormula(customer), new BaseFormula("'-'"), new BaseFormula(order + "/s:id"));
        mapper.insertLink(new FormulaMapper(label), "t:invoices/t:invoice/t:label");
        // Substring of the label from position 1 with length 4, counted 1-based as in XPath.
        // alice-1 gives alic and bob-2 gives bob-.
        mapper.insertLink(new FormulaMapper(new SubStringFormula(label, new BaseFormula("1"), new BaseFormula("4"))), "t:invoices/t:invoice/t:code");
        // With no length, the substring runs from position 3 to the end: alice gives ice and bob
        // gives b.
        mapper.insertLink(new FormulaMapper(new SubStringFormula(new BaseFormula(customer), new BaseFormula("3"))), "t:invoices/t:invoice/t:tail");
        // The first argument is the prefix u, bound below by registerCustomJava, and the second is
        // the function name.
        mapper.insertLink(new FormulaMapper(new CustomFormula(new BaseFormula("u"), new BaseFormula("upper"),
                new BaseFormula(order + "/c:contact"))), "t:invoices/t:invoice/t:client");
        mapper.insertLink(new ConstantMapper("shop"), "t:invoices/t:invoice/t:issuer");
        mapper.insertLink(new DirectMapper(order + "/s:amount"), "t:invoices/t:invoice/t:large");
        // large is written only when the order's amount exceeds 100. The first invoice gets 150,
        // and the second has no large element.
        mapper.insertCondition("t:invoices/t:invoice/t:large", order + "/s:amount>100");
        // Registered after the links that use u, which works because the stylesheet is made only
        // at buildStyleSheet.
        mapper.registerCustomJava("u", "java:com.example.Text");

        assertEquals(INVOICES, transform(mapper.buildStyleSheet(), "orders.xml"));
    }

    @Test
    public void wsdlSchemasServeAsSourceAndTarget() throws Exception {
        XmlMapper mapper = new XmlMapper();
        // The same WSDL file serves both as source and as target schema, with orderInfo naming the
        // target root.
        mapper.registerSourceSchema(resource("order-service.wsdl"));
        mapper.registerTargetSchema(resource("order-service.wsdl"), "orderInfo");
        mapper.build();
        mapper.insertLink(new DirectMapper("/w:queryOrder/w:id"), "w:orderInfo/w:number");
        mapper.insertLink(new FormulaMapper(new ConcatFormula(new BaseFormula("/w:queryOrder/w:customer"),
                new BaseFormula("'#'"), new BaseFormula("/w:queryOrder/w:id"))), "w:orderInfo/w:label");

        // Number is copied from id, and label is joined as customer#id, e.g. carol#7.
        assertEquals("<w:orderInfo xmlns:w=\"http://example.com/orderservice\"><w:number>7</w:number><w:label>carol#7</w:label></w:orderInfo>",
                transform(mapper.buildStyleSheet(), "query-order.xml"));
    }

    @Test
    public void siblingOfARepeatedElementAndAConditionBetweenTwoNodes() throws Exception {
        String order = "/s:orders/s:order";
        XmlMapper mapper = new XmlMapper();
        mapper.registerSourceSchema(resource("orders.xsd"));
        mapper.registerTargetSchema(resource("invoices.xsd"), "invoices");
        mapper.build();
        mapper.insertLink(new DirectMapper(order), "t:invoices/t:invoice");
        mapper.insertLink(new DirectMapper(order + "/s:id"), "t:invoices/t:invoice/t:number");
        // note is a sibling of the repeated invoice, so it appears once, after both invoices,
        // rather than inside each.
        mapper.insertLink(new ConstantMapper("shop"), "t:invoices/t:note");
        // The condition compares two nodes of the current order, id and amount. Both orders pass,
        // so both numbers appear.
        mapper.insertCondition("t:invoices/t:invoice/t:number", order + "/s:id<=" + order + "/s:amount");

        assertEquals("<t:invoices xmlns:t=\"http://example.com/tgt\"><t:invoice><t:number>1</t:number></t:invoice>"
                + "<t:invoice><t:number>2</t:number></t:invoice><t:note>shop</t:note></t:invoices>",
                transform(mapper.buildStyleSheet(), "orders.xml"));
    }

    @Test
    public void schemasIncludingEachOtherAreReadOnce() throws Exception {
        // Registering loop-a.xsd must finish and yield exactly one registered schema.
        assertEquals(1, new SourceSchemaModel().registerSourceSchema(resource("loop-a.xsd")).size());
    }
}
