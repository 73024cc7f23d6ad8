// Stand-in for Leawind Third Person (an optional mod the mod reaches by reflection only): its entry point and config.
package com.github.leawind.thirdperson;

import com.github.leawind.thirdperson.config.AbstractConfig;

public final class ThirdPerson {
    public static final ConfigManager CONFIG_MANAGER = new ConfigManager();

    private ThirdPerson() {}

    public static AbstractConfig getConfig() {
        return CONFIG_MANAGER.config;
    }

    public static final class ConfigManager {
        private final AbstractConfig config = new AbstractConfig();

        // The stand-in keeps its config in memory only, so there is nothing to write.
        public void trySave() {}
    }
}
