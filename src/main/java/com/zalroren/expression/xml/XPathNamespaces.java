/*
 * Gathers the namespace declarations of an Axiom element tree into a prefix-keyed map and records
 * the root's targetNamespace with the prefix bound to it. registerNamespaces must run first,
 * because warpName and toSimpleNamespaces read the map, the target URI and the default prefix it
 * fills. Generated prefixes come from a static counter shared by all instances.
 */
package com.zalroren.expression.xml;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.expression.xpath.SimpleNamespace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;

public class XPathNamespaces {
    //namespace缺省存放在key为空字符串的location
    private Map<String, OMNamespace> _namespaces;
    private String _defaultPrefix;
    private String _targetNamespaceURI;
    /**
     * It is shared across instances and never reset, so each generated "mutePre" prefix in the
     * process gets a distinct number.
     */
    public static int count = 0;


    public static void main(String[] args) {
        String condition = "<soapenv:Envelope xmlns=\"http://default.example\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:svc=\"http://service.example\" targetNamespace=\"http://service.example\">\n" +
                "   <soapenv:Header/>\n" +
                "   <soapenv:Body>\n" +
                "      <svc:queryDueFee>\n" +
                "         <!--Optional:-->\n" +
                "         <svc:province>10</svc:province>\n" +
                "      </svc:queryDueFee>\n" +
                "   </soapenv:Body>\n" +
                "</soapenv:Envelope>";
        OMElement element = XMLUtils.translateOMElement(condition);
        XPathNamespaces namespaces = new XPathNamespaces();
        namespaces.registerNamespaces(element);
        System.out.println(namespaces.toSimpleNamespaces());

    }

    public XPathNamespaces() {
        _namespaces = new HashMap<>();
    }

    /**
     * The full walk must finish before setTargetNamespace searches the map for the target URI. The
     * targetNamespace attribute is read from the root element only.
     */
    public void registerNamespaces(OMElement rootElement) {
        collectAllNamespace(rootElement);
        setTargetNamespace(getAttributeValue(rootElement, "targetNamespace"));
    }

    /**
     * Depth-first: an element's own declarations are stored before its children are visited, so a
     * prefix redeclared deeper in the tree replaces the outer binding.
     */
    private void collectAllNamespace(OMElement rootElement) {
        Iterator<OMNamespace> namespaceIterator = rootElement.getAllDeclaredNamespaces();
        while (namespaceIterator.hasNext()) {
            OMNamespace namespace = namespaceIterator.next();
            putNamespace(namespace);
        }
        Iterator<OMElement> elementIterator = rootElement.getChildElements();
        while (elementIterator.hasNext()) {
            OMElement childElement = elementIterator.next();
            collectAllNamespace(childElement);
        }
    }

    private void putNamespace(OMNamespace namespace) {
        // There is one entry per prefix, and a later namespace with the same prefix overwrites the
        // earlier one.
        _namespaces.put(namespace.getPrefix(), namespace);
    }

    private void setTargetNamespace(String uri) {
        this._targetNamespaceURI = uri;
        // Takes the first matching entry in HashMap order, so when several prefixes share the URI,
        // which one wins is not fixed. With no match, _defaultPrefix keeps its previous value.
        Iterator<Map.Entry<String, OMNamespace>> iterator = _namespaces.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, OMNamespace> entry = iterator.next();
            if (entry.getValue().getNamespaceURI().equals(uri)) {
                _defaultPrefix = entry.getKey();
                return;
            }
        }
    }


    /**
     * Unprefixed names go to the target namespace, with the default prefix when one is known.
     * Example: with svc registered, "svc:province" gives a QName with svc's URI, local part
     * "province" and prefix "svc". A prefix that is not in the map yields null.
     */
    public QName warpName(String name) {
        if (!name.contains(":")) {
            return _defaultPrefix == null ? new QName(this._targetNamespaceURI, name) :
                    new QName(this._targetNamespaceURI, name, this._defaultPrefix);
        }
        String prefix = name.substring(0, name.indexOf(":"));
        OMNamespace namespace = _namespaces.get(prefix);
        if (namespace != null) {
            return new QName(namespace.getNamespaceURI(), name.substring(name.indexOf(":") + 1), prefix);
        }
        return null;
    }

    /**
     * Matches on local name only, ignoring the attribute's namespace, and returns the first hit or
     * null.
     */
    private String getAttributeValue(OMElement element, String localName) {
        Iterator<OMAttribute> attributeIterator = element.getAllAttributes();
        while (attributeIterator.hasNext()) {
            OMAttribute attribute = attributeIterator.next();
            if (attribute.getLocalName().equals(localName)) {
                return attribute.getAttributeValue();
            }
        }
        return null;
    }

    public List<OMNamespace> getNamespaces() {
        List<OMNamespace> list = new ArrayList<>();
        Iterator<Map.Entry<String, OMNamespace>> iterator = _namespaces.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, OMNamespace> entry = iterator.next();
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * A null or empty prefix becomes "mutePre" plus the next counter value. If no prefix is bound
     * to the target URI, an extra entry pairs a fresh prefix with that URI. Example: with count at
     * 0, an unprefixed default namespace becomes mutePre0 and the target entry mutePre1; a second
     * call renumbers both.
     */
    public List<SimpleNamespace> toSimpleNamespaces() {
        List<SimpleNamespace> simpleNamespaces = Lists.newArrayList();
        List<OMNamespace> originNs = getNamespaces();
        for (OMNamespace namespace : originNs) {
            String prefix = namespace.getPrefix();
            String url = namespace.getNamespaceURI();
            if (Strings.isNullOrEmpty(prefix)) {
                prefix = "mutePre" + count++;
            }
            SimpleNamespace simpleNamespace = new SimpleNamespace(prefix, url);
            simpleNamespaces.add(simpleNamespace);
        }
        if (Strings.isNullOrEmpty(_defaultPrefix)) {
            SimpleNamespace defaultNS = new SimpleNamespace("mutePre" + count++, _targetNamespaceURI);
            simpleNamespaces.add(defaultNS);
        }
        return simpleNamespaces;
    }
}
