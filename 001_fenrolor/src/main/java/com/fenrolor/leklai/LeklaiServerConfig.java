/*
 * Holds the server-side gameplay settings, reads and writes them in a JSON5 file through YACL, and
 * exposes them to Plateau's config sync. Each setting is a public field whose initializer is its
 * default until HANDLER.load fills it from the file, and getInstance reads the handler's current
 * instance.
 */
package com.fenrolor.leklai;

import com.fenrolor.plateau.common.v1.config.RequireSync;
import com.fenrolor.plateau.common.v1.config.SyncConfigEntrypoint;
import com.fenrolor.plateau.common.v1.network.ConfigSyncRegistry;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.SerialEntry;
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder;

import net.fabricmc.loader.api.FabricLoader;

public final class LeklaiServerConfig implements SyncConfigEntrypoint {
    /**
     * The file is leklai_server.json5 in Fabric's config directory, with JSON5 syntax enabled so
     * the file may hold comments.
     */
    public static final ConfigClassHandler<LeklaiServerConfig> HANDLER = ConfigClassHandler
            .createBuilder(LeklaiServerConfig.class)
            .id(Leklai.id("config"))

            .serializer(config -> GsonConfigSerializerBuilder.create(config)
                    .setPath(FabricLoader.getInstance().getConfigDir().resolve("leklai_server.json5"))
                    .setJson5(true)
                    .build())
            .build();
    /**
     * SerialEntry stores the field in the file, and RequireSync marks it for the sync registered
     * below.
     */
    @SerialEntry
    @RequireSync public int maxLevel = 99;
    @SerialEntry
    @RequireSync public int startStatpoints = 48;
    @SerialEntry
    @RequireSync public int maxPartySize = 4;
    @SerialEntry
    @RequireSync public int maxStatValue = 99;
    @SerialEntry
    @RequireSync public float eventBaseExperienceBonus = 0.0F;
    @SerialEntry
    @RequireSync public float eventJobExperienceBonus = 0.0F;
    @SerialEntry
    @RequireSync public float nightBaseExperienceBonus = 0.5F;
    @SerialEntry
    @RequireSync public boolean unlearnskill = true;
    @SerialEntry
    @RequireSync public boolean allowVanillaFoodHealing = false;
    @SerialEntry
    @RequireSync public boolean rebalanceEnviromentDamage = true;
    @SerialEntry
    @RequireSync public boolean allowCollide = true;
    @SerialEntry
    @RequireSync public boolean disableVanillaShield = true;
    @SerialEntry
    @RequireSync public boolean enableDeathPenalty = true;
    /** Fraction of experience lost when a player dies (10% by default). **/
    @SerialEntry
    @RequireSync public float deathPenaltyPercentage = 0.1F;

    /**
     * Goes through HANDLER on each call, so it returns whatever instance the handler holds at that
     * moment.
     */
    public static LeklaiServerConfig getInstance() {
        return HANDLER.instance();
    }

    @Override
    public void registerSyncConfigs() {
        // Passes a method reference rather than a value, so each sync reads the instance that is
        // current at that time.
        ConfigSyncRegistry.register(Leklai.MODID, LeklaiServerConfig::getInstance, LeklaiServerConfig.class);
    }
}
