/*
 * Holds the four connection settings of one database connector. GlobalConfigurations fills the
 * public fields directly, and callers read them through the getters.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

/**
 * A database connector of the engine's global configurations.
 */
public class DBConnector {
    public String _jdbcDriver;
    public String _url;
    public String _userName;
    public String _password;

    public String getJdbcDriver() {
        return _jdbcDriver;
    }

    public String getUrl() {
        return _url;
    }

    public String getUserName() {
        return _userName;
    }

    public String getPassword() {
        return _password;
    }
}
