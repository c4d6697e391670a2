/*
 * Models one element of a schema tree: its qualified name, its parent, its child elements and its
 * attributes. It builds paths by walking up the parent chain. Adding a child stores a deep copy
 * reparented to this element. An unnamed element is not added itself; its content is merged into
 * this element, as mergeElement does for any element. Clones copy the whole subtree the same way,
 * so trees built from shared parts never share nodes.
 */
package com.zalroren.datamapper.model;

import com.zalroren.common.system.ESBUtils;

import java.util.ArrayList;

import javax.xml.namespace.QName;

public class XmlElementModel implements Cloneable, XmlModel {
	
	private XmlElementModel _parents;
	private QName _name;
	private String _type;
	private boolean _isRefed = false;
	/**
	 * True until occurMoreThanOnce is called.
	 */
	private boolean _occurOnce = true;
	
	private ArrayList<XmlElementModel> _children;
	private ArrayList<XmlAttributeModel> _attributes;
	
	public XmlElementModel(){
		this(null, null);
	}
	
	public XmlElementModel(QName label){
		this(null, label);
	}
	
	public XmlElementModel(XmlElementModel parent, QName label){
		_parents = parent;
		_name = label;
		_children = new ArrayList<XmlElementModel>();
		_attributes = new ArrayList<XmlAttributeModel>();
	}
	
	public void occurMoreThanOnce(){
		_occurOnce = false;
	}
	
	public XmlElementModel getParent() {
		return _parents;
	}
	
	public boolean isRefed(){
		return _isRefed;
	}
	
	public void refElement(){
		_isRefed = true;
	}
	
	public boolean isOccurOnce(){
		return _occurOnce;
	}
	
	/**
	 * Children come first, then attributes, in insertion order.
	 */
	public Object[] getAllDetail(){
		ArrayList<Object> list = new ArrayList<Object>();
		list.addAll(_children);
		list.addAll(_attributes);
		return list.toArray();
	}
	
	/**
	 * Any prefix in the lookup name is dropped, and children are matched on local part only.
	 * Different namespaces with the same local name match, and the first match is returned.
	 */
	public XmlElementModel getChild(String name){
		String localName;
		int index = name.indexOf(":");
		if(index != -1){
			localName = name.substring(index + 1);
		}else{
			localName = name;
		}
		for(XmlElementModel child : _children){
			if(child.getName().getLocalPart().equals(localName)){
				return child;
			}
		}
		return null;
	}
	
	public XmlAttributeModel getAttribute(String name){
		for(XmlAttributeModel attribute : _attributes){
			if(attribute.getAttribute().equals(name)){
				return attribute;
			}
		}
		return null;
	}
	
	public ArrayList<XmlElementModel> getChildren(){
		return _children;
	}
	
	public ArrayList<XmlAttributeModel> getAllAttributes(){
		return _attributes;
	}
	
	public QName getName(){
		return _name;
	}
	
	public void setType(String type){
		_type = type;
	}
	
	/**
	 * Stores the given object as it is, without cloning or reparenting, unlike addChild.
	 */
	public void addSimpleChild(XmlElementModel child){
		_children.add(child);
	}
	
	public void addChild(XmlElementModel child){
		XmlElementModel cloneChild;
		QName name = child.getName();
		
		if(name != null){
			// The stored clone, not the argument, becomes the child, so later changes to the
			// argument do not reach this tree.
			cloneChild = child.clone();
			cloneChild._parents = this;
			_children.add(cloneChild);
		}else{
			// an unnamed element only groups content: its children and attributes are merged into this one
			for(XmlElementModel element : child.getChildren()){
				cloneChild = element.clone();
				cloneChild._parents = this;
				// Recursion through addChild clones each grandchild again and merges nested
				// unnamed elements as well.
				addChild(cloneChild);
			}
			for(XmlAttributeModel attribute : child.getAllAttributes()){
				XmlAttributeModel attributeClone = attribute.clone();
				attributeClone.setParent(this);
				addAttribute(attributeClone);
			}
		}
	}
	
	public void addAttribute(XmlAttributeModel attribute){
		_attributes.add(attribute);
		// Also reparents the attribute to this element, whatever parent it had before.
		attribute.setParent(this);
	}
	
	/**
	 * Brings in the other element's children and attributes as copies, and keeps that element's
	 * own name out.
	 */
	public void mergeElement(XmlElementModel element){
		XmlElementModel cloneChild;
		for(XmlElementModel ele : element.getChildren()){
			cloneChild = ele.clone();
			cloneChild._parents = this;
			addChild(cloneChild);
		}
		for(XmlAttributeModel attribute : element.getAllAttributes()){
			XmlAttributeModel attributeClone = attribute.clone();
			attributeClone.setParent(this);
			addAttribute(attributeClone);
		}
	}
	
	/**
	 * Joins prefixed names from the root down with "/": element "order" with prefix "ns" under
	 * root "ns:root" gives "ns:root/ns:order". An empty prefix adds no colon.
	 */
	public String path(){
		String prefix = _name.getPrefix();
		if(!ESBUtils.isEmpty(prefix)){
			prefix += ":";
		}
		if(_parents == null){
			return prefix + _name.getLocalPart();
		}
		return _parents.path() + "/" + prefix + _name.getLocalPart();
	}

	/**
	 * Attributes do not count: an element with attributes but no child elements is a leaf.
	 */
	public boolean isLeaf() {
		if(_children.size() == 0){
			return true;
		}
		return false;
	}
	
	public String toString(){
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<");
		// Always prints a colon, even when the prefix is empty.
		stringBuffer.append(_name.getPrefix()+":"+_name.getLocalPart());
		stringBuffer.append(" ");
		for(XmlAttributeModel attribute : _attributes){
			stringBuffer.append(attribute);
			stringBuffer.append(" ");
		}
		stringBuffer.append(">\n");
		for(XmlElementModel child : _children){
			stringBuffer.append(child);
		}
		stringBuffer.append("</");
		stringBuffer.append(_name.getPrefix()+":"+_name.getLocalPart());
		stringBuffer.append(">");
		stringBuffer.append("\n");
		return stringBuffer.toString();
	}
	
	/**
	 * Copies the name, type and occurrence flag, but not the referenced flag. Children and
	 * attributes are cloned and then added through addChild and addAttribute, which clone and
	 * reparent again, so every node in the copy points to the new element.
	 */
	public XmlElementModel clone(){
		XmlElementModel elementModel = new XmlElementModel(_parents, _name);
		elementModel._type = _type;
		elementModel._occurOnce = _occurOnce;
		
		XmlElementModel childClone;
		for(XmlElementModel child : _children){
			childClone = child.clone();
			childClone._parents = this;
			elementModel.addChild(childClone);
		}
		for(XmlAttributeModel attribute : _attributes){
			XmlAttributeModel attributeClone = attribute.clone();
			attributeClone.setParent(this);
			elementModel.addAttribute(attributeClone);
		}
		return elementModel;
	}
}
