/*
 * Gathers the state of a debug session: the debugger state, a suspend flag, and details of the
 * current processor, message context and protocol properties. Listeners registered here hear just
 * two events: a state event when the state is set to FINISH, and a suspend event when
 * suspend(true) is called. Both pass null as the old value and this object as the new value, so
 * each qualifying call fires. clear resets the fields to their starting values without firing, and
 * replaces the three detail objects, so references taken earlier from the getters no longer track
 * this object.
 */
package com.zalroren.debug.info;

import com.zalroren.debug.DebugState;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class DebugInfo {

	public static final String PROPERTY_SUSPEND = "debugInfo_suspend";
	
	public static final String PROPERTY_DEBUGSTATE = "debugInfo_state";
	
    private DebugState _debuggerState;
    
    private boolean _isSuspend;
    
    private DebugProcessorInfo _processorInfo;
    
    private DebugMessageContextInfo _messageContextInfo;
    
    private DebugProtocolInfo _protocolInfo;
    
    private PropertyChangeSupport _propertyChangeSupport;

    public DebugInfo() {
    	
    	_debuggerState = DebugState.NORMAL;
    	_isSuspend = false;
        _processorInfo = new DebugProcessorInfo();
        _messageContextInfo = new DebugMessageContextInfo();
        _protocolInfo = new DebugProtocolInfo();
        
        _propertyChangeSupport = new PropertyChangeSupport(this);
    }

    public DebugState getDebuggerState() {
        return _debuggerState;
    }

    /**
     * Only a move to FINISH is announced; NORMAL or any other state is stored silently. state must
     * not be null, because equals is called on it.
     */
    public void setDebuggerState(DebugState state) {
    	
        _debuggerState = state;
        
        if (state.equals(DebugState.FINISH))
        {
        	_propertyChangeSupport.firePropertyChange(PROPERTY_DEBUGSTATE, null, this);
        }
    }

    public boolean isSuspend() {
        return _isSuspend;
    }
    
    /**
     * Passing false clears the flag but fires nothing, so listeners learn only of suspensions.
     */
    public void suspend(boolean isSuspend) {
    	
    	_isSuspend = isSuspend;

    	if (isSuspend)
    		_propertyChangeSupport.firePropertyChange(PROPERTY_SUSPEND, null, this);
    }

    public DebugProcessorInfo getProcessorInfo() {
    	return _processorInfo;
    }
    
    public DebugMessageContextInfo getMessageContextInfo() {
    	return _messageContextInfo;
    }
    
    public DebugProtocolInfo getProtocolInfo() {
    	return _protocolInfo;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }
	
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }
    
	/**
	 * Registered listeners survive clear, because the change support object is kept.
	 */
	public void clear() {
		
    	_debuggerState = DebugState.NORMAL;
    	_isSuspend = false;
        _processorInfo = new DebugProcessorInfo();
        _messageContextInfo = new DebugMessageContextInfo();
        _protocolInfo = new DebugProtocolInfo();
	}

	/**
	 * Writes the suspend flag and the state on their own lines, followed by the processor and
	 * message context text; protocol properties are not included.
	 */
	@Override
	public String toString() {
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("isSuspend="); stringBuffer.append(_isSuspend); stringBuffer.append("\n");
		stringBuffer.append("debugState="); stringBuffer.append(_debuggerState); stringBuffer.append("\n");
		stringBuffer.append(_processorInfo.toString());
		stringBuffer.append(_messageContextInfo.toString());
		
		return stringBuffer.toString();
	}
}
