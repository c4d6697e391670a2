/*
 * Keeps the list of breakpoints and tells registered listeners when the list changes. add, remove
 * and clear each fire a "breakpoints" property change with null as the old value and this object
 * as the new value; because those two values differ, every such call reaches listeners, which then
 * re-read the whole list. initBreakpoints and skipBreakpoints change the list or its flags without
 * firing. containBreakpoint decides whether a given processor id should stop.
 */
package com.zalroren.debug.info;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

public class Breakpoints {

    public static final String PROPERTY_BREAKPOINT = "breakpoints";

    private ArrayList<Breakpoint> _breakpoints;

    private PropertyChangeSupport _propertyChangeSupport;

    public Breakpoints() {
        _breakpoints = new ArrayList<Breakpoint>();
        _propertyChangeSupport = new PropertyChangeSupport(this);
    }

    public int breakpointsCount() {
        return _breakpoints.size();
    }
    
    public void skipBreakpoints(boolean isSkip) {
    	for (Breakpoint breakpoint : _breakpoints) {
    		breakpoint.skipBreakpoint(isSkip);
    	}
    }
    
    /**
     * The live list is returned, so a caller that edits it directly bypasses the change events.
     */
    public ArrayList<Breakpoint> getBreakpoints() {
    	return _breakpoints;
    }
    
    /**
     * Appends to the current entries rather than replacing them, and fires no event.
     */
    public void initBreakpoints(ArrayList<Breakpoint> breakpoints) {
    	_breakpoints.addAll(breakpoints);
    }
    
    public void add(Breakpoint breakpoint) {
        _breakpoints.add(breakpoint);
        _propertyChangeSupport.firePropertyChange(PROPERTY_BREAKPOINT, null, this);
    }

    public void remove(Breakpoint breakpoint) {
    	
        _breakpoints.remove(breakpoint);
        _propertyChangeSupport.firePropertyChange(PROPERTY_BREAKPOINT, null, this);
    }

    public void clear() {
        _breakpoints.clear();
        _propertyChangeSupport.firePropertyChange(PROPERTY_BREAKPOINT, null, this);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Returns true at the first breakpoint that is enabled, not skipped and whose id equals
     * processId. A disabled or skipped breakpoint for the same id is passed over, and an empty
     * list gives false.
     */
    public boolean containBreakpoint(String processId) {

    	for (Breakpoint breakpoint : _breakpoints) {
    		if (breakpoint.isEnable() && !breakpoint.isSkiped() && breakpoint.getBreakProcessorId().equals(processId))
    			return true;
    	}
        return false;
    }
}
