package com.zalroren.datamapper.mapping;

import com.zalroren.datamapper.utils.MapperUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pairs a target node path with a condition that is rendered as an XPath expression relative to a
 * base path.
 */
public class Condition {
	
	/**
	 * One of the operators >= <= < > =, the two-character ones first; the first match becomes the
	 * operator.
	 */
	private final String SUB_PATTERN = ">=|<=|<|>|=";
	
	/**
	 * the target node path, output tree node is the target tree
	 */
	private String _targetPath;
	
	/**
	 * either a single node path, or a comparison such as node1<node2
	 */
	private String _conditionString;
	
	protected Condition(String path, String condition){
		_targetPath = path;
		_conditionString = condition;
	}
	
	public String getPath(){
		return _targetPath;
	}
	
	public String getCondition(String base){
		Pattern pattern = Pattern.compile(SUB_PATTERN);
		Matcher matcher = pattern.matcher(_conditionString);
		String op;
		String[] paths;
		StringBuilder builder = new StringBuilder();
		// A comparison is kept only when splitting on the operator leaves exactly two sides;
		// otherwise an empty string is returned.
		if(matcher.find()){
			op = matcher.group();
			paths = _conditionString.split(op);
			if(paths.length == 2){
				builder.append(MapperUtils.getRelatedPath(base, paths[0]));
				builder.append(op);
				builder.append(MapperUtils.getRelatedPath(base, paths[1]));
			}
		}else{
			builder.append(MapperUtils.getRelatedPath(base, _conditionString));
		}
		return builder.toString();
	}
}
