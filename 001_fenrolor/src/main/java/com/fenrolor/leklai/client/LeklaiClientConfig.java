package com.fenrolor.leklai.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.animation.SitAnimationStyles;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.SerialEntry;
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder;

import java.awt.Color;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-side preferences (HUD, damage indicators, toasts, rendering, controls, debug), kept in
 * {@code config/leklai_client.json5}. Loaded in {@link LeklaiClient#onInitializeClient()}, edited and
 * saved by {@link LeklaiConfigScreen}.
 */
public final class LeklaiClientConfig {
    public static final ConfigClassHandler<LeklaiClientConfig> HANDLER = ConfigClassHandler
            .createBuilder(LeklaiClientConfig.class)
            .id(Leklai.id("client_config"))

            .serializer(config -> GsonConfigSerializerBuilder.create(config)
                    .setPath(FabricLoader.getInstance().getConfigDir().resolve("leklai_client.json5"))
                    .setJson5(true)
                    .build())
            .build();

    // ── HUD ──────────────────────────────────────────────────────────────────
    /** Scale of the level progress bar (0.5 = 50%). **/
    @SerialEntry
    public float lvbarscale = 0.5F;
    /** Seconds before UI elements auto-hide. **/
    @SerialEntry
    public float autohideDuration = 15.0F;
    @SerialEntry
    public float partyHudScale = 1.0F;
    @SerialEntry
    public boolean fixHeartScreen = true;
    @SerialEntry
    public boolean showResourceBar = true;

    // ── Damage indicators ────────────────────────────────────────────────────
    @SerialEntry
    public boolean damageCritIndicator = true;
    @SerialEntry
    public boolean missingIndicator = true;
    @SerialEntry
    public boolean damageIndicator = true;
    @SerialEntry
    public boolean damageNumberIndicator = true;
    /**
     * Color(int) reads 0xFFD700 as RGB only and sets alpha to 255, so the default colour is
     * opaque.
     */
    @SerialEntry
    public Color critDamageColor = new Color(0xFFD700);

    // ── Toasts ───────────────────────────────────────────────────────────────
    @SerialEntry
    public boolean enableToastNotifications = true;
    @SerialEntry
    public boolean toastPositionLeft = false;
    /** Distance of the first toast from the top of the screen. **/
    @SerialEntry
    public int toastYOffset = 20;
    /** Horizontal distance of the toasts from the screen edge. **/
    @SerialEntry
    public int toastMargin = 0;
    @SerialEntry
    public float toastScale = 0.5F;

    // ── Rendering ────────────────────────────────────────────────────────────
    /** Reach of post-processing effects (lights, distortion); the renderers take it times 16. **/
    @SerialEntry
    public int postProcessRange = 16;
    @SerialEntry
    public boolean showHeadFeature = true;
    @SerialEntry
    public int maxLights = 128;
    @SerialEntry
    public boolean showClassWeaponBack = true;
    /** Seconds without activity before the back weapon dissolves out. **/
    @SerialEntry
    public float dissolveIdleTimeout = 10.0F;
    /** Seconds the weapon dissolve animation lasts. **/
    @SerialEntry
    public float dissolveAnimDuration = 0.75F;

    // ── Controls ─────────────────────────────────────────────────────────────
    @SerialEntry
    public boolean swapSprintNSneak = false;
    /** Sit animation style the server is told to play for this player. **/
    @SerialEntry
    public String sitAnimationstyles = SitAnimationStyles.defaultId();

    // ── Debug ────────────────────────────────────────────────────────────────
    @SerialEntry
    public boolean skillVisualDebug = false;
    /**
     * Read by CCDebugRenderer at the start of every frame, so switching it takes effect on the
     * next frame.
     */
    @SerialEntry
    public boolean ccVisualDebug = false;
    @SerialEntry
    public boolean skillPhaseDebugHud = false;

    /**
     * Callers fetch this on each use instead of keeping a copy, so they see the values the handler
     * holds now.
     */
    public static LeklaiClientConfig getInstance() {
        return HANDLER.instance();
    }
}
