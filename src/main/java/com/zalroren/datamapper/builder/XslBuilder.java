/*
 * Turns a MappingInfo into XSLT 2.0 stylesheet text. It builds one template matching the document
 * root and fills it in a fixed order: for-each wrappers for parent links, then attribute and
 * element value mappings, then xsl:if wrappers for conditions. Each step resolves a
 * slash-separated target path through fetchTargetElement and fetch. These reuse or create
 * xsl:element and xsl:attribute nodes and collect, in basePath, the select expressions of the
 * wrappers passed on the way, so each Mapper or Condition builds its expression from the enclosing
 * loops. Namespaces and exclude-result-prefixes are added to the root before serializing.
 */
package com.zalroren.datamapper.builder;

import com.zalroren.datamapper.mapper.Mapper;
import com.zalroren.datamapper.mapping.Condition;
import com.zalroren.datamapper.mapping.Link;
import com.zalroren.datamapper.mapping.MappingInfo;
import com.zalroren.datamapper.utils.MapperUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMContainer;
import org.apache.axiom.om.OMDocument;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;

public class XslBuilder {

    /**
     * Local names of the XSL instructions that fetch matches, also used as the labels it gives new
     * nodes.
     */
    private static final String ELEMENT = "element";

    private static final String ATTRIBUTE = "attribute";

    private final OMFactory _factory = OMAbstractFactory.getOMFactory();

    private final OMNamespace XSL_NAMESPACE = _factory.createOMNamespace("http://www.w3.org/1999/XSL/Transform", "xsl");

    private final OMNamespace XSL_FN = _factory.createOMNamespace("http://www.w3.org/2005/02/xpath-functions", "fn");

    /**
     * XSL wrappers that fetch looks inside when searching for a target, since earlier steps insert
     * them between the template and the mapped nodes.
     */
    private static final List<String> IGNORE = new LinkedList<String>();

    static {
        IGNORE.add("for-each");
        IGNORE.add("if");
    }

    public String toXSL(MappingInfo links) {
        OMElement root = buildStylesSheet(links);

        for (OMNamespace ns : links.getNamespaces()) {
            root.declareNamespace(ns);
        }

        root.declareNamespace(XSL_FN);

        // Prefixes and custom Java values are paired by index, so customJava must hold at least as
        // many entries as prefixs. Each pair becomes a namespace declaration, and each prefix
        // joins the space-separated exclude list; prefixes a and b give "a b ".
        List<String> prefixs = links.getExcludePrefixs();

        List<String> customJava = links.getCustomJava();

        StringBuilder excludePrefixs = new StringBuilder();
        for (int index = 0; index < prefixs.size(); index++) {
            excludePrefixs.append(prefixs.get(index));
            excludePrefixs.append(" ");

            OMNamespace customNs = _factory.createOMNamespace(customJava.get(index), prefixs.get(index));
            root.declareNamespace(customNs);
        }

        root.addAttribute(_factory.createOMAttribute("exclude-result-prefixes", null, excludePrefixs.toString()));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // On a writer failure the trace is printed, and whatever was already written, possibly
        // nothing, is returned.
        try {
            XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(stream);

            root.serialize(writer);
            writer.flush();
        } catch (XMLStreamException e) {
            e.printStackTrace();
        } catch (FactoryConfigurationError e) {
            e.printStackTrace();
        }

        return stream.toString(StandardCharsets.UTF_8);
    }

    private OMElement buildStylesSheet(MappingInfo links) {
        OMDocument doc = _factory.createOMDocument();

        OMElement root = _factory.createOMElement("stylesheet", XSL_NAMESPACE);
        root.addAttribute(_factory.createOMAttribute("version", null, "2.0"));
        doc.addChild(root);

        OMElement methodElement = _factory.createOMElement("output", XSL_NAMESPACE);
        methodElement.addAttribute(_factory.createOMAttribute("method", null, "xml"));
        methodElement.addAttribute(_factory.createOMAttribute("indent", null, "yes"));
        methodElement.addAttribute(_factory.createOMAttribute("omit-xml-declaration", null, "yes"));
        root.addChild(methodElement);

        OMElement templateElement = _factory.createOMElement("template", XSL_NAMESPACE);
        templateElement.addAttribute(_factory.createOMAttribute("match", null, "/"));

        root.addChild(templateElement);

        // Parent links go first so that their for-each wrappers exist when the value mappings run,
        // letting fetch find targets inside them and add their selects to basePath. Conditions run
        // last and wrap whatever node their path reaches, including nodes already inside a
        // for-each.
        generateParentMapping(templateElement, links.getParentLinks());

        generateAttributeMapping(templateElement, links.getAttributeLinks());

        generateElementMapping(templateElement, links.getElementLinks());

        generateConditions(templateElement, links.getConditions());

        return root;
    }

