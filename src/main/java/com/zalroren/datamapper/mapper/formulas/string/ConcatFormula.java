/*
 * Builds the text of an XPath concat call by rendering every nested formula against the same base
 * path and joining the results with commas inside "concat(" and ")".
 */
package com.zalroren.datamapper.mapper.formulas.string;

import com.zalroren.datamapper.mapper.formulas.Formula;

public class ConcatFormula implements Formula {

	//xpath function
	private static final String XSLT_FN_CONCAT = "concat";
	
	private Formula[] _concatStrings;
	
	public ConcatFormula(Formula... strings){
		_concatStrings = strings;
	}
	
	public String perform(String base) {
		StringBuilder formulaString = new StringBuilder();
		Formula field;
		formulaString.append(XSLT_FN_CONCAT);
		formulaString.append("(");
		for(int index=0; index<_concatStrings.length; index++){
			field = _concatStrings[index];
			formulaString.append(field.perform(base));
			// Only the last argument gets no trailing comma, so two formulas rendering a and b
			// give concat(a,b); an empty array gives concat().
			if(index != _concatStrings.length - 1){
				formulaString.append(",");
			}
		}
		formulaString.append(")");
		return formulaString.toString();
	}
}
