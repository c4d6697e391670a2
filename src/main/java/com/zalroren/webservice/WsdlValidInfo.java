/*
 * Holds the result of a WSDL validity check: an error flag plus an error code and message.
 * toString gives "OK" when the flag is false, and otherwise code:info, even if code or info was
 * never set.
 */
package com.zalroren.webservice;

/**
 * WSDL合法性验证信息
 */
public class WsdlValidInfo {
	
	//标志是否有错误
	private boolean _error = false;
	
	//错误代码
	private String _errorCode = null;
	
	//错误信息
	private String _errorInfo = null;
	
	public void withError(boolean error) {
		_error = error;
	}
	
	public void setErrorCode(String errorCode) {
		_errorCode = errorCode;
	}
	
	public void setErrorInfo(String errorInfo) {
		_errorInfo = errorInfo;
	}
	
	public boolean hasError() {
		return _error;
	}
	
	public String errorCode() {
		return _errorCode;
	}
	
	public String errorInfo() {
		return _errorInfo;
	}
	
	@Override
	public String toString() {
		if(_error == false) {
			return "OK";
		}
		
		return _errorCode + ":" + _errorInfo;
	}
}
