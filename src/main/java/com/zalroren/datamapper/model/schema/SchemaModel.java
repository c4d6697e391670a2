/*
 * Builds a tree of element and attribute models from an XML Schema and finds nodes in it by a
 * slash-separated path. The outer class holds the namespace model and the root node. The inner
 * Parser is driven by a subclass's parse. It first indexes the top-level complexType and element
 * declarations by qualified name with getAllSchemaElements, then turns them into models with
 * parseAllElements. Parsing recurses through named types, inline types, content groups, attributes
 * and extensions, and caches built models in _xmlElementMap or _complexTypeMap so a type or
 * element that is referenced twice is built once.
 */
package com.zalroren.datamapper.model.schema;

import com.zalroren.datamapper.model.NamespaceModel;
import com.zalroren.datamapper.model.XmlAttributeModel;
import com.zalroren.datamapper.model.XmlElementModel;
import com.zalroren.datamapper.model.XmlModel;
import com.zalroren.datamapper.utils.MapperUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;

public class SchemaModel {
	/**
	 * Turns prefixed names into QNames and lists the schema's namespaces; each subclass creates it
	 * in its constructor.
	 */
	protected NamespaceModel _namespaces;

	/**
	 * Node that getModelByPath starts from; SourceSchemaModel hangs schema roots under a labelled
	 * root here, while TargetSchemaModel replaces it with one element's model.
	 */
	protected XmlElementModel _root;

	public List<OMNamespace> getNamespaces() {
		return _namespaces.getNamespaces();
	}

	public XmlModel getModelByPath(String path) {
		String[] paths = path.split("/");

		XmlElementModel current = _root;
		for(int index = 0; index < paths.length; index ++) {
			if(paths[index].startsWith("@")) {
				return current.getAttribute(paths[index].substring(1));
			} else {
				current = current.getChild(paths[index]);
			}
		}
		return current;
	}
	
	/**
	 * Holds the state of one parse: raw declarations and built models, each keyed by QName. Being
	 * an inner class, it writes straight into the outer model's _namespaces and _root.
	 */
	protected abstract class Parser {
		/**
		 * Models of top-level elements; subclasses read this map after parsing to choose roots.
		 */
		protected Map<QName, XmlElementModel> _xmlElementMap = new HashMap<QName, XmlElementModel>();
		
		/**
		 * Models of named complex types, stored before their content is parsed.
		 */
		protected Map<QName, XmlElementModel> _complexTypeMap = new HashMap<QName, XmlElementModel>();
		
		protected OMElement _rootElement;
		
		/**
		 * Raw named complexType declarations, indexed by getAllSchemaElements.
		 */
		protected Map<QName, OMElement> _complexTypeElements = new HashMap<QName, OMElement>();
		
		/**
		 * Raw named top-level element declarations, indexed by getAllSchemaElements.
		 */
		protected Map<QName, OMElement> _xmlElements = new HashMap<QName, OMElement>();
	
		public abstract void parse(String xsdFile) throws Exception;	

		private void outputElement() {
			Iterator<Entry<QName, XmlElementModel>> iterator = _xmlElementMap.entrySet().iterator();
			
			while(iterator.hasNext()) {
				Entry<QName, XmlElementModel> elementMetaDataEntry = iterator.next();
	            System.out.println(elementMetaDataEntry.getValue());
			}
		}				
	
		/**
		 * Reads only direct children of the schema root, so nested declarations are reached later
		 * through their parents. It may be called once per schema document; a repeated name
		 * replaces the earlier entry.
		 */
		protected void getAllSchemaElements(OMElement schemaRoot) {
			Iterator<OMElement> complexIterator = schemaRoot.getChildrenWithLocalName("complexType");
			while(complexIterator.hasNext()) {
				OMElement complexTypeElement = complexIterator.next();
				
				String complexTypeName = MapperUtils.getAttributeValue(complexTypeElement, "name");
				
				_complexTypeElements.put(getQName(complexTypeName), complexTypeElement);
			}
			
			Iterator<OMElement> elementIterator = schemaRoot.getChildrenWithLocalName("element");
			while(elementIterator.hasNext()) {
				OMElement element = elementIterator.next();
				
				String elementName = MapperUtils.getAttributeValue(element, "name");
				
				if(elementName != null) {
					_xmlElements.put(getQName(elementName), element);
				}
			}
		}
		
		/**
		 * First builds every indexed element not already built (a ref met while parsing an earlier
		 * element may have built it), then builds each named type that no element pulled in.
		 */
		protected void parseAllElements() {
			Iterator<Entry<QName, OMElement>> iterator = _xmlElements.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<QName, OMElement> elementEntry = iterator.next();
				QName elementName = elementEntry.getKey();
				XmlElementModel modelData = _xmlElementMap.get(elementName);
				
				if(modelData == null) {
					modelData = parseElement(elementName);
					_xmlElementMap.put(elementName, modelData);
				}
			}
			
