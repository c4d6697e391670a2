/*
 * Stores protocol properties as name/value pairs built from two parallel lists. Each value is
 * trimmed to the text after its first "=".
 */
package com.zalroren.debug.info;

import java.util.ArrayList;
import java.util.List;

public class DebugProtocolInfo {

	private ArrayList<ProtocolInfo> _properties;
	
	public DebugProtocolInfo() {
		_properties = new ArrayList<ProtocolInfo>();
	}
	
	/**
	 * Lists of different lengths are ignored and the old properties are kept. Otherwise the old
	 * set is replaced by pairing entries by index, so names ["a","b"] with values ["x","y"] become
	 * a=x and b=y.
	 */
	public void addProperties(List<String> propertyName, List<String> propertyValue) {
		
		if (propertyName.size() != propertyValue.size())
			return;
		
		_properties.clear();
		
		for (int num = 0; num < propertyName.size(); num++) {
			_properties.add(new ProtocolInfo(propertyName.get(num), propertyValue.get(num)));
		}
	}
	
	/**
	 * Returns a new array on each call, so changing the array does not alter the stored list.
	 */
	public ProtocolInfo[] getProperties() {
		return _properties.toArray(new ProtocolInfo[0]);
	}
	
	public class ProtocolInfo {
		
		protected String _propertyName;
		
		protected String _propertyValue;

		/**
		 * When the value holds "=", only the text after the first "=" is kept, so "key=v=1" is
		 * stored as "v=1"; a value without "=" is kept whole. propertyValue must not be null.
		 */
		public ProtocolInfo(String propertyName, String propertyValue) {
			_propertyName = propertyName;
			
			if (propertyValue.indexOf("=") != -1)
				_propertyValue = propertyValue.substring(propertyValue.indexOf("=") + 1);
			else
				_propertyValue = propertyValue;
		}
		
		public String getPropertyName() {
			return _propertyName;
		}

		public String getPropertyValue() {
			return _propertyValue;
		}
	}
}
