/*
 * Lazily creates one process-wide engine. Its global configurations are loaded from a properties
 * resource on the classpath the first time engineInstance is called.
 */
package com.zalroren.esb.engine;

import com.zalroren.esb.engine.globalconfiguration.GlobalConfigurations;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The engine's single instance, holding its global configurations.
 */
public class EsbEngine {
    /**
     * The leading slash makes the lookup start at the classpath root instead of this class's
     * package.
     */
    private static final String SETTINGS_FILE = "/globalconfigurations.properties";

    private static EsbEngine _instance;

    private GlobalConfigurations _globalConfigurations;

    private EsbEngine(GlobalConfigurations globalConfigurations) {
        _globalConfigurations = globalConfigurations;
    }

    /**
     * Synchronized, so concurrent first calls load the settings only once. A read failure is
     * rethrown unchecked and leaves _instance null, so a later call tries again.
     */
    public static synchronized EsbEngine engineInstance() {
        if (_instance == null) {
            Properties settings = new Properties();
            try (InputStream is = EsbEngine.class.getResourceAsStream(SETTINGS_FILE)) {
                settings.load(is);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            _instance = new EsbEngine(new GlobalConfigurations(settings));
        }
        return _instance;
    }

    public GlobalConfigurations getGlobalConfigurations() {
        return _globalConfigurations;
    }
}
