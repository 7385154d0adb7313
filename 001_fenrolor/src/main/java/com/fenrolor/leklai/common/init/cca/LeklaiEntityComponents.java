/*
 * Declares the Cardinal Components keys for the mod's entity data and attaches a factory for each
 * to living entities, mobs or players. The keys are static fields, so event classes can look
 * components up through them. registerEntityComponentFactories decides which entities carry each
 * component and whether it is copied to the new player object on respawn. The strategy matters:
 * ALWAYS_COPY data such as living stats survives death and must be reset by respawn handlers.
 */
package com.fenrolor.leklai.common.init.cca;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.LivingEvasionTimerComponent;
import com.fenrolor.leklai.common.component.cca.LivingLevelComponent;
import com.fenrolor.leklai.common.component.cca.LivingStatComponent;
import com.fenrolor.leklai.common.component.cca.MobDamageTrackerComponent;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassWeaponComponent;
import com.fenrolor.leklai.common.component.cca.PlayerLifeskillComponent;
import com.fenrolor.leklai.common.component.cca.PlayerShieldScoreComponent;
import com.fenrolor.leklai.common.component.cca.PlayerSitComponent;
import com.fenrolor.leklai.common.component.cca.PlayerSkillComponent;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerWeightComponent;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;
import org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy;

public final class LeklaiEntityComponents implements EntityComponentInitializer {
    /**
     * getOrCreate returns the same key for the same id. Components are later read with get, which
     * fails for entities lacking the component, or with getNullable.
     */
    public static final ComponentKey<LivingLevelComponent> LIVING_LEVEL = ComponentRegistry.getOrCreate(Leklai.id("living_level"), LivingLevelComponent.class);
    public static final ComponentKey<LivingStatComponent> LIVING_STAT = ComponentRegistry.getOrCreate(Leklai.id("living_stat"), LivingStatComponent.class);
    /**
     * Evasion timers attach to every living entity and are registered with registerFor, without an
     * explicit respawn strategy.
     */
    public static final ComponentKey<LivingEvasionTimerComponent> EVASION_TIMER = ComponentRegistry.getOrCreate(Leklai.id("evasion_timer"), LivingEvasionTimerComponent.class);
    /**
     * This is registered only for Mob below, so lookups on players or other living entities find
     * nothing. That is why callers use getNullable.
     */
    public static final ComponentKey<MobDamageTrackerComponent> DMG_TRACKER = ComponentRegistry.getOrCreate(Leklai.id("dmg_tracker"), MobDamageTrackerComponent.class);
    /**
     * Player-only, so PLAYER_CLASS.get is called only on players, as in the join and respawn
     * handlers.
     */
    public static final ComponentKey<PlayerClassComponent> PLAYER_CLASS= ComponentRegistry.getOrCreate(Leklai.id("player_class"), PlayerClassComponent.class);
    public static final ComponentKey<PlayerSkillComponent> PLAYER_SKILL = ComponentRegistry.getOrCreate(Leklai.id("player_skill"), PlayerSkillComponent.class);
    public static final ComponentKey<PlayerStanceComponent> PLAYER_STANCE = ComponentRegistry.getOrCreate(Leklai.id("player_stance"), PlayerStanceComponent.class);
    public static final ComponentKey<PlayerWeightComponent> PLAYER_WEIGHT = ComponentRegistry.getOrCreate(Leklai.id("player_weight"), PlayerWeightComponent.class);
    public static final ComponentKey<PlayerShieldScoreComponent> PLAYER_SHIELD_SCORE = ComponentRegistry.getOrCreate(Leklai.id("player_shield_score"), PlayerShieldScoreComponent.class);
    /**
     * Registered with LOSSLESS_ONLY, so this component is not carried over when a player respawns
     * after death. Only lossless respawns, such as leaving the End, copy it.
     */
    public static final ComponentKey<PlayerCCResistanceComponent> CC_CONTROLLER = ComponentRegistry.getOrCreate(Leklai.id("cc_controller"), PlayerCCResistanceComponent.class);
    public static final ComponentKey<PlayerLifeskillComponent> PLAYER_LIFESKILL = ComponentRegistry.getOrCreate(Leklai.id("player_lifeskill"), PlayerLifeskillComponent.class);
    /**
     * Uses the CHARACTER respawn strategy, the only key here that does.
     */
    public static final ComponentKey<PlayerClassWeaponComponent> PLAYER_CLASS_WEAPON = ComponentRegistry.getOrCreate(Leklai.id("player_class_weapon"), PlayerClassWeaponComponent.class);
    public static final ComponentKey<PlayerSitComponent> PLAYER_SIT = ComponentRegistry.getOrCreate(Leklai.id("player_sit"), PlayerSitComponent.class);