    private void generateParentMapping(OMElement templateElement, List<Link> links) {
        for (Link link : links) {
            String targetPath = link.getTarget();

            Mapper sourceMapper = link.getSource();

            // A target "order/item" resolves to xsl:element order holding xsl:element item, both
            // created if absent.
            String[] targetPaths = targetPath.split("/");

            StringBuffer basePath = new StringBuffer();

            OMElement currentTarget = fetchTargetElement(templateElement, targetPaths, basePath);
            
            // The found target is placed in a new xsl:for-each appended as the last child of its
            // parent. If that parent is not an element, no loop is added.
            OMContainer container = currentTarget.getParent();
            if (container instanceof OMElement) {
                OMElement parent = (OMElement) container;

                OMElement forEach = _factory.createOMElement("for-each", XSL_NAMESPACE);
                // The mapper receives, as its base path, the joined selects of the wrappers
                // already above the target.
                forEach.addAttribute(_factory.createOMAttribute("select", null, sourceMapper
                        .perform(basePath.toString())));

                forEach.addChild(currentTarget);

                parent.addChild(forEach);
            }
        }
    }

    private void generateAttributeMapping(OMElement templateElement, List<Link> links) {
        for (Link link : links) {
            generateSingleMapping(templateElement, link);
        }
    }

    private void generateElementMapping(OMElement templateElement, List<Link> links) {
        for (Link link : links) {
            generateSingleMapping(templateElement, link);
        }
    }

    private void generateSingleMapping(OMElement templateElement, Link singleMapper) {
        String[] targetPaths = singleMapper.getTarget().split("/");

        StringBuffer basePath = new StringBuffer();

        OMElement currentTarget = fetchTargetElement(templateElement, targetPaths, basePath);

        Mapper sourceMapper = singleMapper.getSource();

        // Constant writes the mapper's result as the target's literal text. Direct and Formula
        // both emit an xsl:value-of whose select is the mapper's result for the same base path.
        switch (sourceMapper.type()) {
        case Constant:
            currentTarget.setText(sourceMapper.perform(basePath.toString()));
            break;
        case Direct: {
            OMElement valueOf = _factory.createOMElement("value-of", XSL_NAMESPACE);
            valueOf.addAttribute(_factory.createOMAttribute("select", null, singleMapper.getSource().perform(
                    basePath.toString())));
            currentTarget.addChild(valueOf);
            break;
        }

        case Formula: {
            OMElement valueOf = _factory.createOMElement("value-of", XSL_NAMESPACE);
            valueOf.addAttribute(_factory.createOMAttribute("select", null, singleMapper.getSource().perform(
                    basePath.toString())));
            currentTarget.addChild(valueOf);
            break;
        }
        }
    }

    private void generateConditions(OMElement templateElement, List<Condition> list) {
        for (Condition condition : list) {
            StringBuffer basePath = new StringBuffer();

            // As with parent links, the node reached by the condition's path is placed in a new
            // xsl:if appended to its parent. The test is built from the base path of the wrappers
            // passed on the way.
            OMElement currentTarget = fetchTargetElement(templateElement, condition.getPath().split("/"), basePath);
            
            OMContainer container = currentTarget.getParent();
            if (container instanceof OMElement) {
                OMElement parent = (OMElement) container;

                OMElement ifTest = _factory.createOMElement("if", XSL_NAMESPACE);
                ifTest.addAttribute(_factory.createOMAttribute("test", null, condition.getCondition(basePath.toString())));
                ifTest.addChild(currentTarget);

                parent.addChild(ifTest);
            }

        }
    }

    private OMElement fetchTargetElement(OMElement template, String[] paths, StringBuffer basePath) {
        OMElement current = template;
        for (int index = 0; index < paths.length; index++) {
            if (paths[index].startsWith("@")) {
                current = fetch(current, paths[index].substring(1), ATTRIBUTE, basePath);
                break;
            } else {
                current = fetch(current, paths[index], ELEMENT, basePath);
            }
        }

        return current;
    }

    /**
     * Returns the first child with a matching label and name, otherwise creates one. A for-each or
     * if is searched too; when the child is not inside it, the later siblings are checked and a new
     * child is created outside the wrapper. The select of the wrapper holding the child is
     * appended to basePath with "/" between entries; for example, "a" followed by "b" gives "a/b".
     */
    private OMElement fetch(OMElement parent, String name, String label, StringBuffer basePath) {
        Iterator<OMElement> iterator = parent.getChildElements();
        while (iterator.hasNext()) {
            OMElement subElement = iterator.next();
            String labelName = subElement.getLocalName();
            if (labelName.equals(label)) {
                String elementName = MapperUtils.getAttributeValue(subElement, "name");
                if (name.equals(elementName)) {
                    return subElement;
                }
            } else if (IGNORE.contains(labelName)) {
                // Saved so that the wrapper's select can be cut from basePath again if the target
                // is not inside it.
                int length = basePath.length();
                String select = MapperUtils.getAttributeValue(subElement, "select");
                if (select != null) {
                    // The separator goes only between entries, so basePath never starts with a
                    // slash.
                    if (!basePath.toString().equals("")) {
                        basePath.append("/");
                    }
                    basePath.append(select);
                }

                OMElement child = fetch(subElement, name, label, basePath);

                if (child != null) {
                    return child;
                }
                basePath.setLength(length);
            }
        }

        // inside a wrapper nothing is created: the caller goes on with the wrapper's siblings
        if (IGNORE.contains(parent.getLocalName())) {
            return null;
        }

        // Not found at this level: a new node with the requested label and name is appended as the
        // last child, after any wrappers.
        OMElement child = _factory.createOMElement(label, XSL_NAMESPACE);
        child.addAttribute(_factory.createOMAttribute("name", null, name));

        parent.addChild(child);

        return child;
    }

}
