/*
 * Pairs a source mapper with a target path in the target model; two links are equal when both
 * parts are equal.
 */
package com.zalroren.datamapper.mapping;

import com.zalroren.datamapper.mapper.Mapper;

public class Link {
	
	/**
	 * can be xpath or static value
	 */
	private Mapper _source;
	
	/**
	 * in target model, link end
	 */
	private String _target;
	
	public Link(Mapper source, String target){
		_source = source;
		_target = target;
	}
	
	public Mapper getSource(){
		return _source;
	}
	
	public String getTarget(){
		return _target;
	}
	
	@Override
	public boolean equals(Object mapper) {
		if(mapper == this){
			return true;
		}
		if(mapper instanceof Link){
			Link xpathMapper = (Link)mapper;
			// Sources are compared with the Mapper's own equals, and targets as plain strings.
			if(!xpathMapper.getSource().equals(_source)){
				return false;
			}
			if(!xpathMapper.getTarget().equals(_target)){
				return false;
			}
			return true;
		}
		return false;
	}
}
