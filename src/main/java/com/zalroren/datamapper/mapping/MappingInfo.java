/*
 * Collects the links, conditions, namespaces and custom Java paths that describe one mapping from
 * a source schema to a target schema. addLink looks up the target path in the target schema and
 * files the link under one of three kinds: attribute, leaf element or parent element. The three
 * kind lists are shared between the fields and the map keyed by kind, so insertLink's changes show
 * through the getters. Namespaces of both schemas are copied in once, at construction.
 */
package com.zalroren.datamapper.mapping;

import com.zalroren.datamapper.mapper.Mapper;
import com.zalroren.datamapper.model.XmlAttributeModel;
import com.zalroren.datamapper.model.XmlElementModel;
import com.zalroren.datamapper.model.XmlModel;
import com.zalroren.datamapper.model.schema.SchemaModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.axiom.om.OMNamespace;

public class MappingInfo {
	
	private List<Link> _parentLinks;
	private List<Link> _attributeLinks;
	private List<Link> _elementLinks;
	
	private SchemaModel _source;
	private SchemaModel _target;

	private static final int LINK_TYPE_PARENT = 1;
	private static final int LINK_TYPE_ELEMENT = 2;
	private static final int LINK_TYPE_ATTRIBUTE = 3;
	/**
	 * Holds the same list objects as the three fields above, so inserting through the map updates
	 * what the getters return.
	 */
	private final Map<Integer, List<Link>> _links;
	
	private List<Condition> _conditions;
	
	private List<OMNamespace> _namespaces;
	
	private List<String> _customJavaPaths;
	private List<String> _excludePrefixs;
	
	public MappingInfo(SchemaModel source, SchemaModel target){
		_source = source;
		_target = target;
		
		_parentLinks = new ArrayList<Link>();
		_attributeLinks = new LinkedList<Link>();
		_elementLinks = new LinkedList<Link>();
		_customJavaPaths = new LinkedList<String>();
		_excludePrefixs = new LinkedList<String>();
		
		_links = new HashMap<Integer, List<Link>>(3);
		_links.put(LINK_TYPE_PARENT, _parentLinks);
		_links.put(LINK_TYPE_ELEMENT, _elementLinks);
		_links.put(LINK_TYPE_ATTRIBUTE, _attributeLinks);
		
		_conditions = new LinkedList<Condition>();
		
		_namespaces = new LinkedList<OMNamespace>();
		// Source namespaces come first, then target ones; duplicates across the two schemas are
		// kept.
		_namespaces.addAll(source.getNamespaces());
		_namespaces.addAll(target.getNamespaces());
	}
	
	/**
	 * The target model decides the link type; a path matching no attribute or element is refused.
	 */
	public void addLink(Mapper source, String target){
		// Zero means the target model was neither an attribute nor an element, including when the
		// lookup returned null.
		int linkType = 0;
		XmlModel targetModel = _target.getModelByPath(target);
		if(targetModel instanceof XmlAttributeModel){
			linkType = LINK_TYPE_ATTRIBUTE;
		}else if(targetModel instanceof XmlElementModel){
			// An element with children becomes a parent link; an element with no children counts
			// as a leaf element link.
			if(targetModel.isLeaf()){
				linkType = LINK_TYPE_ELEMENT;
			}else{
				linkType = LINK_TYPE_PARENT;
			}
		}
		if(linkType == 0){
			throw new IllegalArgumentException("no target node at " + target);
		}
		insertLink(linkType, source, target);
	}
	
	/**
	 * Prefixes and paths go into two parallel lists, so the entry at index i of one belongs with
	 * index i of the other.
	 */
	public void registerCustomJava(String prefix, String path){
		_excludePrefixs.add(prefix);
		_customJavaPaths.add(path);
	}
	
	/**
	 * A new link replaces any earlier link with the same target in the same kind list, so each
	 * target appears at most once per kind.
	 */
	private void insertLink(int linkType, Mapper source, String target){
		List<Link> linkList = _links.get(linkType);
		Link link;
		int depth;
		
		for(int index=0; index<linkList.size(); index++){
			link = linkList.get(index);
			if(link.getTarget().equals(target)){
				linkList.remove(index);
				break;
			}
		}
		if(linkType == LINK_TYPE_PARENT){
			// parent links are kept ordered by the depth of their source path
			depth = source.perform(null).split("/").length;
			for(int index=0; index<linkList.size(); index++){
				link = linkList.get(index);
				int currentDepth = link.getSource().perform(null).split("/").length;
				if(depth <= currentDepth){
					linkList.add(index, new Link(source, target));
					return;
				}
			}
			linkList.add(new Link(source, target));
		}else{
			linkList.add(new Link(source, target));
		}
	}
	
	/**
	 * Returns a fresh list in the order attribute, element, parent links; the order of each kind
	 * is kept.
	 */
	public List<Link> getLinks(){
		List<Link> links = new LinkedList<Link>();
		links.addAll(_attributeLinks);
		links.addAll(_elementLinks);
		links.addAll(_parentLinks);
		return links;
	}
	
	/**
	 * These getters return the live lists, so callers' changes alter this mapping.
	 */
	public List<Link> getParentLinks(){
		return _parentLinks;
	}
	
	public List<Link> getAttributeLinks(){
		return _attributeLinks;
	}
	
	public List<Link> getElementLinks(){
		return _elementLinks;
	}
	
	public void addCondition(String targetPath, String condition){
		_conditions.add(new Condition(targetPath, condition));
	}
	
	public List<Condition> getConditions(){
		return _conditions;
	}
	
	public List<OMNamespace> getNamespaces(){
		return _namespaces;
	}
	
	public List<String> getCustomJava(){
		return _customJavaPaths;
	}
	
	public List<String> getExcludePrefixs(){
		return _excludePrefixs;
	}
	
	
}
