package com.zalroren.esb.engine.globalconfiguration.configurations;

/**
 * Kinds of connector held by the global configurations.
 */
public enum ConfigurationType {
    /**
     * The constant's name is the first part of each settings key, so renaming it renames the keys.
     */
    DBConnector
}
