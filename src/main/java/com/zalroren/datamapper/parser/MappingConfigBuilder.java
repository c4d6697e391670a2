/*
 * Collects mapping settings for one named file: source schema names accumulate in call order,
 * while each target schema or root call replaces the previous value.
 */
package com.zalroren.datamapper.parser;

import java.util.LinkedList;
import java.util.List;

public class MappingConfigBuilder {
	private String _fileName;
	private List<String> _sourceXsd;
	private String _targetXsd;
	private String _targetRoot;
	
	public MappingConfigBuilder(String fileName) {
		_fileName = fileName;
		_sourceXsd = new LinkedList<String>();
	}
	
	public void loadSourceSchema(String xsdFile) {
		_sourceXsd.add(xsdFile);
	}
	
	public void loadTargetSchema(String xsdFile) {
		_targetXsd = xsdFile;
	}
	
	public void setTargetRoot(String root) {
		_targetRoot = root;
	}
}
