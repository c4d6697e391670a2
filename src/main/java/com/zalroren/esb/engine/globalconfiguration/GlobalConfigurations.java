package com.zalroren.esb.engine.globalconfiguration;

import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.engine.globalconfiguration.configurations.DBConnector;

import java.util.Properties;

/**
 * Connectors by name, read from the settings file globalconfigurations.properties on the
 * classpath. A database connector NAME is set by the keys DBConnector.NAME.jdbcDriver, .url,
 * .userName and .password.
 */
public class GlobalConfigurations {
    private Properties _settings;

    public GlobalConfigurations(Properties settings) {
        _settings = settings;
    }

    /**
     * Returns null for a connector the settings do not name.
     */
    public Object refConnector(String name, ConfigurationType type) {
        // For a DBConnector named DBTest the prefix is "DBConnector.DBTest.", giving keys such as
        // DBConnector.DBTest.url.
        String key = type.name() + "." + name + ".";
        // Only the url decides whether the connector exists; the other keys may be absent and come
        // back null.
        if (_settings.getProperty(key + "url") == null) {
            return null;
        }
        // Every type yields a DBConnector, the only kind ConfigurationType has.
        DBConnector connector = new DBConnector();
        connector._jdbcDriver = _settings.getProperty(key + "jdbcDriver");
        connector._url = _settings.getProperty(key + "url");
        connector._userName = _settings.getProperty(key + "userName");
        connector._password = _settings.getProperty(key + "password");
        return connector;
    }
}
