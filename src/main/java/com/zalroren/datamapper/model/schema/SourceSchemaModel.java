/*
 * Loads one or more source schemas and places each top-level element that is not referenced
 * elsewhere under one root with a reserved label. registerSourceSchema chooses the input by
 * extension: for a WSDL the message schemas come from MapperUtils.getWSDLMessageSchema, and for an
 * XSD the file and its includes are read as text. All schema texts are indexed into one parser and
 * parsed together, so types and refs may cross files. The caller gets back the root elements as
 * they sit under _root.
 */
package com.zalroren.datamapper.model.schema;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.datamapper.model.NamespaceModel;
import com.zalroren.datamapper.model.XmlElementModel;
import com.zalroren.datamapper.utils.MapperUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

public class SourceSchemaModel extends SchemaModel {
	public SourceSchemaModel() {
		// The root has an empty namespace and the reserved label, so a path given to
		// getModelByPath begins with the name of the first real element.
		_root = new XmlElementModel(new QName("", MapperUtils.RESERVED_SOURCE_ROOT_LABEL));

		_namespaces = new NamespaceModel();
	}
	
	public static void main(String[] args) throws Exception {
		SourceSchemaModel sourceSchemaModel = new SourceSchemaModel();
		List<XmlElementModel> xmls = sourceSchemaModel.registerSourceSchema("D:\\tempfile\\SimpleElement.xsd");
		System.out.println(xmls);
		
		System.out.println(xmls.get(1).getAllAttributes().get(0).path());
	}
	
	/**
	 * Each call makes a new parser but shares the root and the namespace model, so repeated calls
	 * add more children under the same root.
	 */
	public List<XmlElementModel> registerSourceSchema(String fileName) throws Exception {
		SourceParser parser = new SourceParser();
		
		if(fileName.toLowerCase().endsWith(".wsdl")){
			return parser.parseWSDLAndFetch(fileName);
		} else {
			return parser.parseXSDWithInclude(fileName);
		}
	}

	private class SourceParser extends Parser {

		public void parse(String xsdFile) throws Exception {
			FileInputStream fis = new FileInputStream(xsdFile);
			
			_rootElement = new StAXOMBuilder(fis).getDocumentElement();
			
			_namespaces.registerNamespaces(_rootElement);
			
			this.getAllSchemaElements(_rootElement);
			
			this.parseAllElements();
			
			Iterator<Entry<QName, XmlElementModel>> iterator = _xmlElementMap.entrySet().iterator();
			
			while(iterator.hasNext()) {
				Entry<QName, XmlElementModel> elementMetaDataEntry = iterator.next();
				XmlElementModel model = elementMetaDataEntry.getValue();
				if(!model.isRefed()) {
					_root.addChild(model);
				}				
			}
			fis.close();
		}
		
		/**
		 * A null result from getWSDLMessageSchema gives an empty list. focusOnBase is false here,
		 * so unreferenced elements from every message schema become roots.
		 */
		public List<XmlElementModel> parseWSDLAndFetch(String wsdlFile) throws Exception {
			String[] xmls = MapperUtils.getWSDLMessageSchema(wsdlFile);
			
			if(xmls != null) {
				return parseMultiSchemas(xmls, false);
			} else {
				return new LinkedList<XmlElementModel>();
			}
		}
		
		/**
		 * When no schema is gathered, for example because the file does not exist, this returns an
		 * empty list.
		 */
		public List<XmlElementModel> parseXSDWithInclude(String xsdFile) throws Exception {
			List<String> schemas = new ArrayList<String>();
			
			getAllSchemas(xsdFile, schemas);
			
			if(schemas.size() != 0) {
				return parseMultiSchemas(schemas.toArray(new String[]{}), true);
			} else {
				return new LinkedList<XmlElementModel>();
			}
		}
	
