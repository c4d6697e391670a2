/*
 * Reads an XML Schema file, or the message schemas of a WSDL file, and builds a tree of nodes for
 * top-level elements that no other element references. generateTreeFromFile chooses the source by
 * file extension, hands it to a fresh Parser, and wraps every resulting tree in an XPathRoot that
 * shares the builder's namespace registry. Parser first indexes the named top-level elements and
 * complex types of every schema, then builds nodes from those indexes. Finished nodes are cached
 * by QName, so each named type and each referenced element is built once and reused. Because
 * _namespaces belongs to the builder, repeated calls add to the same registry.
 */
package com.zalroren.expression.builder;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.zalroren.datamapper.utils.MapperUtils;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.expression.xml.XPathAttributeNode;
import com.zalroren.expression.xml.XPathNamespaces;
import com.zalroren.expression.xml.XPathRoot;
import com.zalroren.expression.xml.XPathTreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

public class XPathTreeBuilder {

    /**
     * Shared by every Parser this builder creates and by every root it returns, so prefixes
     * registered while parsing one file remain for later files.
     */
    protected XPathNamespaces _namespaces;

    public XPathTreeBuilder() {

        _namespaces = new XPathNamespaces();
    }

    /**
     * Command-line entry that builds the trees for one fixed schema path and prints them.
     */
    public static void main(String args[]) throws Exception {

        XPathTreeBuilder builder = new XPathTreeBuilder();

        List<XPathRoot> roots = builder.generateTreeFromFile("D:\\fuza.xsd");

        System.out.println(roots);
    }

    /**
     * The ".wsdl" check ignores case; any other file name is treated as a schema whose includes
     * are followed. Each returned root records the file name, its top node and the namespaces, and
     * the node is linked back to its root.
     */
    public List<XPathRoot> generateTreeFromFile(String fileName) throws Exception {

        Parser parser = new Parser();

        List<XPathTreeNode> roots = null;

        if (fileName.toLowerCase().endsWith(".wsdl"))
            roots = parser.parseWSDLAndFetch(fileName);
        else
            roots = parser.parseXSDWithInclude(fileName);

        List<XPathRoot> XPathRootList = Lists.newLinkedList();

        for (XPathTreeNode model : roots) {
            XPathRoot rootModel = new XPathRoot();

            rootModel.setFileSource(fileName);
            rootModel.setRoot(model);
            rootModel.setNamespaces(_namespaces);

            model.setRoot(rootModel);

            XPathRootList.add(rootModel);
        }

        return XPathRootList;
    }

    /**
     * Holds two index maps filled from raw schema elements and two node maps filled while trees
     * are built. A new Parser is made for each file, so these caches do not carry over between
     * calls.
     */
    private class Parser {

        /**
         * Built nodes for top-level elements, keyed by QName; also consulted when an element is
         * referenced by ref, so the existing node is reused.
         */
        protected Map<QName, XPathTreeNode> _xmlElementMap;

        /**
         * Built nodes for named complex types. A type enters this map before its children are
         * parsed, so a type that leads back to itself receives the unfinished node instead of
         * recursing forever.
         */
        protected Map<QName, XPathTreeNode> _complexTypeMap;

        /**
         * Root of the first, or base, schema; parseMultiSchemas sets it.
         */
        protected OMElement _rootElement;

        /**
         * Raw complexType declarations from every schema, keyed by QName.
         */
        protected Map<QName, OMElement> _complexTypeElements;

        /**
         * Raw top-level element declarations that have a name, keyed by QName.
         */
        protected Map<QName, OMElement> _xmlElements;

        public Parser() {

            _xmlElementMap = new HashMap<QName, XPathTreeNode>();
            _complexTypeMap = new HashMap<QName, XPathTreeNode>();

            _complexTypeElements = new HashMap<QName, OMElement>();
            _xmlElements = new HashMap<QName, OMElement>();
        }

