/*
 * Builds element trees from XSD and WSDL test resources, turns chosen nodes into XPath
 * expressions, and checks both the expression text and what it selects in a sample instance
 * document. resource maps a name under /mapper/ on the classpath to a file path. expression pairs
 * a node's path with the namespaces filled in while that path was built. evaluate hands both to
 * the JDK's javax.xml.xpath engine. Two further tests check prefix assignment in XPathNamespaces
 * on its own, and that schemas including each other still give a single tree.
 */
package com.zalroren.expression;

import static org.junit.Assert.assertEquals;

import com.zalroren.common.xml.XMLUtils;
import com.zalroren.expression.builder.XPathTreeBuilder;
import com.zalroren.expression.model.XPathGeneratorModel;
import com.zalroren.expression.xml.XPathNamespaces;
import com.zalroren.expression.xml.XPathNode;
import com.zalroren.expression.xml.XPathRoot;
import com.zalroren.expression.xml.XPathTreeNode;
import com.zalroren.expression.xpath.SimpleNamespace;
import com.zalroren.expression.xpath.SimpleNamespaces;
import com.zalroren.expression.xpath.XPathExpression;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class XPathTreeTest {

    private static String resource(String name) throws Exception {
        // Class.getResource gives null for a missing resource, so a misnamed file fails here with
        // a NullPointerException; going through toURI turns escaped characters such as %20 back
        // into a usable file path.
        return new File(XPathTreeTest.class.getResource("/mapper/" + name).toURI()).getPath();
    }

    /** The expression of a node, kept with just the namespaces it uses. */
    private static XPathExpression expression(XPathNode node) {
        // A fresh SimpleNamespaces is passed into xpath on each call, so the expression carries
        // only the prefixes met on its own path; the first test checks that customer ends up with
        // just the s prefix.
        SimpleNamespaces namespaces = new SimpleNamespaces();
        XPathExpression expression = new XPathGeneratorModel().getxPathExpression();
        expression.setExpressionString(node.xpath(namespaces));
        expression.setNamespaces(namespaces);
        return expression;
    }

    private static Map<String, String> prefixes(Iterable<SimpleNamespace> namespaces) {
        // A TreeMap keeps prefixes sorted, which namespacesOfADocumentGetAPrefixEach relies on to
        // find the generated prefix first; a repeated prefix keeps the last URL seen.
        Map<String, String> prefixes = new TreeMap<String, String>();
        for (SimpleNamespace namespace : namespaces) {
            prefixes.put(namespace.getPrefix(), namespace.getUrl());
        }
        return prefixes;
    }

    /** Evaluates the expression with javax.xml.xpath and its namespaces on an instance document: count and value. */
    private static String evaluate(XPathExpression expression, String document) throws Exception {
        final Map<String, String> prefixes = prefixes(expression.getNamespaces());
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                // Only the prefixes recorded in the expression resolve here; any other prefix
                // gives null.
                return prefixes.get(prefix);
            }

            public String getPrefix(String namespaceURI) {
                return null;
            }

            public Iterator<String> getPrefixes(String namespaceURI) {
                return null;
            }
        });
        String path = expression.getExpression();
        // Each evaluate call parses the file anew from its own InputSource. The result joins the
        // node count with the string value of the first selected node in document order. For
        // example, two customer elements, the first holding alice, give "2 alice", because XPath
        // prints a whole-number count without a decimal part.
        return xpath.evaluate("count(" + path + ")", new InputSource(resource(document))) + " "
                + xpath.evaluate(path, new InputSource(resource(document)));
    }

    @Test
    public void treeOfAnXsdWithIncludesGivesPathsThatSelectTheirNodes() throws Exception {
        // orders.xsd is built together with the schemas it includes, yet it yields one root.
        List<XPathRoot> roots = new XPathTreeBuilder().generateTreeFromFile(resource("orders.xsd"));
        assertEquals(1, roots.size());
        XPathTreeNode order = roots.get(0).getRoot().getChild("order");

        XPathExpression customer = expression(order.getChild("customer"));
        assertEquals("/s:orders/s:order/s:customer", customer.getExpression());
        assertEquals(Map.of("s", "http://example.com/src"), prefixes(customer.getNamespaces()));
        assertEquals("2 alice", evaluate(customer, "orders.xml"));

        XPathExpression contact = expression(order.getChild("contact"));
        // The contact step carries c while the steps above it keep s, so each step uses the prefix
        // of its own element's namespace.
        assertEquals("/s:orders/s:order/c:contact", contact.getExpression());
        assertEquals("2 a@example.com", evaluate(contact, "orders.xml"));

        XPathExpression status = expression(order.getAttribute("status"));
        // The attribute step has no prefix, unlike the element steps.
        assertEquals("/s:orders/s:order/@status", status.getExpression());
        assertEquals("2 open", evaluate(status, "orders.xml"));
    }

    @Test
    public void importedWsdlGivesOneRootPerTopLevelElement() throws Exception {
        XPathGeneratorModel model = new XPathGeneratorModel();
        model.getXPathTree().importSchemaFile(resource("order-service.wsdl"));
        List<XPathRoot> roots = model.getXPathTree().getRoots();
        assertEquals(2, roots.size());
        // The order of the two roots is not relied on; the queryOrder root is picked by its local
        // name.
        XPathRoot query = roots.get(0).getRoot().getName().getLocalPart().equals("queryOrder") ? roots.get(0) : roots.get(1);

        XPathExpression customer = expression(query.getRoot().getChild("customer"));
        assertEquals("/w:queryOrder/w:customer", customer.getExpression());
        assertEquals(Map.of("w", "http://example.com/orderservice"), prefixes(customer.getNamespaces()));
        assertEquals("1 carol", evaluate(customer, "query-order.xml"));
    }

    @Test
    public void namespacesOfADocumentGetAPrefixEach() {
        XPathNamespaces namespaces = new XPathNamespaces();
        // The envelope declares a default namespace and two prefixed ones; targetNamespace is a
        // plain attribute repeating the svc URL, and the result still holds three prefixes.
        namespaces.registerNamespaces(XMLUtils.translateOMElement("<soapenv:Envelope xmlns=\"http://default.example\""
                + " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:svc=\"http://service.example\""
                + " targetNamespace=\"http://service.example\"><soapenv:Body><svc:queryDueFee/></soapenv:Body></soapenv:Envelope>"));

        Map<String, String> prefixes = prefixes(namespaces.toSimpleNamespaces());
        assertEquals(3, prefixes.size());
        assertEquals("http://schemas.xmlsoap.org/soap/envelope/", prefixes.get("soapenv"));
        assertEquals("http://service.example", prefixes.get("svc"));
        // Sorted keys put the generated prefix, which begins with mutePre, ahead of soapenv and
        // svc, because m sorts before s.
        String generated = prefixes.keySet().iterator().next();
        assertEquals(true, generated.startsWith("mutePre"));
        assertEquals("http://default.example", prefixes.get(generated));
    }

    @Test
    public void schemasIncludingEachOtherGiveOneTree() throws Exception {
        // loop-a.xsd and the schema it includes include each other, and building still ends with a
        // single root.
        List<XPathRoot> roots = new XPathTreeBuilder().generateTreeFromFile(resource("loop-a.xsd"));
        assertEquals(1, roots.size());
        assertEquals("/l:a/l:b", expression(roots.get(0).getRoot().getChild("b")).getExpression());
    }
}
