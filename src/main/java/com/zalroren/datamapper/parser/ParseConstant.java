/*
 * Names of the elements and attributes read from a mapping file. Lookups compare local names
 * exactly, so case matters, as with the attribute Id.
 */
package com.zalroren.datamapper.parser;

public class ParseConstant {
	//Mapper根节点
	public static final String LABEL_MAPPER = "RES_MAPPER";
	
	//Mapper配置名
	public static final String LABEL_CONFIG = "SchemaConfig";
	/**
	 * The same string also serves as ATTRIBUTE_TARGET on mapping and condition elements.
	 */
	public static final String LABEL_CONFIG_TARGET = "target";
	//xsd文件的名字
	public static final String ATTRIBUTE_TARGET_XSDFILE = "xsdFile";
	//指定的相对于xsd文件的根节点名(不一定是真正的根节点)
	public static final String ATTRIBUTE_TARGET_ROOTNAME = "rootName";
	
	public static final String LABEL_CONFIG_SOURCES = "sources";
	public static final String LABEL_CONFIG_SOURCE = "sourceFile";
	/**
	 * Same name as the target's schema attribute, read from each sourceFile element.
	 */
	public static final String ATTRIBUTE_SOURCE_XSDFILE = "xsdFile";
	
	//Mapper公式名
	public static final String LABEL_FORMULAS = "Formulas";
	public static final String LABEL_FORMULA = "formula";
	public static final String ATTRIBUTE_ID = "Id";
	public static final String ATTRIBUTE_TYPE = "type";
		//isBase为true说明该参数为BaseFormula，value即为Path，可以直接生成参数
	public static final String ATTRIBUTE_ISBASE = "isBase";
	public static final String LABEL_FORMULAS_PARAMETERS = "parameters";
	public static final String LABEL_FORMULAS_PARAMETER = "parameter";
	//当参数为BaseFormula时，value即为Path，如果为其他Formula时，value为Formula的ID
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_VALUE = "value";
	
	//Mapper映射录
	public static final String LABEL_MAPPINGS = "Mappings";
	public static final String LABEL_MAPPING = "mapping";
	public static final String LABEL_MAPPING_SOURCE = "source";
	public static final String ATTRIBUTE_TARGET = "target";

	//Mapper约束条件名
	public static final String LABEL_CONDITIONS = "Conditions";
	public static final String LABEL_CONDITION = "condition";
	public static final String ATTRIBUTE_EXPRESSION = "expression";
	
	/**
	 * These three strings are both the values of the source element's type attribute and the names
	 * of the child element that holds the value.
	 */
	public static final String MAPPER_TYPE_CONSTANT = "constant";
	public static final String MAPPER_TYPE_DIRECT = "direct";
	public static final String MAPPER_TYPE_FORMULA = "formula";
	
	public static final String LABEL_EXTENDS = "Extends";
	public static final String LABEL_EXTENDINFO = "extendInfo";
	
}
