/*
 * Parses XML text into either an Axiom element tree or a DOM document, and turns the namespace
 * declarations found in a DOM document into a NamespaceContext. getNameSpaceContext makes one pass
 * over every element, collecting prefix-to-URI pairs into a single map. The anonymous context it
 * returns answers every lookup from that map.
 */
package com.zalroren.common.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtils {
    /**
     * Head of a prefixed declaration's qualified name, e.g. xmlns:s; cutting it off leaves the
     * prefix s.
     */
    private static final String PREFIX_DECLARATION = XMLConstants.XMLNS_ATTRIBUTE + ":";

    private XMLUtils() {

    }

    /**
     * The document element of an XML text; text that does not parse throws OMException.
     */
    public static OMElement translateOMElement(String xml) {
        OMElement element = OMXMLBuilderFactory.createOMBuilder(new StringReader(xml)).getDocumentElement();
        // builds the whole tree, so the element outlives its reader
        element.build();
        return element;
    }

    /**
     * A new factory is built on each call. With namespaceAware false, names keep their prefixes as
     * plain text and nodes carry no namespace URI.
     */
    public static Document toXMLDocument(String xml, boolean namespaceAware) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Answers the prefixes declared anywhere in the document; a prefix declared again further down
     * replaces the earlier one.
     */
    public static NamespaceContext getNameSpaceContext(Document document) {
        final Map<String, String> namespaces = new HashMap<String, String>();
        // The wildcard * matches every element in document order, so a later declaration of the
        // same prefix overwrites the earlier map entry. Declarations are not scoped to their
        // subtrees.
        NodeList elements = document.getElementsByTagName("*");
        for (int index = 0; index < elements.getLength(); index++) {
            NamedNodeMap attributes = ((Element) elements.item(index)).getAttributes();
            for (int at = 0; at < attributes.getLength(); at++) {
                Attr attribute = (Attr) attributes.item(at);
                String name = attribute.getName();
                // A bare xmlns attribute declares the default namespace, stored under
                // DEFAULT_NS_PREFIX. xmlns:s="urn:a" is stored under key s.
                if (name.equals(XMLConstants.XMLNS_ATTRIBUTE)) {
                    namespaces.put(XMLConstants.DEFAULT_NS_PREFIX, attribute.getValue());
                } else if (name.startsWith(PREFIX_DECLARATION)) {
                    namespaces.put(name.substring(PREFIX_DECLARATION.length()), attribute.getValue());
                }
            }
        }
        return new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                String uri = namespaces.get(prefix);
                // An unknown prefix maps to NULL_NS_URI rather than null.
                return uri == null ? XMLConstants.NULL_NS_URI : uri;
            }

            public String getPrefix(String namespaceURI) {
                Iterator<String> prefixes = getPrefixes(namespaceURI);
                // When several prefixes share the URI, which one comes first depends on HashMap
                // iteration order.
                return prefixes.hasNext() ? prefixes.next() : null;
            }

            public Iterator<String> getPrefixes(String namespaceURI) {
                // Filters a copy, so the shared map stays unchanged. retainAll on values() removes
                // each entry whose URI differs, leaving the matching prefixes as keys.
                Map<String, String> matches = new HashMap<String, String>(namespaces);
                matches.values().retainAll(Collections.singleton(namespaceURI));
                return matches.keySet().iterator();
            }
        };
    }
}
