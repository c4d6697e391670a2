/*
 * Element nodes of the XPath tree, each holding a parent link, a qualified name, child elements
 * and attributes. Trees are built mostly by copying. addChild, mergeElement and clone insert deep
 * copies reparented to the receiving node. A child without a name acts as a container whose
 * children and attributes are lifted into the receiver. xpath climbs parent links up to an
 * XPathRoot, then marks each prefix it uses in the namespace list on the way back down.
 */
package com.zalroren.expression.xml;

import com.google.common.base.Strings;
import com.zalroren.expression.xpath.SimpleNamespace;
import com.zalroren.expression.xpath.SimpleNamespaces;

import java.util.ArrayList;

import javax.xml.namespace.QName;

/**
 * 为生成树形路径表达式,以元素定义为标准建立树型结构的数据结构
 */
public class XPathTreeNode implements Cloneable, XPathNode {
    /* 父节点 */
    private XPathNode _parents;
    /* 节点名 */
    private QName _name;
    /* 节点类型 */
    private String _type;
    /* 是否已使用ref引用过 */
    private boolean _isRefed = false;
    /* 是否唯一不可重复 */
    private boolean _occurOnce = true;
    /* 子元素*/
    private ArrayList<XPathTreeNode> _children;
    /* 当前标签的属性*/
    private ArrayList<XPathAttributeNode> _attributes;

    /**
     * 创建一个没有名字的节点
     */
    public XPathTreeNode() {
        // With a null name, addChild treats such a node as a container and flattens its contents.
        this(null, null);
    }

    /**
     * 创建一个有名字没有父节点的节点
     *
     * @param label 给该标签的标签名
     */
    public XPathTreeNode(QName label) {
        this(null, label);
    }

    /**
     * Replaces the parent link without touching the old parent's child list.
     */
    public void setRoot(XPathNode node) {
        this._parents = node;
    }

    /**
     * 创建一个一般标签
     *
     * @param parent 该节点的父节点
     * @param label  该节点标签名
     */
    public XPathTreeNode(XPathNode parent, QName label) {
        this._parents = parent;
        this._name = label;
        _children = new ArrayList<XPathTreeNode>();
        _attributes = new ArrayList<XPathAttributeNode>();
    }

    /**
     * 生成该节点的xpath路径
     *
     * @return 节点的xpath路径
     */
    @Override
    public String xpath(SimpleNamespaces namespaces) {
        // QName gives an empty prefix for unprefixed names, which leaves the step without a colon.
        String prefix = _name.getPrefix();
        String prefixWithCom = "";
        if (!Strings.isNullOrEmpty(prefix)) {
            prefixWithCom = prefix + ":";
        }
        // With no parent, the step is returned bare, without a leading slash, and no namespace is
        // marked as used.
        if (_parents == null) {
            return prefixWithCom + this._name.getLocalPart();
        }
        // The parent path is built first, so when the chain ends at an XPathRoot, its namespaces
        // are already in the list searched below.
        String parentPath = _parents.xpath(namespaces);
        // Only the first entry with this prefix is marked as used.
        for (SimpleNamespace simpleNamespace : namespaces.anyNamespaces()) {
            if (simpleNamespace.getPrefix().equals(prefix)) {
                simpleNamespace.useNamespace();
                break;
            }
        }
        // A null parent path means the parent is an XPathRoot. Example: svc:queryDueFee under a
        // root gives "/svc:queryDueFee", and its child svc:province gives
        // "/svc:queryDueFee/svc:province".
        if (parentPath == null) {
            return "/" + prefixWithCom + this._name.getLocalPart();
        }
        return parentPath + "/" + prefixWithCom + this._name.getLocalPart();
    }

    public void occurMoreThanOnce() {
        this._occurOnce = false;
    }

    /**
     * 获取该节点父节点
     *
     * @return 父节点
     */
    @Override
    public XPathNode getParent() {
        return this._parents;
    }

    /**
     * 返回该标签是否已被引用
     *
     * @return 是则true, 否则false
     */
    public boolean isRefed() {
        return this._isRefed;
    }

    /**
     * 表明该标签已经被通过ref进行过引用
     */
    public void refElement() {
        this._isRefed = true;
    }

    public boolean isOccurOnce() {
        return _occurOnce;
    }

    /**
     * 返回该标签所有细节，例如所有属性和所有下属子标签
     *
     * @return 包含所有细节的对象集
     */
    public Object[] getAllDetail() {
        // Children come before attributes in the returned array.
        ArrayList<Object> list = new ArrayList<Object>();
        list.addAll(_children);
        list.addAll(_attributes);
        return list.toArray();
    }

