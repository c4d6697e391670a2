/*
 * Stand-in for the engine's message protocol (the engine is not here): its protocol properties
 * answer keySet() and get(String), as the debugger calls them.
 */
package com.zalroren.esb.message.inmsg;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MessageProtocol {
    private final ProtocolProperties _properties = new ProtocolProperties();

    public MessageProtocol(Map<String, String> properties) {
        _properties._values.putAll(properties);
    }

    public ProtocolProperties getProtocolProperties() {
        return _properties;
    }

    public static class ProtocolProperties {
        private final Map<String, String> _values = new LinkedHashMap<String, String>();

        public Set<String> keySet() {
            return _values.keySet();
        }

        public String get(String key) {
            return _values.get(key);
        }
    }
}