        /**
         * Returns an empty list when the WSDL yields no schemas. Otherwise focusOnBase is false,
         * so every unreferenced top-level element of every schema can become a root.
         */
        public List<XPathTreeNode> parseWSDLAndFetch(String wsdlFile) throws Exception {

            String[] xmls = MapperUtils.getWSDLMessageSchema(wsdlFile);

            if (xmls != null) {
                return parseMultiSchemas(xmls, false);
            } else {
                return new LinkedList<XPathTreeNode>();
            }
        }

        /**
         * Gathers the main schema and everything it includes, with the main schema first.
         * focusOnBase is true, so only elements declared at the top of that first schema can
         * become roots.
         */
        public List<XPathTreeNode> parseXSDWithInclude(String xsdFile) throws Exception {
            List<String> schemas = new ArrayList<String>();

            getAllSchemas(xsdFile, schemas);

            if (schemas.size() != 0) {
                return parseMultiSchemas(schemas.toArray(new String[] {}), true);
            } else {
                return new LinkedList<XPathTreeNode>();
            }
        }

        /**
         * Walks includes depth first and skips a missing file without error. Each include location
         * is resolved against the directory of the including file, so for dir/a.xsd including
         * "b.xsd" the next file read is dir/b.xsd.
         */
        private void getAllSchemas(String xsdFile, List<String> schemas) throws Exception {

            File file = new File(xsdFile);

            if (!file.exists())
                return;

            String parentPath = file.getAbsoluteFile().getParentFile().getPath();

            FileInputStream fis = new FileInputStream(file);

            OMElement schemaRoot;
            String schemaText;
            try {
                // The stream is closed in the finally block, so it is released even when the XML
                // cannot be parsed.
                schemaRoot = new StAXOMBuilder(fis).getDocumentElement();
                schemaText = schemaRoot.toString();
            } finally {
                fis.close();
            }

            // A schema met again through a circular include is read once.
            if (schemas.contains(schemaText))
                return;

            // Schemas are compared by their serialized text, so identical content reached under
            // two paths is also kept only once.
            schemas.add(schemaText);

            Iterator<OMElement> iterator = schemaRoot.getChildrenWithLocalName("include");

            while (iterator.hasNext()) {

                OMElement includeElement = iterator.next();

                String schemaLocation = MapperUtils.getAttributeValue(includeElement, "schemaLocation");

                getAllSchemas(parentPath + "/" + schemaLocation, schemas);
            }
        }

        /**
         * Order matters: every schema is indexed and its namespaces registered before
         * parseAllElements runs, so a type or element used across schemas is found whichever
         * schema declares it. The first array entry is the base schema. A node becomes a root only
         * if no other element has referenced it.
         */
        private List<XPathTreeNode> parseMultiSchemas(String[] schemas, boolean focusOnBase) throws Exception {
            List<String> baseRoot = Lists.newArrayList();

            if (schemas.length >= 1) {
                String baseXML = schemas[0];
                _rootElement = XMLUtils.translateOMElement(baseXML);
                if (focusOnBase) {
                    baseRoot.addAll(collectRootElement(_rootElement));
                }

                _namespaces.registerNamespaces(_rootElement);

                getAllSchemaElements(_rootElement);
            }

            for (int index = 1; index < schemas.length; index++) {

                OMElement otherElement = XMLUtils.translateOMElement(schemas[index]);

                _namespaces.registerNamespaces(otherElement);

                getAllSchemaElements(otherElement);
            }

            parseAllElements();

            List<XPathTreeNode> treeRoots = new ArrayList<XPathTreeNode>();
            Iterator<Entry<QName, XPathTreeNode>> iterator = _xmlElementMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry<QName, XPathTreeNode> elementMetaDataEntry = iterator.next();

                XPathTreeNode model = elementMetaDataEntry.getValue();

                // isRefed is set by the nested parseElement for every element reached from inside
                // a complex type, directly or by ref.
                if (!model.isRefed()) {
                    // With focusOnBase, roots are limited to elements whose local name is declared
                    // at the top of the base schema; without it any unreferenced element
                    // qualifies. The condition groups as (focusOnBase && contains) ||
                    // !focusOnBase.
                    if (focusOnBase && baseRoot.contains(model.getName().getLocalPart())
                        || !focusOnBase) {
                        treeRoots.add(elementMetaDataEntry.getValue());
                    }
                }
            }