			Iterator<Entry<QName, OMElement>> typeiterator = _complexTypeElements.entrySet().iterator();
			while(typeiterator.hasNext()) {
				Entry<QName, OMElement> elementEntry = typeiterator.next();
				QName typeName = elementEntry.getKey();
				
				XmlElementModel modelData = _complexTypeMap.get(typeName);
				if(modelData == null) {
					parseComplexType(typeName);
				}				
			}
		}
	
		/**
		 * Builds a top-level element model. The model goes into _xmlElementMap before its type is
		 * parsed, so a ref back to this element found during that parse gets this entry instead of
		 * recursing again. Without a type attribute, the first inline complexType is parsed and
		 * added as a child.
		 */
		private XmlElementModel parseElement(QName name) {
			XmlElementModel elementMetaData = null;
			
			if(name != null) {
				elementMetaData = new XmlElementModel(name);
				_xmlElementMap.put(name, elementMetaData);
				
				OMElement element = _xmlElements.get(name);
				
				if(element != null) {
					String type = MapperUtils.getAttributeValue(element, "type");
					
					if(type != null) {
						elementMetaData.setType(type);
						
						// Built-in types such as xs:string get no child model; only the type name
						// is kept.
						if(! type.startsWith("xs:")) {
							XmlElementModel complexMetaData = _complexTypeMap.get(getQName(type));
							if(complexMetaData == null) {
								complexMetaData = parseComplexType(getQName(type));
							}
							elementMetaData.addChild(complexMetaData);
						}
					} else {
						Iterator<OMElement> complexIterator = element.getChildrenWithLocalName("complexType");
						
						if(complexIterator.hasNext()) {
							OMElement complexElement = complexIterator.next();
							
							XmlElementModel complexMetaData = parseComplexType(complexElement);
							elementMetaData.addChild(complexMetaData);
						}						
					}
					
					// Only the presence of maxOccurs is checked, not its value.
					String maxOccurs = MapperUtils.getAttributeValue(element, "maxOccurs");
					if(maxOccurs != null) {
						elementMetaData.occurMoreThanOnce();
					}
				}
			}
			return elementMetaData;
		}
		
		/**
		 * Parses an element declared inside a content group of complexModel. A named element gets
		 * a new model with complexModel as its parent, and its type name is recorded only for
		 * non-xs: types. An element with only a ref reuses, or builds, the top-level model of that
		 * name, so both places share one model object.
		 */
		private XmlElementModel parseElement(XmlElementModel complexModel, OMElement element) {
			String name = MapperUtils.getAttributeValue(element, "name");
			XmlElementModel elementMetaData = null;
			if(name != null) {
				elementMetaData = new XmlElementModel(complexModel, getQName(name));
				
				String type = MapperUtils.getAttributeValue(element, "type");
				
				if(type != null) {
					if(! type.startsWith("xs:")) {
						elementMetaData.setType(type);
						
						XmlElementModel complexMetaData = _complexTypeMap.get(getQName(type));
						if(complexMetaData == null) {
							complexMetaData = parseComplexType(getQName(type));
						}
						elementMetaData.addChild(complexMetaData);
					}
				} else {
					Iterator<OMElement> complexIterator = element.getChildrenWithLocalName("complexType");
					
					if(complexIterator.hasNext()) {
						OMElement complexElement = complexIterator.next();
						
						XmlElementModel complexMetaData = parseComplexType(complexElement);
						elementMetaData.addChild(complexMetaData);
					}
				}
			} else {
				String ref = MapperUtils.getAttributeValue(element, "ref");
				if(ref != null) {
					XmlElementModel elementData = _xmlElementMap.get(this.getQName(ref));
					if(elementData == null) {
						elementData = parseElement(getQName(ref));
					}
					elementMetaData = elementData;
				}
			}
			
			String maxOccurs = MapperUtils.getAttributeValue(element, "maxOccurs");
		
			if(maxOccurs != null) {
				elementMetaData.occurMoreThanOnce();
			}
			
			// Parse loops later add as roots only the models whose isRefed() is false, which keeps
			// referenced top-level elements out of the root list.
			elementMetaData.refElement();
			
			return elementMetaData;
		}
		
