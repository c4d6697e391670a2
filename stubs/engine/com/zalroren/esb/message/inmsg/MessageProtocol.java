/*
 * Stand-in for the engine's message protocol (the engine is not here): its protocol properties are
 * a map, which the debugger reads through keySet() and get(Object).
 */
package com.zalroren.esb.message.inmsg;

import java.util.LinkedHashMap;
import java.util.Map;

public class MessageProtocol {
    private final Map<String, String> _properties = new LinkedHashMap<String, String>();

    public MessageProtocol(Map<String, String> properties) {
        _properties.putAll(properties);
    }

    public Map<String, String> getProtocolProperties() {
        return _properties;
    }
}
