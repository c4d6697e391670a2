/*
 * Turns a mapping XML file into a configured XmlMapper. parse reads the whole document with Axiom
 * and hands each top-level section to its own method. The schema config registers the target and
 * source schemas and builds the mapper. Formula definitions become Formula objects keyed by id,
 * and each mapping inserts a constant, direct or formula link for a target path. Conditions and
 * optional extension entries are added last. Only the mapper and the id-to-Formula map that
 * parseMappings consumes are passed between sections.
 */
package com.zalroren.datamapper.parser;

import com.zalroren.datamapper.builder.XmlMapper;
import com.zalroren.datamapper.mapper.ConstantMapper;
import com.zalroren.datamapper.mapper.DirectMapper;
import com.zalroren.datamapper.mapper.FormulaMapper;
import com.zalroren.datamapper.mapper.formulas.BaseFormula;
import com.zalroren.datamapper.mapper.formulas.Formula;
import com.zalroren.datamapper.mapper.formulas.FormulaFactory;
import com.zalroren.datamapper.utils.MapperUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

public class MappingConfigParser {
	/**
	 * Sections are read in a fixed order: config first, because the mapper is built there before
	 * links and conditions are inserted, then formulas, because mappings look up formula ids.
	 */
	public XmlMapper parse(String fileName) throws Exception {
		// The name is opened as a local file path, so a missing file throws FileNotFoundException
		// out of parse.
		FileInputStream fis = new FileInputStream(fileName);
		OMElement resMappingElement = new StAXOMBuilder(fis).getDocumentElement();
		// read whole, so that the stream closes before the sections are handled
		resMappingElement.build();
		fis.close();
		XmlMapper mapper = new XmlMapper();
		
		// getChild returns null for an absent section. SchemaConfig, Formulas, Mappings and
		// Conditions are passed on unchecked, so each must be present or a NullPointerException
		// follows. Only Extends is tested before use.
		OMElement configElement = MapperUtils.getChild(resMappingElement, ParseConstant.LABEL_CONFIG);
		parseConfig(configElement, mapper);
		
		OMElement formulasElement = MapperUtils.getChild(resMappingElement, ParseConstant.LABEL_FORMULAS);
		Map<String, Formula> formulaMap = parseFormulas(formulasElement );
		
		OMElement mappingsElement = MapperUtils.getChild(resMappingElement, ParseConstant.LABEL_MAPPINGS);
		parseMappings(mappingsElement, mapper, formulaMap);
		
		OMElement conditionsElement = MapperUtils.getChild(resMappingElement, ParseConstant.LABEL_CONDITIONS);
		parseConditions(conditionsElement, mapper);
		
		OMElement extendsElement = MapperUtils.getChild(resMappingElement, ParseConstant.LABEL_EXTENDS);
		if(extendsElement != null) {
			parseExtends(extendsElement, mapper);
		}
		return mapper;
	}
	
	private void parseConfig(OMElement configElement, XmlMapper mapper) throws Exception {
		OMElement xsdTargetElement = MapperUtils.getChild(configElement, ParseConstant.LABEL_CONFIG_TARGET);
		String targetFile = MapperUtils.getAttributeValue(xsdTargetElement, ParseConstant.ATTRIBUTE_TARGET_XSDFILE);
		// A missing attribute yields null, which is passed on as is.
		String rootName = MapperUtils.getAttributeValue(xsdTargetElement, ParseConstant.ATTRIBUTE_TARGET_ROOTNAME);
		mapper.registerTargetSchema(targetFile, rootName);

		OMElement xsdSourcesElement = MapperUtils.getChild(configElement, ParseConstant.LABEL_CONFIG_SOURCES);
		OMElement[] sourceElement = MapperUtils.getChildren(xsdSourcesElement, ParseConstant.LABEL_CONFIG_SOURCE);
		// All source files go in one call, since each call replaces the source model.
		String[] sourceFiles = new String[sourceElement.length];
		for(int index = 0; index < sourceElement.length; index++){
			sourceFiles[index] = MapperUtils.getAttributeValue(sourceElement[index], ParseConstant.ATTRIBUTE_SOURCE_XSDFILE);
		}
		mapper.registerSourceSchema(sourceFiles);
		
		// build runs only after both the target and the source schemas have been registered above.
		mapper.build();	
	}
	
