/*
 * Declares the Cardinal Components API keys for the mod's entity data and, in
 * registerEntityComponentFactories, attaches a factory for each key to an entity class. The keys
 * are created when the class loads. Other code reaches components through these constants, while
 * the registration method decides which entities get each component and whether its data survives
 * a respawn. Each id passed to Leklai.id identifies its component, so it must stay stable.
 */
package com.fenrolor.leklai.common.init.cca;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.LivingEvasionTimerComponent;
import com.fenrolor.leklai.common.component.cca.LivingLevelComponent;
import com.fenrolor.leklai.common.component.cca.MobDamageTrackerComponent;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.cca.PlayerGrabComponent;
import com.fenrolor.leklai.common.component.cca.PlayerLifeskillComponent;
import com.fenrolor.leklai.common.component.cca.PlayerShieldScoreComponent;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerWeightComponent;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;
import org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy;

public final class LeklaiEntityComponents implements EntityComponentInitializer {
    /**
     * Each key pairs an id with its component class, and getOrCreate hands back the key already
     * made for that id rather than a second one.
     */
    public static final ComponentKey<LivingLevelComponent> LIVING_LEVEL =
            ComponentRegistry.getOrCreate(Leklai.id("living_level"), LivingLevelComponent.class);

    public static final ComponentKey<LivingEvasionTimerComponent> EVASION_TIMER =
            ComponentRegistry.getOrCreate(Leklai.id("evasion_timer"), LivingEvasionTimerComponent.class);

    public static final ComponentKey<MobDamageTrackerComponent> DMG_TRACKER =
            ComponentRegistry.getOrCreate(Leklai.id("dmg_tracker"), MobDamageTrackerComponent.class);

    public static final ComponentKey<PlayerClassComponent> PLAYER_CLASS =
            ComponentRegistry.getOrCreate(Leklai.id("player_class"), PlayerClassComponent.class);

    public static final ComponentKey<PlayerStanceComponent> PLAYER_STANCE =
            ComponentRegistry.getOrCreate(Leklai.id("player_stance"), PlayerStanceComponent.class);

    public static final ComponentKey<PlayerWeightComponent> PLAYER_WEIGHT =
            ComponentRegistry.getOrCreate(Leklai.id("player_weight"), PlayerWeightComponent.class);

    public static final ComponentKey<PlayerShieldScoreComponent> PLAYER_SHIELD_SCORE =
            ComponentRegistry.getOrCreate(Leklai.id("player_shield_score"), PlayerShieldScoreComponent.class);


    public static final ComponentKey<PlayerCCResistanceComponent> CC_CONTROLLER =
            ComponentRegistry.getOrCreate(Leklai.id("cc_controller"), PlayerCCResistanceComponent.class);

    public static final ComponentKey<PlayerGrabComponent> GRAB =
            ComponentRegistry.getOrCreate(Leklai.id("grab"), PlayerGrabComponent.class);

    public static final ComponentKey<PlayerLifeskillComponent> PLAYER_LIFESKILL =
            ComponentRegistry.getOrCreate(Leklai.id("player_lifeskill"), PlayerLifeskillComponent.class);


    @Override
    public void registerEntityComponentFactories(EntityComponentFactoryRegistry registry) {
        // ALWAYS_COPY carries the level over on every respawn, including after death, instead of
        // rebuilding it from the factory.
        registry.beginRegistration(class_1309.class, LIVING_LEVEL)
                .respawnStrategy(RespawnCopyStrategy.ALWAYS_COPY)
                .end(LivingLevelComponent::new);

        // registerFor is given no respawn strategy here, so the evasion timer follows the
        // library's default copy behaviour rather than an explicit one.
        registry.registerFor(class_1309.class, EVASION_TIMER, LivingEvasionTimerComponent::new);


        registry.beginRegistration(class_1657.class, PLAYER_CLASS)
                .respawnStrategy(RespawnCopyStrategy.ALWAYS_COPY)
                .end(PlayerClassComponent::new);

        // This factory ignores the entity it is given, so each mob gets a fresh tracker from the
        // no-argument constructor. The other factories are constructor references that receive the
        // owning entity.
        registry.registerFor(class_1308.class, DMG_TRACKER, mob -> new MobDamageTrackerComponent());

        // Stance, weight and shield score use the registerForPlayers shortcut with the strategy
        // passed directly, and all three are kept across every respawn.
        registry.registerForPlayers(PLAYER_STANCE,
                PlayerStanceComponent::new, RespawnCopyStrategy.ALWAYS_COPY
        );

        registry.registerForPlayers(PLAYER_WEIGHT,
                PlayerWeightComponent::new, RespawnCopyStrategy.ALWAYS_COPY
        );

        registry.registerForPlayers(PLAYER_SHIELD_SCORE,
                PlayerShieldScoreComponent::new, RespawnCopyStrategy.ALWAYS_COPY
        );

        // LOSSLESS_ONLY copies the data only on lossless respawns, such as returning from the End.
        // After a death, crowd-control resistance and grab state are rebuilt fresh from the
        // factory.
        registry.beginRegistration(class_1657.class, CC_CONTROLLER)
                .respawnStrategy(RespawnCopyStrategy.LOSSLESS_ONLY)
                .end(PlayerCCResistanceComponent::new);

        registry.beginRegistration(class_1657.class, GRAB)
                .respawnStrategy(RespawnCopyStrategy.LOSSLESS_ONLY)
                .end(PlayerGrabComponent::new);

        // Life skill data is copied on every respawn, like level and class.
        registry.beginRegistration(class_1657.class, PLAYER_LIFESKILL)
                .respawnStrategy(RespawnCopyStrategy.ALWAYS_COPY)
                .end(PlayerLifeskillComponent::new);
    }
}
