/*
 * Describes one attribute of an element in a schema tree: its name, a type string and its owning
 * element, from which its path is built. It is always a leaf.
 */
package com.zalroren.datamapper.model;

public class XmlAttributeModel implements Cloneable, XmlModel {
	
	private XmlElementModel _parents;
	private String _attribute;
	private String _type;
	
	public XmlAttributeModel(XmlElementModel parent, String attribute){
		_attribute = attribute;
		_parents = parent;
	}
	
	public void setParent(XmlElementModel parent){
		_parents = parent;
	}
	
	public void setType(String type){
		_type = type;
	}
	
	public String getAttribute(){
		return _attribute;
	}
	
	public String path(){
		return _parents.path() + "/@" + _attribute;
	}
	
	/**
	 * Always prints an empty value, as id="".
	 */
	public String toString(){
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(_attribute);
		stringBuffer.append("=");
		stringBuffer.append("\"");
		stringBuffer.append("\"");
		return stringBuffer.toString();
	}
	
	public XmlAttributeModel clone(){
		// The copy shares the same parent reference; callers reparent it with setParent or
		// addAttribute.
		XmlAttributeModel attribute = new XmlAttributeModel(_parents, _attribute);
		attribute._type = _type;
		return attribute;
	}

	public boolean isLeaf() {
		return true;
	}

	public XmlElementModel getParent() {
		return _parents;
	}
}
