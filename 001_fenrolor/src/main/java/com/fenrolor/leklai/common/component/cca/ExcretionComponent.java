/*
 * Tracks each player's bladder and bowel urges on the server and releases them either on request
 * or by force. serverTick runs the checks once every TICK_INTERVAL calls, and only while the
 * excretion, nutrition and macronutrient config flags are all on. Bladder volume comes from the
 * player's nutrition component, while bowel pressure lives in this component's own BowelState.
 * Each check adds to an urge counter while fullness stays at or above a config threshold and
 * resets it once fullness drops below. When the counter reaches the configured delay, it forces a
 * release that sends an overlay message and syncs to the client.
 */
package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.excretion.BowelState;
import com.fenrolor.leklai.system.excretion.ExcretionEffects;
import com.fenrolor.leklai.system.excretion.UrineComposition;
import com.fenrolor.leklai.system.nutrition.DigestingFood;
import com.fenrolor.leklai.system.nutrition.NutrientType;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * Per-player excretion tracking. All server logic is server-authoritative.
 * Tick interval: every 20 ticks (1 second).
 */
public final class ExcretionComponent implements AutoSyncedComponent, ServerTickingComponent {

    /**
     * Measured in game ticks. It is also the amount added to the urge counters on each check, so
     * the forced-release delays are counted in ticks even though the checks run only once per
     * interval.
     */
    private static final int TICK_INTERVAL = 20;

    private final Player player;
    /**
     * Counts serverTick calls from 0 up to TICK_INTERVAL; it is not saved by writeData.
     */
    private int tickCounter;
    /**
     * Ticks spent at or above the bladder urge threshold, added in steps of TICK_INTERVAL. For
     * example, with forcedReleaseDelayTicks = 100, forced release happens on the fifth check in a
     * row above the threshold.
     */
    private int forcedUrineTicks;

    // Bowel state
    private final BowelState bowel = new BowelState(500.0);
    /**
     * The bowel counterpart of forcedUrineTicks, compared against bowelForcedDelayTicks.
     */
    private int forcedBowelTicks;
    /**
     * Holds the previous check's colon result, so tickBowel syncs only when solid content first
     * appears.
     */
    private boolean hadSolidColonContent;

    public ExcretionComponent(Player player) {
        this.player = player;
    }
    public BowelState getBowel() { return bowel; }
    public int getForcedUrineTicks() { return forcedUrineTicks; }

    /**
     * Attempts voluntary urination. Fails if bladder is below 10% capacity.
     * On success, drains 90% of bladder, flushes nutrients, applies positive effect.
     */
    public boolean tryUrinate() {
        PlayerNutritionComponent nutrition = LeklaiEntityComponents.PLAYER_NUTRITION.get(this.player);
        final double bladder = nutrition.getBladder();
        final double maxBladder = nutrition.getMaxBladder();

        // The maxBladder guard prevents division by zero. For example, 40 of 500 ml gives 0.08,
        // which is refused.
        if (maxBladder <= 0 || bladder / maxBladder < 0.1) {
            return false; // below 10% — cannot push urine out
        }

        this.performUrinate(nutrition, false);
        return true;
    }

    /**
     * Attempts voluntary defecation. Fails if bowel fullness is below 10%.
     */
    public boolean tryDefecate() {
        if (this.bowel.getFullness() < 0.1) return false;
        this.performDefecate(false);
        return true;
    }

    @Override
    public void serverTick() {
        LeklaiServerConfig config = LeklaiServerConfig.getInstance();
        // Bladder and colon contents both come from the nutrition component, so excretion also
        // depends on the nutrition flags below.
        if (!config.enableExcretionSystem) return;
        if (!config.enableNutritionSystem || !config.enableMacronutrients) return;

        this.tickCounter++;
        if (this.tickCounter < TICK_INTERVAL) return;
        // Resetting here means the checks below run on every twentieth call.
        this.tickCounter = 0;

        PlayerNutritionComponent nutrition = LeklaiEntityComponents.PLAYER_NUTRITION.get(this.player);
        this.tickUrine(nutrition, config);
        this.tickBowel(nutrition, config);
    }

