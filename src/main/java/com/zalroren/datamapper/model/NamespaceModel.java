/*
 * Gathers every namespace declared anywhere in a schema's element tree, keyed by prefix, and
 * resolves prefixed or unprefixed names to qualified names. registerNamespaces must run before
 * warpName, since it fills the map and then picks the default prefix from it for the root's
 * targetNamespace attribute.
 */
package com.zalroren.datamapper.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;

public class NamespaceModel {
	
	/**
	 * Keyed by prefix; a later declaration of the same prefix anywhere in the tree replaces the
	 * earlier one.
	 */
	private Map<String, OMNamespace> _namespaces;
	private String _targetNamespaceURI;
	private String _defaultPrefix;
	
	public NamespaceModel(){
		_namespaces = new HashMap<String, OMNamespace>();
	}

	public void registerNamespaces(OMElement rootElement){
		collectAllNamespace(rootElement);
		// Collection must come first, because the default prefix is looked up among the collected
		// namespaces.
		setTargetNamespace(getAttributeValue(rootElement, "targetNamespace"));
	}
	
	@SuppressWarnings("unchecked")
	private void collectAllNamespace(OMElement rootElement){
		OMNamespace namespace;
		OMElement childElement;
		
		Iterator<OMNamespace> namespaceIterator = rootElement.getAllDeclaredNamespaces();
		while(namespaceIterator.hasNext()){
			namespace = namespaceIterator.next();
			putNamespace(namespace);
		}
		
		Iterator<OMElement> elementIterator = rootElement.getChildElements();
		while(elementIterator.hasNext()){
			childElement = elementIterator.next();
			collectAllNamespace(childElement);
		}
	}
	
	private void putNamespace(OMNamespace namespace){
		_namespaces.put(namespace.getPrefix(), namespace);
	}
	
	/**
	 * Takes the first prefix whose URI equals the target namespace, in hash map order, so the
	 * choice among several such prefixes is not fixed. With no match or a null URI the default
	 * prefix stays null.
	 */
	private void setTargetNamespace(String uri){
		_targetNamespaceURI = uri;
		OMNamespace namespace;
		Iterator<Map.Entry<String, OMNamespace>> iterator = _namespaces.entrySet().iterator();
		Map.Entry<String, OMNamespace> entry;
		while(iterator.hasNext()){
			entry = iterator.next();
			namespace = entry.getValue();
			if(namespace.getNamespaceURI().equals(uri)){
				_defaultPrefix = entry.getKey();
				return;
			}
		}
	}
	
	/**
	 * An unprefixed name gets the target namespace URI and default prefix. For "tns:Order" the
	 * prefix "tns" is looked up and the result is the QName (its URI, "Order", "tns"). An unknown
	 * prefix yields null.
	 */
	public QName warpName(String name){
		if(!name.contains(":")){
			return (_defaultPrefix==null) ? new QName(_targetNamespaceURI, name) : new QName(_targetNamespaceURI, name, _defaultPrefix);
		}
		String prefix = name.substring(0, name.indexOf(":"));
		OMNamespace namespace = _namespaces.get(prefix);
		if(namespace != null){
			return new QName(namespace.getNamespaceURI(), name.substring(name.indexOf(":") + 1), prefix);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private String getAttributeValue(OMElement element, String localName){
		OMAttribute attribute;
		Iterator<OMAttribute> attributeIterator = element.getAllAttributes();
		while(attributeIterator.hasNext()){
			attribute = attributeIterator.next();
			if(attribute.getLocalName().equals(localName)){
				return attribute.getAttributeValue();
			}
		}
		return null;
	}
	
	/**
	 * Returns a new list of the registered namespaces in hash map order, one per prefix.
	 */
	public List<OMNamespace> getNamespaces(){
		ArrayList<OMNamespace> list = new ArrayList<OMNamespace>();
		Iterator<Map.Entry<String, OMNamespace>> iterator = _namespaces.entrySet().iterator();
		Map.Entry<String, OMNamespace> entry;
		while(iterator.hasNext()){
			entry = iterator.next();
			list.add(entry.getValue());
		}
		return list;
	}

}