	/**
	 * Works in two passes. The first only records each formula's type and raw parameters by id, so
	 * a formula may name another that is defined later in the file. generateFormulaMap then
	 * resolves them. A repeated id replaces the earlier record.
	 */
	private Map<String, Formula> parseFormulas(OMElement formulasElement) {
		Map<String, FormulaInfo> formulaInfoMap = new HashMap<String, FormulaInfo>();
		
		OMElement[] formulaElements = MapperUtils.getChildren(formulasElement, ParseConstant.LABEL_FORMULA);
		for(OMElement formulaElement : formulaElements) {
			String id = MapperUtils.getAttributeValue(formulaElement, ParseConstant.ATTRIBUTE_ID);
			String type = MapperUtils.getAttributeValue(formulaElement, ParseConstant.ATTRIBUTE_TYPE);
			FormulaInfo formulaInfo = new FormulaInfo(type);
			formulaInfoMap.put(id, formulaInfo);
			
			// Each formula element needs a parameters child, because getChildren on a null element
			// throws NullPointerException.
			OMElement parametersElement = MapperUtils.getChild(formulaElement, ParseConstant.LABEL_FORMULAS_PARAMETERS);
			OMElement[] parameterElements = MapperUtils.getChildren(parametersElement, ParseConstant.LABEL_FORMULAS_PARAMETER);
			for(OMElement parameterElement : parameterElements) {
				// Only a value equal to true, ignoring case, marks a path parameter. Anything
				// else, including a missing attribute, makes value a formula id.
				String paraType = MapperUtils.getAttributeValue(parameterElement, ParseConstant.ATTRIBUTE_ISBASE);				
				String value = MapperUtils.getAttributeValue(parameterElement, ParseConstant.ATTRIBUTE_VALUE);
				formulaInfo.addParameter(paraType, value);
			}			
		}
		return generateFormulaMap(formulaInfoMap);
	}
	
	/**
	 * The source element's type attribute picks the mapper, and the child element whose name
	 * equals that type holds the value attribute; for example, type constant has a constant child.
	 * A type matching none of the three names adds no link.
	 */
	private void parseMappings(OMElement mappingsElement, XmlMapper mapper, Map<String, Formula> formulaMap) {
		OMElement[] mappingElements = MapperUtils.getChildren(mappingsElement, ParseConstant.LABEL_MAPPING);
		for(OMElement mappingElement : mappingElements) {
			String target = MapperUtils.getAttributeValue(mappingElement, ParseConstant.ATTRIBUTE_TARGET);
			OMElement sourceElement = MapperUtils.getChild(mappingElement,ParseConstant.LABEL_MAPPING_SOURCE);
			String type = MapperUtils.getAttributeValue(sourceElement, ParseConstant.ATTRIBUTE_TYPE);
			
			if(type.equals(ParseConstant.MAPPER_TYPE_CONSTANT)) {
				OMElement constantElement = MapperUtils.getChild(sourceElement,ParseConstant.MAPPER_TYPE_CONSTANT);
				String value = MapperUtils.getAttributeValue(constantElement, ParseConstant.ATTRIBUTE_VALUE);
				ConstantMapper constantMapper = new ConstantMapper(value);
				mapper.insertLink(constantMapper, target);
			}else if(type.equals(ParseConstant.MAPPER_TYPE_DIRECT)) {
				OMElement directElement = MapperUtils.getChild(sourceElement,ParseConstant.MAPPER_TYPE_DIRECT);
				String path = MapperUtils.getAttributeValue(directElement, ParseConstant.ATTRIBUTE_VALUE);
				DirectMapper directMapper = new DirectMapper(path);
				mapper.insertLink(directMapper, target);
			}else if(type.equals(ParseConstant.MAPPER_TYPE_FORMULA)) {
				OMElement formulaElement = MapperUtils.getChild(sourceElement,ParseConstant.MAPPER_TYPE_FORMULA);
				String id = MapperUtils.getAttributeValue(formulaElement, ParseConstant.ATTRIBUTE_VALUE);
				// An id absent from formulaMap yields null, which is handed to FormulaMapper
				// unchanged.
				Formula formula = formulaMap.get(id);
				FormulaMapper formulaMapper = new FormulaMapper(formula);
				mapper.insertLink(formulaMapper, target);
			}
		}
	}
	
	/**
	 * Conditions are inserted after all links, in document order.
	 */
	private void parseConditions(OMElement conditionsElement, XmlMapper mapper) {
		OMElement[] conditionElements = MapperUtils.getChildren(conditionsElement, ParseConstant.LABEL_CONDITION);
		for(OMElement conditionElement : conditionElements) {
			String target = MapperUtils.getAttributeValue(conditionElement, ParseConstant.ATTRIBUTE_TARGET);
			String expression = MapperUtils.getAttributeValue(conditionElement, ParseConstant.ATTRIBUTE_EXPRESSION);
			mapper.insertCondition(target, expression);
		}
	}
	
