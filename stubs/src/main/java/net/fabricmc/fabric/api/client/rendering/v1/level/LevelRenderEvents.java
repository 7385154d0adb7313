// Stand-in for Fabric API's LevelRenderEvents (net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents): hooks at the stages of level rendering.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    private LevelRenderEvents() {}

    public static final Event<CollectSubmits> COLLECT_SUBMITS = EventFactory.createArrayBacked(CollectSubmits.class, listeners -> context -> {
        for (CollectSubmits listener : listeners) listener.collectSubmits(context);
    });

    public static final Event<AfterSolidFeatures> AFTER_SOLID_FEATURES = EventFactory.createArrayBacked(AfterSolidFeatures.class, listeners -> context -> {
        for (AfterSolidFeatures listener : listeners) listener.afterSolidFeatures(context);
    });

    public static final Event<BeforeTranslucentTerrain> BEFORE_TRANSLUCENT_TERRAIN = EventFactory.createArrayBacked(BeforeTranslucentTerrain.class, listeners -> context -> {
        for (BeforeTranslucentTerrain listener : listeners) listener.beforeTranslucentTerrain(context);
    });

    public static final Event<AfterTranslucentTerrain> AFTER_TRANSLUCENT_TERRAIN = EventFactory.createArrayBacked(AfterTranslucentTerrain.class, listeners -> context -> {
        for (AfterTranslucentTerrain listener : listeners) listener.afterTranslucentTerrain(context);
    });

    public static final Event<AfterTranslucentFeatures> AFTER_TRANSLUCENT_FEATURES = EventFactory.createArrayBacked(AfterTranslucentFeatures.class, listeners -> context -> {
        for (AfterTranslucentFeatures listener : listeners) listener.afterTranslucentFeatures(context);
    });

    public static final Event<BeforeGizmos> BEFORE_GIZMOS = EventFactory.createArrayBacked(BeforeGizmos.class, listeners -> context -> {
        for (BeforeGizmos listener : listeners) listener.beforeGizmos(context);
    });

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface AfterSolidFeatures {
        void afterSolidFeatures(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface BeforeTranslucentTerrain {
        void beforeTranslucentTerrain(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface AfterTranslucentTerrain {
        void afterTranslucentTerrain(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface AfterTranslucentFeatures {
        void afterTranslucentFeatures(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface BeforeGizmos {
        void beforeGizmos(LevelRenderContext context);
    }
}
