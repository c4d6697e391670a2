/*
 * Builds the text of an XPath substring call from a string formula, a start formula and an
 * optional third formula. Each argument is rendered against the same base path, in that order, and
 * joined with commas.
 */
package com.zalroren.datamapper.mapper.formulas.string;

import com.zalroren.datamapper.mapper.formulas.Formula;

public class SubStringFormula implements Formula {
	
	//xpath function
	private static final String XSLT_FN_SUBSTRING = "substring";
	
	private Formula _stringPath;
	private Formula _startIndex;
	/**
	 * Stays null when the two-argument constructor is used, which drops the third argument from
	 * the output.
	 */
	private Formula _endIndex;
	
	public SubStringFormula(Formula string, Formula startIndex){
		_stringPath = string;
		_startIndex = startIndex;
	}
	
	public SubStringFormula(Formula string, Formula startIndex, Formula endIndex){
		// The shorter constructor sets the first two fields, so only the third needs setting here.
		this(string, startIndex);
		_endIndex = endIndex;
	}

	public String perform(String base) {
		StringBuilder formulaString = new StringBuilder();
		formulaString.append(XSLT_FN_SUBSTRING);
		formulaString.append("(");
		formulaString.append(_stringPath.perform(base));
		formulaString.append(",");
		formulaString.append(_startIndex.perform(base));
		// With no third formula the result is substring(s,i); with one it is substring(s,i,n).
		if(_endIndex != null){
			formulaString.append(",");
			formulaString.append(_endIndex.perform(base));
		}
		formulaString.append(")");
		return formulaString.toString();
	}

}