		/**
		 * Builds the model for a named type. The empty model is cached before its children are
		 * parsed, so a type that contains itself, directly or through other types, gets back the
		 * entry still being built and the recursion stops. An unknown name yields an empty model,
		 * which is still cached.
		 */
		private XmlElementModel parseComplexType(QName typeName) {
			OMElement complexElement = _complexTypeElements.get(typeName);
			
			XmlElementModel complexModel = new XmlElementModel();
			
			_complexTypeMap.put(typeName, complexModel);
			
			if(complexElement == null) 
				return complexModel;

				Iterator<OMElement> elementIterator = complexElement.getChildElements();
	
			while(elementIterator.hasNext()) {
				OMElement childElement = elementIterator.next();
				
				String elementName = childElement.getLocalName();
				
				// all, choice and sequence are handled alike: each element they contain becomes a
				// child, and nothing records which of the three it was.
				if(elementName.equals("all") || elementName.equals("choice") || elementName.equals("sequence")) {
					collectComplexChildrenElements(complexModel, childElement);
				} else if (elementName.equals("attribute")) {
					parseAttributeElement(complexModel, childElement);
				} else if (elementName.equals("simpleContent") || elementName.equals("complexContent")) {
					parseContentElement(complexModel, childElement);
				}
			}
			
			
			return complexModel;
		}
		
		/**
		 * Same dispatch as the named version but for an anonymous inline complexType; the result
		 * is not cached because there is no name to key it by.
		 */
		private XmlElementModel parseComplexType(OMElement complexElement) {
			XmlElementModel complexModel = new XmlElementModel();
			
			Iterator<OMElement> elementIterator = complexElement.getChildElements();

			while(elementIterator.hasNext()) {
				OMElement childElement = elementIterator.next();
				
				String elementName = childElement.getLocalName();
				
				if(elementName.equals("all") || elementName.equals("choice") || elementName.equals("sequence")) {
					collectComplexChildrenElements(complexModel, childElement);
				} else if (elementName.equals("attribute")) {
					parseAttributeElement(complexModel, childElement);
				} else if (elementName.equals("simpleContent") || elementName.equals("complexContent")) {
					parseContentElement(complexModel, childElement);
				}				
			}		
			
			return complexModel;
		}
		
		/**
		 * Reads only direct element children of the group; groups nested inside it are not
		 * descended into.
		 */
		private void collectComplexChildrenElements(XmlElementModel complexModel, OMElement collectionElement) {
			Iterator<OMElement> iterator = collectionElement.getChildrenWithLocalName("element");
			while(iterator.hasNext()) {
				OMElement element = iterator.next();
				XmlElementModel elementMetaData = parseElement(complexModel, element);
				complexModel.addChild(elementMetaData);
			}	
		}

		
		/**
		 * An attribute given by ref keeps the ref text, prefix included, as its name.
		 */
		private void parseAttributeElement(XmlElementModel complexModel, OMElement attributeElement) {
			String name = MapperUtils.getAttributeValue(attributeElement, "name");
			if(name == null) {
				name = MapperUtils.getAttributeValue(attributeElement, "ref");
			}
			XmlAttributeModel attributeMetaData = new XmlAttributeModel(complexModel, name);
			complexModel.addAttribute(attributeMetaData);
		}
		
		/**
		 * Only extension children are handled; other children of the content element are passed
		 * over.
		 */
		private void parseContentElement(XmlElementModel complexModel, OMElement contentElement) {
			Iterator<OMElement> iterator = contentElement.getChildrenWithLocalName("extension");
			while(iterator.hasNext()) {
				OMElement extensionElement = iterator.next();
				parseExtensionElement(complexModel, extensionElement);
			}
		}
		
		/**
		 * Merges the base type's model into complexModel with mergeElement, then adds the
		 * extension's own groups and attributes. A base with the xs: prefix, as in simpleContent
		 * over xs:string, adds no members.
		 */
		private void parseExtensionElement(XmlElementModel complexModel, OMElement extensionElement) {
			String baseType = MapperUtils.getAttributeValue(extensionElement, "base");
			if(!baseType.startsWith("xs:")) {
				XmlElementModel refComplexData = _complexTypeMap.get(getQName(baseType));
				if(refComplexData == null) {
					refComplexData = parseComplexType(getQName(baseType));
				}
				complexModel.mergeElement(refComplexData);
			} 
			Iterator<OMElement> elementIterator = extensionElement.getChildElements();
			while(elementIterator.hasNext()) {
				OMElement childElement = elementIterator.next();
				
				String elementName = childElement.getLocalName();
				
				if(elementName.equals("all") || elementName.equals("choice") || elementName.equals("sequence")) {
					collectComplexChildrenElements(complexModel, childElement);
				} else if (elementName.equals("attribute")) {
					parseAttributeElement(complexModel, childElement);
				} 
			}
		}
		
		/**
		 * Every key the parser stores or looks up comes from the shared namespace model, so
		 * prefixes must be registered with registerNamespaces before documents are indexed.
		 */
		private QName getQName(String name) {
			return _namespaces.warpName(name);
		}
	}
}
