/*
 * Static helpers: element and attribute lookup on Axiom trees by local name, conversion of a
 * slash-separated path into one relative to a base path, and extraction of the inline schemas of a
 * WSDL as XML text. The class holds no state, and its private constructor prevents instantiation.
 */
package com.zalroren.datamapper.utils;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.w3c.dom.Element;

public class MapperUtils {
	public static final String RESERVED_SOURCE_ROOT_LABEL = "root";
	public static final String RESERVED_TARGET_ROOT_LABEL = "";
	
	private MapperUtils() {
		
	}	
	
	/**
	 * Compares local names only, so a namespace prefix is ignored. The first matching attribute
	 * wins, and null means none matched.
	 */
	public static String getAttributeValue(OMElement element, String localName) {
		Iterator<OMAttribute> attributeIterator = element.getAllAttributes();
		while(attributeIterator.hasNext()) {
			OMAttribute attribute = attributeIterator.next();
			if(attribute.getLocalName().equals(localName)) {
				return attribute.getAttributeValue();
			}
		}
		return null;
	}

	/**
	 * The loop returns on its first pass, so this yields the first matching child in document
	 * order, or null.
	 */
	public static OMElement getChild(OMElement element, String localName) {
		Iterator<OMElement> elementIterator = element.getChildrenWithLocalName(localName);
		while(elementIterator.hasNext()) {
			return elementIterator.next();
		}
		return null;
	}
	
	public static OMElement[] getChildren(OMElement element, String localName) {
		List<OMElement> list = new LinkedList<OMElement>();
		
		Iterator<OMElement> elementIterator = element.getChildrenWithLocalName(localName);
		while(elementIterator.hasNext()) {
			list.add(elementIterator.next());
		}
		// No match gives an empty array, so callers can loop over the result without a null check.
		return list.toArray(new OMElement[]{});
	}
	
	/**
	 * Both paths are split on slashes. After the shared leading segments, each remaining base
	 * segment is climbed with ../ and the rest of path is appended.
	 */
	public static String getRelatedPath(String basePath, String path) {

		// An empty base path returns path unchanged.
		if(basePath.equals("")) 
			return path;
		
		String[] basePaths = basePath.split("/");
		String[] paths = path.split("/");
		
		// A single segment other than root, such as name, is returned unchanged.
		if(paths.length == 1 && !paths[0].equals(RESERVED_SOURCE_ROOT_LABEL)) {
			return path;
		}

		int index = 0;
		while(index < basePaths.length && index < paths.length && basePaths[index].equals(paths[index])) {
			index ++;
		}
	
		StringBuffer relatePath = new StringBuffer();
		// Here base is a prefix of path: base root/a and path root/a/b/c give b/c, and equal paths
		// give an empty string.
		if(index == basePaths.length) {
			while(index < paths.length) {
				relatePath.append(paths[index]);
				if(index != paths.length - 1)
					relatePath.append("/");
				index ++;
			}
			return relatePath.toString();
		}else {
			// Base root/a/b and path root/c/d share one segment, so two ../ are added and the
			// result is ../../c/d. Path root/a gives ../.
			int cursor = index;
			
			while(index < basePaths.length) {
				relatePath.append("../");
				index ++;
			}
			while(cursor < paths.length) {
				relatePath.append(paths[cursor]);
				if(cursor != paths.length - 1)
					relatePath.append("/");
				cursor ++;
			}
			return relatePath.toString();
		}
	}
	
	/**
	 * Returns one XML string per Schema element in the WSDL types section, in list order. Any
	 * exception while reading or serialising makes the whole result null.
	 */
	public static String[] getWSDLMessageSchema(String wsdlLocation){
		try {						
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			Definition def = reader.readWSDL(wsdlLocation); 
			
			 // The Saxon factory is requested by class name, so Saxon must be on the classpath;
			 // otherwise this call fails and null is returned.
			 TransformerFactory tFactory =
		        	TransformerFactory.newInstance
		                ("net.sf.saxon.TransformerFactoryImpl",null);
		        Transformer transformer = tFactory.newTransformer();
		        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			
			Types  types = def.getTypes();
			List  schemas = types.getExtensibilityElements();
			
			List<String> schemaList = new LinkedList<String>();
			for(int index = 0; index < schemas.size(); index ++) {
		        Object element = schemas.get(index);
		        // Extensibility elements that are not Schema are skipped.
		        if(element instanceof Schema) {
		        	Schema schema = (Schema)element;
		        	Element schemaElement = schema.getElement();
		        	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		        	DOMSource source = new DOMSource(schemaElement);
		        	StreamResult result = new StreamResult(outputStream);
		        	transformer.transform(source, result);
		        	outputStream.flush();
		        	// toString decodes the bytes with the platform default charset.
		        	String xml = outputStream.toString();
		        	outputStream.close();
		        	schemaList.add(xml);
		        }
			}
			return schemaList.toArray(new String[]{});
		}
		catch (Exception e) {
			return null;
		}	
	}
}