    /**
     * Runs once when CCA initializes. beginRegistration with respawnStrategy and
     * registerForPlayers with a strategy argument are two ways of setting the same player copy
     * rule.
     */
    @Override
    public void registerEntityComponentFactories(EntityComponentFactoryRegistry registry) {
        // Stats
        registry.beginRegistration(LivingEntity.class, LIVING_LEVEL).respawnStrategy(RespawnCopyStrategy.ALWAYS_COPY).end(LivingLevelComponent::new);
        // Level and stats are registered on LivingEntity, so mobs get them too. For players,
        // ALWAYS_COPY keeps them through death, including temporary stat modifiers, which
        // InitPlayerClassEvent.afterRespawn strips.
        registry.beginRegistration(LivingEntity.class, LIVING_STAT).respawnStrategy(RespawnCopyStrategy.ALWAYS_COPY).end(LivingStatComponent::new);
        // No respawn strategy is given, so players get CCA's default copy behaviour for this
        // component.
        registry.registerFor(LivingEntity.class, EVASION_TIMER, LivingEvasionTimerComponent::new);

        // Player class
        registry.beginRegistration(Player.class, PLAYER_CLASS).respawnStrategy(RespawnCopyStrategy.ALWAYS_COPY).end(PlayerClassComponent::new);

        // Player skills
        registry.beginRegistration(Player.class, PLAYER_SKILL).respawnStrategy(RespawnCopyStrategy.ALWAYS_COPY).end(PlayerSkillComponent::new);

        // Mobs
        registry.registerFor(Mob.class, DMG_TRACKER, (mob) -> new MobDamageTrackerComponent());

        // Player stance
        registry.registerForPlayers(PLAYER_STANCE, PlayerStanceComponent::new, RespawnCopyStrategy.ALWAYS_COPY);

        // Weight + Shield score
        registry.registerForPlayers(PLAYER_WEIGHT, PlayerWeightComponent::new, RespawnCopyStrategy.ALWAYS_COPY);
        // Stance, weight and shield score all survive death through ALWAYS_COPY. Sit state,
        // registered below with LOSSLESS_ONLY, is dropped on a death respawn.
        registry.registerForPlayers(PLAYER_SHIELD_SCORE, PlayerShieldScoreComponent::new, RespawnCopyStrategy.ALWAYS_COPY);

        // CC resistance (per player)
        registry.beginRegistration(Player.class, CC_CONTROLLER).respawnStrategy(RespawnCopyStrategy.LOSSLESS_ONLY).end(PlayerCCResistanceComponent::new);

        // Lifeskill (per player)
        registry.beginRegistration(Player.class, PLAYER_LIFESKILL).respawnStrategy(RespawnCopyStrategy.ALWAYS_COPY).end(PlayerLifeskillComponent::new);

        // Class weapon
        registry.beginRegistration(Player.class, PLAYER_CLASS_WEAPON).respawnStrategy(RespawnCopyStrategy.CHARACTER).end(PlayerClassWeaponComponent::new);

        // Sit state (per player)
        registry.registerForPlayers(PLAYER_SIT, PlayerSitComponent::new, RespawnCopyStrategy.LOSSLESS_ONLY);
    }
}