	/**
	 * Each extendInfo name and value pair is registered in document order.
	 */
	private void parseExtends(OMElement extendsElement, XmlMapper mapper) {
		OMElement[] extendInfoElements = MapperUtils.getChildren(extendsElement, ParseConstant.LABEL_EXTENDINFO);
		for(OMElement extendInfoElement : extendInfoElements) {
			String name = MapperUtils.getAttributeValue(extendInfoElement, ParseConstant.ATTRIBUTE_NAME);
			String value = MapperUtils.getAttributeValue(extendInfoElement, ParseConstant.ATTRIBUTE_VALUE);
			mapper.registerCustomJava(name, value);
		}
	}
	
	/**
	 * Iterates in HashMap order, which is unspecified, so isParsed skips ids that were already
	 * built as nested parameters. Example: A has a parameter with isBase false and value B, and B
	 * is Base. If A comes first, generateFormula builds B, stores it and marks it parsed, so B's
	 * own entry is skipped later. A formula used by several parents is rebuilt for each, and the
	 * last build stays in the map.
	 */
	private Map<String, Formula> generateFormulaMap(Map<String, FormulaInfo> formulaInfoMap) {
		Map<String, Formula> formulaMap = new HashMap<String, Formula>();
		
		Iterator<Map.Entry<String, FormulaInfo>> iterator = formulaInfoMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, FormulaInfo> entry = iterator.next();
			FormulaInfo info = entry.getValue();
			if(info.isParsed) continue;
			
			Formula formula = generateFormula(formulaInfoMap, formulaMap, info);
			formulaMap.put(entry.getKey(), formula);
			info.isParsed = true;
		}
		
		return formulaMap;
	}
	
	private Formula generateFormula(Map<String, FormulaInfo> formulaInfoMap, Map<String, Formula> formulaMap, FormulaInfo info) {
		Formula formula;
		// A Base formula uses only its first parameter value, as a path. With no parameters,
		// get(0) throws IndexOutOfBoundsException.
		if(info.type.equals(FormulaFactory.FormulaType.Base)) {
			return new BaseFormula(info.parameterValue.get(0));
		}else {			
			List<Formula> parameters = new ArrayList<Formula>(info.parameterIsBase.size());		
			for(int index = 0; index < info.parameterIsBase.size(); index ++) {
				// Both parallel lists are read at the same index, so the order of parameters in
				// the file becomes the argument order passed to FormulaFactory.factory.
				if(info.parameterIsBase.get(index).equals(true)) {
					BaseFormula paraformula = new BaseFormula(info.parameterValue.get(index));
					parameters.add(paraformula);
				}else {
					// Nested ids are resolved recursively with no visited check, so references
					// must not form a cycle. An undefined id gives null, which causes a
					// NullPointerException in the recursive call.
					FormulaInfo paraFormulaInfo = formulaInfoMap.get(info.parameterValue.get(index));
					Formula paraformula = generateFormula(formulaInfoMap, formulaMap, paraFormulaInfo);
					parameters.add(paraformula);
					formulaMap.put(info.parameterValue.get(index), paraformula);
					paraFormulaInfo.isParsed = true;
				}
			}
			formula = FormulaFactory.factory(info.type, parameters);
		}
		
		return formula;
	}
	
	/**
	 * Holds the raw definition of one formula before resolution. parameterIsBase and
	 * parameterValue grow together in addParameter, so entry i of one belongs to entry i of the
	 * other. isParsed is set once a Formula has been stored for this id.
	 */
	private class FormulaInfo {
		FormulaFactory.FormulaType type;
		List<Boolean> parameterIsBase;
		List<String> parameterValue;
		boolean isParsed;
		
		public FormulaInfo(String type) {
			// valueOf needs the exact constant name: an unknown name throws
			// IllegalArgumentException, and a missing type attribute throws NullPointerException.
			this.type = FormulaFactory.FormulaType.valueOf(type);
			parameterIsBase = new LinkedList<Boolean>();
			parameterValue = new LinkedList<String>();
			isParsed = false;
		}
		
		public void addParameter(String type, String value) {
			parameterIsBase.add(Boolean.parseBoolean(type));
			parameterValue.add(value);
		}
	}
}
