/*
 * Plain holder for the id, name and type of the processor the debugger is on. All three fields
 * start null and are set one by one.
 */
package com.zalroren.debug.info;

public class DebugProcessorInfo {

	private String _processorId;
	
	private String _processorName;
	
	private String _processorType;

	public String getProcessorId() {
		return _processorId;
	}

	public void setProcessorId(String _processorId) {
		this._processorId = _processorId;
	}

	public String getProcessorName() {
		return _processorName;
	}

	public void setProcessorName(String _processorName) {
		this._processorName = _processorName;
	}

	public String getProcessorType() {
		return _processorType;
	}

	public void setProcessorType(String _processorType) {
		this._processorType = _processorType;
	}
	
	/**
	 * Writes one "key=value" line per field, each ending in a newline, with unset fields shown as
	 * "null". DebugInfo.toString appends this text directly after its own lines.
	 */
	@Override
	public String toString() {
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("Id="); stringBuffer.append(getProcessorId()); stringBuffer.append("\n");
		stringBuffer.append("Name="); stringBuffer.append(getProcessorName()); stringBuffer.append("\n");
		stringBuffer.append("Type="); stringBuffer.append(getProcessorType()); stringBuffer.append("\n");
        
		return stringBuffer.toString();
	}
}