    /**
     * 返回本节点下名为name的节点
     *
     * @param name 要查找的子节点名
     * @return 若有这样的节点则返回此节点
     */
    public XPathTreeNode getChild(String name) {
        // Any prefix is stripped and only local parts are compared, so "a:x" and "b:x" find the
        // same child. The first match wins; otherwise the result is null.
        int index = name.indexOf(":");
        String localName;
        if (index != -1) {
            localName = name.substring(index + 1);
        } else {
            localName = name;
        }
        for (XPathTreeNode child : _children) {
            if (child.getName().getLocalPart().equals(localName)) {
                return child;
            }
        }
        return null;
    }

    /**
     * 返回该节点下名为name的属性
     *
     * @param name 要查找的属性名
     * @return 若有则返回，无返回null
     */
    public XPathAttributeNode getAttribute(String name) {
        for (XPathAttributeNode attribute : _attributes) {
            if (attribute.getAttribute().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    public ArrayList<XPathTreeNode> getChildren() {
        return _children;
    }


    public ArrayList<XPathAttributeNode> getAllAttributes() {
        return _attributes;
    }

    /**
     * 取得当前标签名
     *
     * @return 当前标签名
     */
    public QName getName() {
        return _name;
    }

    /**
     * 设置当前标签类型
     *
     * @param type 标签类型
     */
    public void setType(String type) {
        this._type = type;
    }

    /**
     * 为当前标签设置新的子节点,这里没有处理对于sequence等结构中的子节点，
     * 即直接把他们当做当前节点的子节点。
     *
     * @param child 要添加到当前标签下的子标签
     */
    public void addSimpleChild(XPathTreeNode child) {
            // Added as given, without copying, reparenting or flattening an unnamed child.
            _children.add(child);
    }

    public void addChild(XPathTreeNode child) {
        QName name = child.getName();


        // A named child is stored as a fresh copy whose parent is this node, so later changes to
        // the argument do not reach this tree.
        if (name != null) {
            XPathTreeNode cloneChild = child.clone();
            cloneChild._parents = this;
            _children.add(cloneChild);
        } else {
            // An unnamed child is a container. Each of its children goes back through addChild, so
            // nested containers flatten too, and its attributes move onto this node.
            for (XPathTreeNode element : child.getChildren()) {
                XPathTreeNode cloneChild = element.clone();
                cloneChild._parents = this;
                addChild(cloneChild);
            }
            for (XPathAttributeNode attribute : child.getAllAttributes()) {
                XPathAttributeNode attributeClone = attribute.clone();
                attributeClone.setParent(this);
                addAttribute(attributeClone);
            }
        }
    }

    /**
     * 为当前标签设置属性
     *
     * @param attribute 要添加到当前标签的属性
     */
    public void addAttribute(XPathAttributeNode attribute) {
        // Stores the attribute itself, not a copy, and takes ownership by resetting its parent to
        // this node.
        _attributes.add(attribute);
        attribute.setParent(this);
    }

    /**
     * Copies the element's children and attributes into this node without adding the element
     * itself. Existing children are not checked for duplicates.
     */
    public void mergeElement(XPathTreeNode element) {

        for (XPathTreeNode ele : element.getChildren()) {
            XPathTreeNode cloneChild = ele.clone();
            cloneChild._parents = this;
            addChild(cloneChild);
        }
        for (XPathAttributeNode attribute : element.getAllAttributes()) {
            XPathAttributeNode attributeClone = attribute.clone();
            attributeClone.setParent(this);
            addAttribute(attributeClone);
        }
    }

    /**
     * 打印此标签元素的信息
     *
     * @return 该标签和它下边子标签的信息
     */
    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<");
        stringBuffer.append(_name.getPrefix() + ":" + _name.getLocalPart());
        stringBuffer.append(" ");
        for (XPathAttributeNode attribute : _attributes) {
            stringBuffer.append(attribute);
            stringBuffer.append(" ");
        }
        stringBuffer.append(">\n");
        for (XPathTreeNode child : _children) {
            stringBuffer.append(child);
        }
        stringBuffer.append("</");
        stringBuffer.append(_name.getPrefix() + ":" + _name.getLocalPart());
        stringBuffer.append(">");
        stringBuffer.append("\n");
        return stringBuffer.toString();
    }

    @Override
    public XPathTreeNode clone() {
        // Deep copy that keeps the name, type and occurrence flag. The refed flag is not copied,
        // so a copy starts unreferenced.
        XPathTreeNode elementModel = new XPathTreeNode(this._parents, _name);
        elementModel._type = _type;
        elementModel._occurOnce = _occurOnce;
        // Each child is copied here and again inside addChild, which sets the final parent to the
        // new node. Unnamed children are flattened in the copy.
        for (XPathTreeNode child : _children) {
            XPathTreeNode childClone = child.clone();
            childClone._parents = this;
            elementModel.addChild(childClone);
        }
        // addAttribute resets each copied attribute's parent to the new node, overriding the
        // assignment just above.
        for (XPathAttributeNode attribute : _attributes) {
            XPathAttributeNode attributeClone = attribute.clone();
            attributeClone.setParent(this);
            elementModel.addAttribute(attributeClone);
        }
        return elementModel;

    }


}
