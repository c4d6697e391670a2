/*
 * Loads a target schema and makes the model of one named top-level element the root that mapping
 * paths are resolved against. registerTargetSchema reads either a WSDL's message schemas or a
 * single XSD file into a parser. After parsing, an element in _xmlElementMap whose local name
 * equals the constructor's name becomes _root. getModelByPath is overridden so that a path has to
 * start with that root's own name.
 */
package com.zalroren.datamapper.model.schema;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.datamapper.model.NamespaceModel;
import com.zalroren.datamapper.model.XmlElementModel;
import com.zalroren.datamapper.model.XmlModel;
import com.zalroren.datamapper.utils.MapperUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map.Entry;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

public class TargetSchemaModel extends SchemaModel {
	/**
	 * Matched against local names only; the namespace is not compared.
	 */
	private String _rootElementName;
	
	public TargetSchemaModel(String rootElement) {
		_rootElementName = rootElement;
		
		_namespaces = new NamespaceModel();
	}
	
	public void registerTargetSchema(String fileName) throws Exception {
		TargetParser parser = new TargetParser();
		
		if(fileName.toLowerCase().endsWith(".wsdl")){
			parser.parseWSDL(fileName);
		} else {
			parser.parseXSD(fileName);
		}
	}
	
	public XmlModel getModelByPath(String path) {
		String[] paths = path.split("/");

		XmlElementModel current = _root;
		
		String rootSimpleName;
		String prefix = _root.getName().getPrefix();
		
		if (!ESBUtils.isEmpty(prefix)) {
			rootSimpleName = prefix + ":" + _root.getName().getLocalPart();
		} else {
			rootSimpleName = _root.getName().getLocalPart();
		}
				
		if(!rootSimpleName.equals(paths[0])) {
			return null;
		}
		// Starts at index 1 because segment 0 was used for the root check.
		for(int index = 1; index < paths.length; index ++) {
			if(paths[index].startsWith("@")) {
				return current.getAttribute(paths[index].substring(1));
			} else {
				current = current.getChild(paths[index]);
			}
		}
		return current;
	}
	
	private class TargetParser extends Parser {
		public void parse(String xsdFile) throws Exception {
			FileInputStream fis = new FileInputStream(xsdFile);
			
			_rootElement = new StAXOMBuilder(fis).getDocumentElement();
			
			_namespaces.registerNamespaces(_rootElement);
			
			this.getAllSchemaElements(_rootElement);
			
			this.parseAllElements();
			
			Iterator<Entry<QName, XmlElementModel>> iterator = _xmlElementMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<QName, XmlElementModel> elementMetaDataEntry = iterator.next();
				// _xmlElementMap is a HashMap, so when several elements share the local name,
				// which one is taken is not fixed.
				if(elementMetaDataEntry.getKey().getLocalPart().equals(_rootElementName)) {
					_root = elementMetaDataEntry.getValue();
					break;
				}				
			}
			fis.close();
		}
		
		public void parseWSDL(String wsdlFile) throws Exception {
			String[] xmls = MapperUtils.getWSDLMessageSchema(wsdlFile);
			
			if(xmls != null) {
				parseAndFetchWSDL(xmls);				
			}
		}	
		
		/**
		 * All message schemas share one set of maps, so the root element and its types may come
		 * from any of them. If no element matches, _root is left unchanged.
		 */
		private void parseAndFetchWSDL(String[] schemas) throws Exception {
			if(schemas.length >= 1) {
				String baseXML = schemas[0];
				
				_rootElement = XMLUtils.translateOMElement(baseXML);
				
				_namespaces.registerNamespaces(_rootElement);
				
				this.getAllSchemaElements(_rootElement);
			}
			for(int index = 1; index < schemas.length; index ++) {
				OMElement otherElement = XMLUtils.translateOMElement(schemas[index]);
				_namespaces.registerNamespaces(otherElement);
				this.getAllSchemaElements(otherElement);
			}
			this.parseAllElements();
			Iterator<Entry<QName, XmlElementModel>> iterator = _xmlElementMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<QName, XmlElementModel> elementMetaDataEntry = iterator.next();
				if(elementMetaDataEntry.getKey().getLocalPart().equals(_rootElementName)) {
					_root = elementMetaDataEntry.getValue();
					break;
				}				
			}
		}
		
		/**
		 * try-with-resources closes the file even when parsing throws.
		 */
		public void parseXSD(String xsdFile) throws Exception {
			try (FileInputStream fis = new FileInputStream(xsdFile)) {
				parse(fis);
			}
		}	
	
		private void parse(InputStream inputStream) throws Exception {
			_rootElement = new StAXOMBuilder(inputStream).getDocumentElement();
			
			_namespaces.registerNamespaces(_rootElement);
			
			this.getAllSchemaElements(_rootElement);
			
			this.parseAllElements();
			
			Iterator<Entry<QName, XmlElementModel>> iterator = _xmlElementMap.entrySet().iterator();
			
			while(iterator.hasNext()) {
				Entry<QName, XmlElementModel> elementMetaDataEntry = iterator.next();
				if(elementMetaDataEntry.getKey().getLocalPart().equals(_rootElementName)) {
					_root = elementMetaDataEntry.getValue();
					break;
				}
			}
			

			inputStream.close();
		}	
	}
}
