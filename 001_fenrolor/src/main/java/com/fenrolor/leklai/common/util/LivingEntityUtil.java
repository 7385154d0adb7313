package com.fenrolor.leklai.common.util;

import com.fenrolor.leklai.client.util.SwordTrailConfig;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.cca.PlayerSitComponent;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiTags;
import com.fenrolor.leklai.common.init.core.ModStatusEffects;
import com.fenrolor.leklai.common.network.client.SendSwordTrailPayloadS2C;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.leklai.feature.playerclass.PlayerClassModifier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Queries and actions on living entities and players shared by the stats, damage, skill and class code.
 */
public final class LivingEntityUtil {
    private LivingEntityUtil() {
    }

    /** Bow draw speed bonus per point of agility (0.01 = 1% faster). */
    private static final float BOW_DRAW_SPEED_PER_AGILITY = 0.01f;
    /** The bow draw speed bonus never exceeds this (+100%, twice as fast). */
    private static final float MAX_BOW_DRAW_SPEED_BONUS = 1.0f;
    /** Below this horizontal movement since the last tick (blocks, squared) a player counts as idle. */
    private static final double IDLE_MOVEMENT_SQR = 1.0E-4;

    /**
     * Null-safe: instanceof is false for null.
     */
    public static boolean isPlayer(@Nullable LivingEntity entity) {
        return entity instanceof Player;
    }

    /** Sitting, through the sit key or a sit animation. */
    public static boolean isPlayerSitting(Player player) {
        // Either component may be absent, and an absent component counts as not sitting.
        PlayerSitComponent sit = LeklaiEntityComponents.PLAYER_SIT.getNullable(player);
        if (sit != null && sit.isSitting()) return true;
        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(player);
        return stance != null && stance.isSitting();
    }

    /** Not moving: the player has not walked (horizontally) since the last tick. */
    public static boolean isPlayerIdle(Player player) {
        // xo/zo hold last tick's position. Only horizontal motion counts, so jumping or falling in
        // place still reads as idle. The threshold is 0.01 blocks per tick squared.
        double dx = player.getX() - player.xo;
        double dz = player.getZ() - player.zo;
        return dx * dx + dz * dz < IDLE_MOVEMENT_SQR;
    }

    /** Rain falls on the player (at the feet or the head). */
    public static boolean isPlayerWetInRain(Player player) {
        BlockPos pos = player.blockPosition();
        // The head block is checked as well as the feet block, so either one being rained on is
        // enough.
        return player.level().isRainingAt(pos)
                || player.level().isRainingAt(pos.above());
    }

    /** The killer (or the owner of what killed) is a monster. */
    public static boolean isKilledByMonster(DamageSource source) {
        Entity killer = source.getEntity();
        // A null killer, any player, and any mob outside the MONSTER category all give false.
        return killer instanceof LivingEntity living && !isPlayer(living)
                && living.getType().getCategory() == MobCategory.MONSTER;
    }

    /** Agility's bow draw speed bonus, as a fraction (0.25 = draws 25% faster). */
    public static float bowDrawSpeedBonusFromAgilityStat(float agility) {
        // Zero or negative agility gives no bonus, never a slowdown. 25 agility gives 0.25; 150
        // gives 1.5, which is capped to 1.0.
        if (agility <= 0f) return 0f;
        return Math.min(MAX_BOW_DRAW_SPEED_BONUS, agility * BOW_DRAW_SPEED_PER_AGILITY);
    }

    /** The class weapon held in place of the main hand item while drawn in combat stance, or an empty stack. */
    public static ItemStack getActiveClassWeapon(LivingEntity entity) {
        return ClassWeaponUtil.getActiveClassWeapon(entity);
    }

    /** Plays the critical hit sound at the entity, for everyone around. */
    public static void playCriticalSound(Entity entity) {
        // Server only. A null player argument makes the sound reach every nearby client, the
        // entity's own included.
        if (entity.level().isClientSide()) return;
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /** Applies the player's class modifiers again, e.g. after a base level change (they grow with the level). */
    public static void updateClassModifierBonus(LivingEntity entity) {
        // Only acts for players on the server. A missing component or no current class leaves the
        // modifiers untouched.
        if (!(entity instanceof Player player) || player.level().isClientSide()) return;
        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.getNullable(player);
        if (classComponent == null) return;
        PlayerClass cls = classComponent.getCurrentClass();
        if (cls == null) return;
        PlayerClassModifier.apply(cls, player);
    }

    /** Starts the sword trail on the player's weapon, for the player and everyone tracking them. */
    public static void startSwordTrail(ServerPlayer player, SwordTrailConfig config) {
        SendSwordTrailPayloadS2C.sendStart(player, config);
    }

    public static void stopSwordTrail(ServerPlayer player) {
        SendSwordTrailPayloadS2C.sendStop(player);
    }

    /**
     * Crowd control. Players go through their {@link PlayerCCResistanceComponent} (CC points, tiers,
     * immunity); other living entities are stunned by the Stun effect unless their type is CC immune.
     */
    public static final class CC {
        /** Stun ticks per CC point on entities other than players (a full point: 2 s). */
        private static final int MOB_STUN_TICKS_PER_POINT = 40;

        private CC() {
        }

        /**
         * Applies a CC of {@code type} to {@code target}.
         *
         * @param attacker who applies it, or null (a command run from the console)
         * @return whether the CC took effect
         */
        public static boolean apply(LivingEntity target, @Nullable LivingEntity attacker,
                                    PlayerCCResistanceComponent.CCType type) {
            // Client-side calls and dead targets never take CC.
            if (target.level().isClientSide() || !target.isAlive()) return false;

            if (target instanceof Player player) {
                PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
                // A player without the component is never affected; otherwise the component
                // decides.
                return cc != null && cc.apply(type);
            }

            // CC-immune mob types are skipped, and so is every mob while the Stun effect is
            // unregistered.
            if (target.getType().is(LeklaiTags.EntityTypes.CC_IMMUNE) || ModStatusEffects.STUN == null) return false;
            // 0.5 points gives 20 ticks. Tiny values that round to 0 are raised to 1 tick, so a CC
            // that applies always lasts at least one tick.
            int duration = Math.max(1, Math.round(type.points * MOB_STUN_TICKS_PER_POINT));
            // The attacker is recorded as the effect's source and may be null.
            return target.addEffect(new MobEffectInstance(ModStatusEffects.STUN, duration), attacker);
        }
    }
}
