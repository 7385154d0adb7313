// Stand-in for Temporature's TemporatureServerConfig (com.fenrolor.temporature.config.TemporatureServerConfig): its server settings.
package com.fenrolor.temporature.config;

public final class TemporatureServerConfig {
    private static final TemporatureServerConfig INSTANCE = new TemporatureServerConfig();

    /** Highest world temperature that causes no strain. */
    public float maxHabitableTemp = 1.0f;
    /** Lowest world temperature that causes no strain. */
    public float minHabitableTemp = 0.2f;

    public static TemporatureServerConfig getInstance() {
        return INSTANCE;
    }
}
