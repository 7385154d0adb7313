package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * The player's shield score: how much damage the player can still guard. Guarding consumes it; it
 * regenerates after {@value #REGEN_DELAY_TICKS} ticks without guarding. When a consumption allowed to
 * break the guard empties it, the player can't guard for {@value #GUARD_BREAK_TICKS} ticks.
 * Only hits coming from the front (within {@value #BLOCK_CONE_HALF_ANGLE_DEG} degrees of the look direction)
 * can be guarded.
 */
public final class PlayerShieldScoreComponent implements AutoSyncedComponent, ServerTickingComponent {
    private static final String TAG_SCORE = "ShieldScore";
    private static final String TAG_GUARD_BREAK = "GuardBreakTicks";

    private static final double MAX_SHIELD_SCORE = 100.0;
    private static final double REGEN_PER_TICK = 0.25;
    private static final int REGEN_DELAY_TICKS = 60;
    private static final int GUARD_BREAK_TICKS = 60;
    private static final float BLOCK_CONE_HALF_ANGLE_DEG = 75.0f;

    private final Player player;
    private double currentShieldScore = MAX_SHIELD_SCORE;
    private int guardBreakTicks;
    /**
     * Not saved and starting at the delay, so regeneration runs from the first tick, both for a
     * new component and after loading.
     */
    private int ticksSinceConsumed = REGEN_DELAY_TICKS;

    public PlayerShieldScoreComponent(Player player) {
        this.player = player;
    }

    public double getCurrentShieldScore() {
        return currentShieldScore;
    }

    public double getMaxShieldScore() {
        return MAX_SHIELD_SCORE;
    }

    /** Whether a guard break is running (the player can't guard until it ends). */
    public boolean isGuardBroken() {
        return guardBreakTicks > 0;
    }

    /** Whether the player can guard: some shield score left and no guard break running. */
    public boolean canBlock() {
        // Both conditions are needed: score left and no guard break running.
        return currentShieldScore > 0.0 && guardBreakTicks <= 0;
    }

    /**
     * The part of {@code damage} the guard can stop: all of it for a hit from the front, none for a hit from
     * behind or the side, or with no direction, or one that bypasses shields.
     */
    public float resolveBlockedDamage(DamageSource source, float damage) {
        // Non-positive damage and damage that bypasses shields are never blocked.
        if (damage <= 0.0f || source.is(DamageTypeTags.BYPASSES_SHIELD)) return 0.0f;

        Vec3 sourcePos = source.getSourcePosition();
        // A source with no position gives no direction to test, so nothing is blocked.
        if (sourcePos == null) return 0.0f;

        // Height is dropped, so only horizontal direction counts; a hit from straight above
        // compares by where its source stands.
        Vec3 toSource = sourcePos.subtract(player.position()).multiply(1.0, 0.0, 1.0);
        Vec3 look = player.getLookAngle().multiply(1.0, 0.0, 1.0);
        // A source at the player's own position, or a look straight up or down, has no horizontal
        // direction, so the whole hit is blocked.
        if (toSource.lengthSqr() < 1.0E-6 || look.lengthSqr() < 1.0E-6) return damage;

        double cos = toSource.normalize().dot(look.normalize());
        // Clamped because rounding can push the dot product of unit vectors just past ±1, where
        // acos returns NaN.
        float angle = (float) Math.acos(Math.max(-1.0, Math.min(1.0, cos)));
        float coneHalf = (float) Math.toRadians(BLOCK_CONE_HALF_ANGLE_DEG);
        // The cone spans 150 degrees in total. Example: a hit from 90 degrees to the side (about
        // 1.571 rad) exceeds 1.309 rad and is not blocked.
        boolean inCone = angle <= coneHalf;
        DamageDebugStore.recordBlockGeometry(angle, coneHalf, inCone);
        return inCone ? damage : 0.0f;
    }

    /**
     * Consumes shield score (never below 0) and restarts the regeneration delay.
     *
     * @param breakGuard when the score reaches 0, stop the player from guarding for a while
     */
    public void consumeShieldScore(float amount, boolean breakGuard) {
        if (amount <= 0.0f) return;
        this.currentShieldScore = Math.max(0.0, currentShieldScore - amount);
        this.ticksSinceConsumed = 0;
        // A guard break already running is restarted at its full length.
        if (breakGuard && currentShieldScore <= 0.0) {
            this.guardBreakTicks = GUARD_BREAK_TICKS;
        }
        sync();
    }

    @Override
    public void serverTick() {
        boolean changed = false;
        // Synced on the tick the guard break ends.
        if (guardBreakTicks > 0 && --guardBreakTicks == 0) {
            changed = true;
        }
        // Regeneration waits 60 ticks after the last consumption; at 0.25 per tick, an empty score
        // is full 400 ticks after that.
        if (ticksSinceConsumed < REGEN_DELAY_TICKS) {
            ticksSinceConsumed++;
        } else if (currentShieldScore < MAX_SHIELD_SCORE) {
            // Example from 87.4: 87.65 and 87.9 are not synced; 88.15 is, since 0.15 < 0.25.
            this.currentShieldScore = Math.min(MAX_SHIELD_SCORE, currentShieldScore + REGEN_PER_TICK);
            // Sync every whole point regained and when full, not every tick
            changed |= currentShieldScore >= MAX_SHIELD_SCORE || currentShieldScore % 1.0 < REGEN_PER_TICK;
        }
        if (changed) sync();
    }

    @Override
    public void writeData(ValueOutput output) {
        output.putDouble(TAG_SCORE, currentShieldScore);
        output.putInt(TAG_GUARD_BREAK, guardBreakTicks);
    }

    @Override
    public void readData(ValueInput input) {
        // A missing tag reads as a full score.
        this.currentShieldScore = input.getDoubleOr(TAG_SCORE, MAX_SHIELD_SCORE);
        this.guardBreakTicks = input.getIntOr(TAG_GUARD_BREAK, 0);
    }

    public void sync() {
        LeklaiEntityComponents.PLAYER_SHIELD_SCORE.sync(player);
    }
}