            return treeRoots;
        }

        /**
         * Collects the local names of the schema's top-level named elements with any prefix
         * removed, so "tns:Order" yields "Order".
         */
        private List<String> collectRootElement(OMElement element) {

            List<String> rootElements = Lists.newArrayList();

            Iterator<OMElement> elementIterator = element.getChildrenWithLocalName("element");

            while (elementIterator.hasNext()) {
                OMElement ele = elementIterator.next();
                String name = MapperUtils.getAttributeValue(ele, "name");
                if (!Strings.isNullOrEmpty(name))
                    rootElements.add(getLocalName(name));
            }

            return rootElements;
        }

        private void outputElement() {

            Iterator<Entry<QName, XPathTreeNode>> iterator = _xmlElementMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry<QName, XPathTreeNode> elementMetaDataEntry = iterator.next();

                System.out.println(elementMetaDataEntry.getValue());
            }
        }

        /**
         * Only direct children of the schema root are indexed, and a later schema's declaration
         * with the same QName replaces an earlier one. Elements without a name attribute are left
         * out.
         */
        protected void getAllSchemaElements(OMElement schemaRoot) {

            Iterator<OMElement> complexIterator = schemaRoot.getChildrenWithLocalName("complexType");

            while (complexIterator.hasNext()) {
                OMElement complexTypeElement = complexIterator.next();

                String complexTypeName = MapperUtils.getAttributeValue(complexTypeElement, "name");

                _complexTypeElements.put(getQName(complexTypeName), complexTypeElement);
            }

            Iterator<OMElement> elementIterator = schemaRoot.getChildrenWithLocalName("element");

            while (elementIterator.hasNext()) {
                OMElement element = elementIterator.next();

                String elementName = MapperUtils.getAttributeValue(element, "name");
                if (elementName != null)
                    _xmlElements.put(getQName(elementName), element);
            }
        }

        /**
         * First builds a node for every indexed element that was not already built as a reference
         * from another element. Then it builds every named complex type not yet reached, so unused
         * types are parsed too; those nodes are kept only in _complexTypeMap.
         */
        protected void parseAllElements() {

            Iterator<Entry<QName, OMElement>> iterator = _xmlElements.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry<QName, OMElement> elementEntry = iterator.next();
                QName elementName = elementEntry.getKey();

                XPathTreeNode modelData = _xmlElementMap.get(elementName);

                if (modelData == null) {
                    modelData = parseElement(elementName);
                    _xmlElementMap.put(elementName, modelData);
                }
            }

            Iterator<Entry<QName, OMElement>> typeiterator = _complexTypeElements.entrySet().iterator();

            while (typeiterator.hasNext()) {
                Entry<QName, OMElement> elementEntry = typeiterator.next();
                QName typeName = elementEntry.getKey();

                XPathTreeNode modelData = _complexTypeMap.get(typeName);

                if (modelData == null)
                    parseComplexType(typeName);
            }
        }

        /**
         * Builds a top-level element node and caches it before its type is parsed, so a ref back
         * to this element during that parse finds the existing node. A type starting with "xs:" is
         * recorded on the node with no children. Any other type attaches the shared node of that
         * complex type, parsing it on first use. With no type attribute, an inline complexType
         * child is parsed as a fresh, uncached node. A maxOccurs attribute of any value marks the
         * node repeatable.
         */
        private XPathTreeNode parseElement(QName name) {

            XPathTreeNode elementMetaData = null;

            if (name != null) {
                elementMetaData = new XPathTreeNode(name);

                _xmlElementMap.put(name, elementMetaData);

                OMElement element = _xmlElements.get(name);

                if (element != null) {
                    String type = MapperUtils.getAttributeValue(element, "type");

                    if (type != null) {
                        elementMetaData.setType(type);
                        if (!type.startsWith("xs:")) {
                            XPathTreeNode complexMetaData = _complexTypeMap.get(getQName(type));

                            if (complexMetaData == null) {
                                complexMetaData = parseComplexType(getQName(type));
                            }

                            elementMetaData.addChild(complexMetaData);
                        }
                    } else {
                        Iterator<OMElement> complexIterator = element.getChildrenWithLocalName("complexType");
                        if (complexIterator.hasNext()) {
                            OMElement complexElement = complexIterator.next();

                            XPathTreeNode complexMetaData = parseComplexType(complexElement);
                            elementMetaData.addChild(complexMetaData);
                        }
                    }

                    String maxOccurs = MapperUtils.getAttributeValue(element, "maxOccurs");
                    if (maxOccurs != null)
                        elementMetaData.occurMoreThanOnce();
                }
            }

            return elementMetaData;
        }

        /**
         * Builds the node for an element inside a complex type. A named element becomes a new
         * child of complexModel and is handled as at top level, except that a built-in "xs:" type
         * is not recorded. An element with ref returns the shared top-level node, building and
         * caching it if needed, so one node can appear under several parents.
         */
        private XPathTreeNode parseElement(XPathTreeNode complexModel, OMElement element) {

            String name = MapperUtils.getAttributeValue(element, "name");
            XPathTreeNode elementMetaData = null;

            if (name != null) {

                elementMetaData = new XPathTreeNode(complexModel, getQName(name));

                String type = MapperUtils.getAttributeValue(element, "type");

                if (type != null) {
                    if (!type.startsWith("xs:")) {
                        elementMetaData.setType(type);

                        XPathTreeNode complexMetaData = _complexTypeMap.get(getQName(type));

                        if (complexMetaData == null) {
                            complexMetaData = parseComplexType(getQName(type));
                        }

                        elementMetaData.addChild(complexMetaData);
                    }
                } else {
                    Iterator<OMElement> complexIterator = element.getChildrenWithLocalName("complexType");
                    if (complexIterator.hasNext()) {
                        OMElement complexElement = complexIterator.next();

                        XPathTreeNode complexMetaData = parseComplexType(complexElement);
                        elementMetaData.addChild(complexMetaData);
                    }
                }
            } else {
                String ref = MapperUtils.getAttributeValue(element, "ref");
                if (ref != null) {
                    XPathTreeNode elementData = _xmlElementMap.get(getQName(ref));

                    if (elementData == null) {
                        elementData = parseElement(getQName(ref));
                    }

                    elementMetaData = elementData;
                }
            }

            String maxOccurs = MapperUtils.getAttributeValue(element, "maxOccurs");
            if (maxOccurs != null)
                elementMetaData.occurMoreThanOnce();

            // Every node returned here is marked as referenced, which keeps it out of the root
            // list.
            elementMetaData.refElement();

            return elementMetaData;
        }

        /**
         * Registers the node under typeName before reading the declaration; a name with no
         * declaration yields an empty node that stays cached. Children are read in document order:
         * all, choice and sequence groups add elements, attribute declarations add attribute
         * nodes, and simpleContent or complexContent blocks pull in base types.
         */
        private XPathTreeNode parseComplexType(QName typeName) {

            OMElement complexElement = _complexTypeElements.get(typeName);

            XPathTreeNode complexModel = new XPathTreeNode();

            _complexTypeMap.put(typeName, complexModel);

            if (complexElement == null) {
                return complexModel;
            }

            Iterator<OMElement> elementIterator = complexElement.getChildElements();

            while (elementIterator.hasNext()) {
                OMElement childElement = elementIterator.next();

                String elementName = childElement.getLocalName();

                if (elementName.equals("all") || elementName.equals("choice")
                    || elementName.equals("sequence")) {
                    collectComplexChildrenElements(complexModel, childElement);
                } else if (elementName.equals("attribute")) {
                    parseAttributeElement(complexModel, childElement);
                } else if (elementName.equals("simpleContent")
                    || elementName.equals("complexContent")) {
                    parseContentElement(complexModel, childElement);
                }
            }

            return complexModel;
        }

        /**
         * Same dispatch as the named variant, but for an inline complexType. The node is not
         * cached, so each inline type gets its own node.
         */
        private XPathTreeNode parseComplexType(OMElement complexElement) {

            XPathTreeNode complexModel = new XPathTreeNode();

            Iterator<OMElement> elementIterator = complexElement.getChildElements();

            while (elementIterator.hasNext()) {
                OMElement childElement = elementIterator.next();

                String elementName = childElement.getLocalName();

                if (elementName.equals("all") || elementName.equals("choice")
                    || elementName.equals("sequence")) {
                    collectComplexChildrenElements(complexModel, childElement);
                } else if (elementName.equals("attribute")) {
                    parseAttributeElement(complexModel, childElement);
                } else if (elementName.equals("simpleContent")
                    || elementName.equals("complexContent")) {
                    parseContentElement(complexModel, childElement);
                }
            }

            return complexModel;
        }

        /**
         * Only direct element children of the group are read; a group nested inside a sequence or
         * choice is not descended into.
         */
        private void collectComplexChildrenElements(XPathTreeNode complexModel, OMElement collectionElement) {

            Iterator<OMElement> iterator = collectionElement.getChildrenWithLocalName("element");

            while (iterator.hasNext()) {
                OMElement element = iterator.next();

                XPathTreeNode elementMetaData = parseElement(complexModel, element);

                complexModel.addChild(elementMetaData);
            }
        }

        /**
         * An attribute declared by ref uses the ref text, prefix included, as its name.
         */
        private void parseAttributeElement(XPathTreeNode complexModel, OMElement attributeElement) {

            String name = MapperUtils.getAttributeValue(attributeElement, "name");

            if (name == null)
                name = MapperUtils.getAttributeValue(attributeElement, "ref");

            XPathAttributeNode attributeMetaData = new XPathAttributeNode(complexModel, name);

            complexModel.addAttribute(attributeMetaData);
        }

        /**
         * Only extension children are handled; restriction blocks add nothing.
         */
        private void parseContentElement(XPathTreeNode complexModel, OMElement contentElement) {
            Iterator<OMElement> iterator = contentElement.getChildrenWithLocalName("extension");

            while (iterator.hasNext()) {
                OMElement extensionElement = iterator.next();
                parseExtensionElement(complexModel, extensionElement);
            }
        }

        /**
         * For a base that does not start with "xs:", the base type's node is merged in before the
         * extension's own groups and attributes, so inherited members come first. If the types
         * refer to each other, the base node may still be under construction at merge time.
         */
        private void parseExtensionElement(XPathTreeNode complexModel, OMElement extensionElement) {
            String baseType = MapperUtils.getAttributeValue(extensionElement, "base");

            if (!baseType.startsWith("xs:")) {
                XPathTreeNode refComplexData = _complexTypeMap.get(getQName(baseType));
                if (refComplexData == null) {
                    refComplexData = parseComplexType(getQName(baseType));
                }

                complexModel.mergeElement(refComplexData);
            }

            Iterator<OMElement> elementIterator = extensionElement.getChildElements();

            while (elementIterator.hasNext()) {
                OMElement childElement = elementIterator.next();

                String elementName = childElement.getLocalName();

                if (elementName.equals("all") || elementName.equals("choice")
                    || elementName.equals("sequence")) {
                    collectComplexChildrenElements(complexModel, childElement);
                } else if (elementName.equals("attribute")) {
                    parseAttributeElement(complexModel, childElement);
                }
            }
        }

        /**
         * Resolves a name that may carry a prefix to a QName through the shared namespace
         * registry.
         */
        private QName getQName(String name) {

            return _namespaces.warpName(name);
        }

        /**
         * Drops everything up to and including the first colon, so "xs:string" gives "string"; a
         * name without a colon is returned unchanged.
         */
        private String getLocalName(String name) {

            int index = name.indexOf(":");

            if (index != -1) {
                return name.substring(index + 1);
            } else {
                return name;
            }
        }
    }
}
