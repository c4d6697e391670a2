/*
 * Sits above a top-level element node, carrying the namespaces of its schema and the source file
 * name.
 */
package com.zalroren.expression.xml;

import com.zalroren.expression.xpath.SimpleNamespaces;

public class XPathRoot implements XPathNode {
    protected XPathTreeNode root;
    protected XPathNamespaces namespaces;
    protected String xsdFile;

    public XPathRoot() {
    }

    public void setRoot(XPathTreeNode elementModel) {
        this.root = elementModel;
    }

    public void setNamespaces(XPathNamespaces namespaces) {
        this.namespaces = namespaces;
    }

    public void setFileSource(String filename) {
        this.xsdFile = filename;
    }

    public XPathTreeNode getRoot() {
        return root;
    }

    public XPathNamespaces getNamespace(){
        return namespaces;
    }

    @Override
    public XPathTreeNode getParent() {
        return null;
    }

    @Override
    public String xpath(SimpleNamespaces namespaceList) {
        namespaceList.addAllNamespaces(namespaces.toSimpleNamespaces());
        return null;
    }


}
