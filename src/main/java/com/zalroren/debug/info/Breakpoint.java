/*
 * Holds one breakpoint keyed by a processor id and name, with two separate flags: enabled and
 * skipped. Breakpoints.containBreakpoint treats a breakpoint as a hit only when it is enabled and
 * not skipped.
 */
package com.zalroren.debug.info;

public class Breakpoint { 
	
	private String _processorId;

	private String _processorName;
	
    private boolean _isEnable;

    private boolean _isSkip;

    public Breakpoint(String processId, String processorName) {
    	
        _processorId = processId;
        _processorName = processorName;
        
        // A new breakpoint starts enabled and not skipped, so it takes effect as soon as it is
        // added.
        _isEnable = true;
        _isSkip = false;
    }

    public String getBreakProcessorId() {
        return _processorId;
    }
    
    public String getBreakProcessorName() {
        return _processorName;
    }
    
    public void enableBreakpoint() {
        _isEnable = true;
    }

    public void disableBreakpoint() {
    	_isEnable = false;
    }
    
    public void skipBreakpoint(boolean isSkip) {
        _isSkip = isSkip;
    }

    public void enableBreakpoint(boolean enable) {
        _isEnable = enable;
    }

    public boolean isEnable() {
        return _isEnable;
    }

    public boolean isSkiped() {
        return _isSkip;
    }
}