    /**
     * Checks bladder state and triggers forced release if threshold is reached.
     */
    private void tickUrine(PlayerNutritionComponent nutrition, LeklaiServerConfig config) {
        final double bladder = nutrition.getBladder();
        final double maxBladder = nutrition.getMaxBladder();
        // If the maximum is zero, fullness is 0, so no urge can start.
        final double fullness = maxBladder > 0 ? bladder / maxBladder : 0;

        if (fullness >= config.bladderUrgeThreshold) {
            ExcretionEffects.applyUrgeWarning(this.player);
            // The full interval is added because this runs only once per TICK_INTERVAL ticks.
            this.forcedUrineTicks += TICK_INTERVAL;

            if (this.forcedUrineTicks >= config.forcedReleaseDelayTicks) {
                this.performUrinate(nutrition, true);
                ExcretionEffects.applyDirty(this.player, config.dirtyEffectDuration);
                this.forcedUrineTicks = 0;
            }
        } else {
            // Any check below the threshold discards the progress, so the delay must pass without
            // a break.
            this.forcedUrineTicks = 0;
        }
    }

    /**
     * Checks colon state and triggers build-up + forced defecation.
     *
     * <p>Pressure gain is 0.5 per solid food in the colon, multiplied by an energy-scaled
     * overfeed factor: when energy exceeds maxEnergy, it multiplies by
     * {@code (1 + (energy - maxEnergy) / maxEnergy)}.
     */
    private void tickBowel(PlayerNutritionComponent nutrition, LeklaiServerConfig config) {
        // Check if any digesting food reached the colon phase with solid content
        boolean hasSolidInColon = false;
        int solidColonCount = 0;
        for (DigestingFood food : nutrition.getDigestingFoods()) {
            // Only foods that are both in the COLON phase and carry solid content add pressure.
            if (food.getCurrentPhase() == DigestingFood.DigestPhase.COLON && food.hasSolidContent()) {
                hasSolidInColon = true;
                solidColonCount++;
            }
        }

        if (hasSolidInColon) {
            // Worked example: 3 solid foods give a gain of 1.5. With energy 1500 and a max of
            // 1000, overflowPct is 0.5, so the gain becomes 2.25.
            double gain = 0.5 * solidColonCount;

            // Energy-scaled overfeed: when energy exceeds max, increase pressure gain
            final double maxEnergy = nutrition.getMaxEnergy();
            if (maxEnergy > 0 && nutrition.getEnergy() > maxEnergy) {
                final double overflowPct = (nutrition.getEnergy() - maxEnergy) / maxEnergy;
                gain *= (1.0 + overflowPct);
            }

            this.bowel.addPressure(gain);

            if (!this.hadSolidColonContent) {
              // Syncs only on the check where solid content first appears; later pressure gains
              // are not pushed from here.
              this.sync();
            }
        }
        this.hadSolidColonContent = hasSolidInColon;

        // Check bowel fullness thresholds
        final double bowelFullness = this.bowel.getFullness();
        // This mirrors tickUrine: the urge effect each check, the counter growth, and a forced
        // release with a dirty effect once the delay is reached.
        if (bowelFullness >= config.bowelUrgeThreshold) {
            ExcretionEffects.applyBowelUrge(this.player);
            this.forcedBowelTicks += TICK_INTERVAL;

            if (this.forcedBowelTicks >= config.bowelForcedDelayTicks) {
                this.performDefecate(true);
                ExcretionEffects.applyBowelAccident(this.player, config.dirtyEffectDuration);
                this.forcedBowelTicks = 0;
            }
        } else {
            this.forcedBowelTicks = 0;
        }
    }

