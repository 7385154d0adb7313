// Stand-in for Plateau's SyncConfigEntrypoint (com.fenrolor.plateau.common.v1.config.SyncConfigEntrypoint): entrypoint that registers synced configs.
package com.fenrolor.plateau.common.v1.config;

public interface SyncConfigEntrypoint {
    /** Registers this mod's synced configs with {@code ConfigSyncRegistry}. */
    void registerSyncConfigs();
}