		/**
		 * Appends the schema text before following its includes, so the requested file is always
		 * first. Include paths are resolved against the including file's folder; the recursion
		 * stops at files that do not exist and at schemas already gathered.
		 */
		private void getAllSchemas(String xsdFile, List<String> schemas) throws Exception {
			File file = new File(xsdFile);
			
			if(!file.exists()) return;
			
			String parentPath = file.getAbsoluteFile().getParentFile().getPath();
			
			FileInputStream fis = new FileInputStream(file);
			
			OMElement schemaRoot;
			String schemaText;
			try {
				schemaRoot = new StAXOMBuilder(fis).getDocumentElement();
				// the builder reads lazily, so the text is taken before the stream closes
				schemaText = schemaRoot.toString();
			} finally {
				fis.close();
			}
			
			if(schemas.contains(schemaText)) return;
			schemas.add(schemaText);
			
			Iterator<OMElement> iterator = schemaRoot.getChildrenWithLocalName("include");
			while(iterator.hasNext()) {
				OMElement includeElement = iterator.next();
				String schemaLocation = MapperUtils.getAttributeValue(includeElement, "schemaLocation");
				getAllSchemas(parentPath + "/" + schemaLocation, schemas);
			}
		}		
		
		/**
		 * Indexes every schema into the same maps before any parsing, so a type declared in an
		 * included file resolves from the main one. With focusOnBase true, only elements declared
		 * at the top level of the first schema can become roots. For example, if main.xsd declares
		 * order and includes common.xsd, which declares address, only order is returned, while
		 * address is still parsed and can serve as a type or ref.
		 */
		private List<XmlElementModel> parseMultiSchemas(String[] schemas, boolean focusOnBase) throws Exception {

			List<String> baseRoot = Lists.newArrayList();
			
			if(schemas.length >= 1) {
				String baseXML = schemas[0];
				
				_rootElement = XMLUtils.translateOMElement(baseXML);
				
				if(focusOnBase) {
					baseRoot.addAll(collectRootElement(_rootElement));
				}
				
				_namespaces.registerNamespaces(_rootElement);
				
				this.getAllSchemaElements(_rootElement);
			}
			for(int index = 1; index < schemas.length; index ++) {
				OMElement otherElement = XMLUtils.translateOMElement(schemas[index]);
				_namespaces.registerNamespaces(otherElement);
				this.getAllSchemaElements(otherElement);
			}
			this.parseAllElements();
			
			List<XmlElementModel> treeRoots = new ArrayList<XmlElementModel>();
			
			Iterator<Entry<QName, XmlElementModel>> iterator = _xmlElementMap.entrySet().iterator();
	
			while(iterator.hasNext()) {
				Entry<QName, XmlElementModel> elementMetaDataEntry = iterator.next();
				XmlElementModel model = elementMetaDataEntry.getValue();
				if(!model.isRefed()) {					
					if((focusOnBase && baseRoot.contains(model.getName().getLocalPart())) || !focusOnBase) {
						_root.addChild(elementMetaDataEntry.getValue());
						// The list is filled from _root.getChild by local name rather than from
						// the model directly, so it holds whatever the root returns for that name.
						treeRoots.add(_root.getChild(elementMetaDataEntry.getKey().getLocalPart()));
					}
				}
			}
			
			return treeRoots;
		}
	
		/**
		 * Collects the names of the first schema's named top-level elements; null or empty names
		 * are skipped.
		 */
		private List<String> collectRootElement(OMElement element) {
			List<String> rootElements = Lists.newArrayList();
			Iterator<OMElement> elementIterator = element.getChildrenWithLocalName("element");
			
			while(elementIterator.hasNext()) {
				OMElement ele = elementIterator.next();
				String name = MapperUtils.getAttributeValue(ele, "name");
				if(!Strings.isNullOrEmpty(name)) {
					rootElements.add(name);
				}
			}
			
			return rootElements;
		}

		private List<XmlElementModel> parseAndFetch(InputStream inputStream) throws Exception {
			_rootElement = new StAXOMBuilder(inputStream).getDocumentElement();
			
			_namespaces.registerNamespaces(_rootElement);
			
			this.getAllSchemaElements(_rootElement);
			
			this.parseAllElements();
			
			List<XmlElementModel> treeRoots = new ArrayList<XmlElementModel>();
			
			Iterator<Entry<QName, XmlElementModel>> iterator = _xmlElementMap.entrySet().iterator();
			
			while(iterator.hasNext()) {
				Entry<QName, XmlElementModel> elementMetaDataEntry = iterator.next();
				XmlElementModel model = elementMetaDataEntry.getValue();
				if(!model.isRefed()) {
					_root.addChild(elementMetaDataEntry.getValue());
					treeRoots.add(_root.getChild(elementMetaDataEntry.getKey().getLocalPart()));
				}				
			}

			inputStream.close();
			return treeRoots;
		}
	}
}