    /**
     * Executes a urination: drains bladder, flushes nutrients, applies positive effect.
     */
    private void performUrinate(PlayerNutritionComponent nutrition, boolean forced) {
        // Read before draining, so the urine composition and the message both use the pre-drain
        // volume.
        final double bladder = nutrition.getBladder();
        final double maxBladder = nutrition.getMaxBladder();

        // Calculate what gets flushed
        final Map<NutrientType, Double> losses = UrineComposition.calculate(
            bladder, maxBladder, nutrition.getNutrientLevelsSnapshot());

        // Drain 90% of bladder
        final double drained = bladder * 0.9;
        // Leaves 10% behind. For example, 400 ml drains 360 and leaves 40, which also sits below
        // tryUrinate's 10% cut-off.
        nutrition.drainBladder(drained);

        // Flush the excreted nutrients
        nutrition.flushNutrients(losses);

        // Positive effect
        ExcretionEffects.applyRelief(this.player);
        // Resetting here means a voluntary release also cancels any pending forced countdown.
        this.forcedUrineTicks = 0;

        if (forced) {
            this.player.sendOverlayMessage(Component.literal(
                "§c[Excretion] You wet yourself! (-" + String.format("%.0f", drained) + " ml)"));
        } else {
            this.player.sendOverlayMessage(Component.literal(
                "§e[Excretion] Urinated (-" + String.format("%.0f", drained) + " ml)"));
        }

        // Both components sync, because the bladder is stored in the nutrition component.
        nutrition.sync();
        this.sync();
    }

    /**
     * Executes a defecation: releases bowel content, applies positive effect.
     */
    private void performDefecate(boolean forced) {
        // The returned amount is used only in the message below.
        final double released = this.bowel.release(forced);

        ExcretionEffects.applyRelief(this.player);
        this.forcedBowelTicks = 0;

        if (forced) {
            this.player.sendOverlayMessage(Component.literal(
                "§c[Excretion] You soiled yourself! (-" + String.format("%.0f", released) + " g)"));
        } else {
            this.player.sendOverlayMessage(Component.literal(
                "§e[Excretion] Defecated (-" + String.format("%.0f", released) + " g)"));
        }

        this.sync();
    }

    /**
     * Clears both counters and the bowel state; the bladder in the nutrition component is not
     * touched here.
     */
    public void onDeath() {
        this.forcedUrineTicks = 0;
        this.forcedBowelTicks = 0;
        this.bowel.reset();
        this.sync();
    }

    @Override
    public void readData(ValueInput input) {
        // Missing keys default to 0, so older saves start with no pending urge.
        this.forcedUrineTicks = input.getIntOr("ForcedUrineTicks", 0);
        this.forcedBowelTicks = input.getIntOr("ForcedBowelTicks", 0);
        this.bowel.readData(input, "");
    }

    @Override
    public void writeData(ValueOutput output) {
        output.putInt("ForcedUrineTicks", this.forcedUrineTicks);
        output.putInt("ForcedBowelTicks", this.forcedBowelTicks);
        this.bowel.writeData(output, "");
    }

    @Override
    public void writeSyncPacket(RegistryFriendlyByteBuf buf, ServerPlayer recipient) {
        // Pressure is narrowed to a float and the urine counter is written as a short. Only these
        // two values reach the client.
        buf.writeFloat((float) bowel.getPressure());
        buf.writeShort(forcedUrineTicks);
    }

    @Override
    public void applySyncPacket(RegistryFriendlyByteBuf buf) {
        // Must read in the same order as writeSyncPacket: a float, then an unsigned short.
        bowel.setPressure(buf.readFloat());
        forcedUrineTicks = buf.readUnsignedShort();
    }
    /**
     * Pushes this component to the client through the EXCRETION component key.
     */
    public void sync() {
        LeklaiEntityComponents.EXCRETION.sync(this.player);
    }
}
