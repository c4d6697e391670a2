/*
 * Represents an XML attribute in the XPath tree, linked to the element node that owns it. Its path
 * is the owner's path plus an "/@name" step, so the owner must be set before xpath is called.
 */
package com.zalroren.expression.xml;

import com.zalroren.expression.xpath.SimpleNamespaces;

public class XPathAttributeNode implements Cloneable, XPathNode {
    private XPathTreeNode _parents;
    private String _attribute;
    private String _type;

    public XPathAttributeNode(XPathTreeNode parent, String attribute) {
        this._attribute = attribute;
        this._parents = parent;
    }

    public void setParent(XPathTreeNode parent) {
        _parents = parent;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getAttribute() {
        return _attribute;
    }

    @Override
    public String xpath(SimpleNamespaces namespaces) {
        // Example: owner path "/svc:queryDueFee" and attribute "id" give "/svc:queryDueFee/@id".
        return _parents.xpath(namespaces) + "/@" + _attribute;
    }

    @Override
    public String toString() {
        // Renders the name followed by an empty quoted value, such as id="".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(_attribute);
        stringBuffer.append("=");
        stringBuffer.append("\"");
        stringBuffer.append("\"");
        return stringBuffer.toString();
    }

    @Override
    public XPathAttributeNode clone() {
        XPathAttributeNode attribute = new XPathAttributeNode(_parents, _attribute);
        attribute._type = _type;
        return attribute;
    }

    @Override
    public XPathTreeNode getParent() {
        return _parents;
    }
}
