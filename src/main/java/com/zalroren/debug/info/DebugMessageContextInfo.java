/*
 * Holds the id and payload of the message being debugged. The payload text and type live in an
 * inner DebugMessagePayload that is created together with the context. This class's setters write
 * that object's fields directly, so a payload obtained earlier from getMessagePayload sees every
 * later change. The message id stays null until setMessageId is called.
 */
package com.zalroren.debug.info;

public class DebugMessageContextInfo {

	private String _messageId;
	
	private DebugMessagePayload _payload;

	public DebugMessageContextInfo() {
		_payload = new DebugMessagePayload();
	}
	
	public String getMessageId() {
		return _messageId;
	}
	
	public DebugMessagePayload getMessagePayload() {
		return _payload;
	}
	
	public String getPayloadString() {
		return _payload._payloadString;
	}
	
	public String getPayloadType() {
		return _payload._payloadType;
	}

	public void setMessageId(String messageId) {
		_messageId = messageId;
	}

	public void setPayloadString(String payloadString) {
		_payload._payloadString = payloadString;
	}

	public void setPayloadType(String payloadType) {
		_payload._payloadType = payloadType;
	}

	/**
	 * It has no setters of its own; the enclosing context's setPayloadString and setPayloadType
	 * fill its fields.
	 */
	public class DebugMessagePayload {
		
		protected String _payloadString;
		
		protected String _payloadType;

		public String getPayload() {
			return _payloadString;
		}
		
		public String getPayloadType() {
			return _payloadType;
		}

		/**
		 * Returns the raw payload text, which is null until setPayloadString is called.
		 */
		@Override
		public String toString() {
			return _payloadString;
		}
	}
	
	/**
	 * Builds three lines: id, payload text and payload type. Null fields print as "null", and
	 * unlike the processor text the result has no trailing newline.
	 */
	@Override
	public String toString() {
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("Id="); stringBuffer.append(_messageId); stringBuffer.append("\n");
		stringBuffer.append("Payload="); stringBuffer.append(_payload._payloadString); stringBuffer.append("\n");
		stringBuffer.append("PayloadType="); stringBuffer.append(_payload._payloadType);
		
		return stringBuffer.toString();
	}
}
