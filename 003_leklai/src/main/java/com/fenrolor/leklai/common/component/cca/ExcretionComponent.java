/*
 * Tracks one player's bladder urges and bowel pressure and turns them into voluntary or forced
 * releases. Each enabled server tick advances a counter, and every twentieth call runs the urine
 * step and then the bowel step. The bladder level itself lives in the player's nutrition component
 * and is read and drained through it. Bowel pressure and the two forced-release countdowns live
 * here. A release resets its countdown, applies effects, sends a message and syncs to clients.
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

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9129;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * Excretion component that handles bladder and bowel.
 * Synced via CCA AutoSyncedComponent.
 */
public final class ExcretionComponent implements AutoSyncedComponent, ServerTickingComponent {
    private final class_1657 player;
    /**
     * Owns the bowel pressure that the colon contents raise and that releases lower.
     */
    private final BowelState bowel = new BowelState(500.0);
    private int tickCounter = 0;
    /**
     * Evaluations run once per 20 server ticks, and each one adds 20 to a countdown, so both
     * countdowns are measured in server ticks.
     */
    private static final int TICK_INTERVAL = 20;
    /**
     * Server ticks spent at or above the bladder urge threshold; at zero whenever the bladder
     * drops below it.
     */
    private int forcedUrineTicks = 0;
    private int forcedBowelTicks = 0;
    /**
     * Solid-colon state from the previous evaluation. It is not saved, so it starts false after
     * construction.
     */
    private boolean hadSolidColonContent = false;

    public ExcretionComponent(class_1657 player) {
        this.player = player;
    }

    public BowelState getBowel() {
        return bowel;
    }

    public int getForcedUrineTicks() { return forcedUrineTicks; }

    /**
     * Player-initiated urination. Validates the bladder is full enough, then drains
     * and flushes. Returns true if it happened.
     */
    public boolean tryUrinate() {
        PlayerNutritionComponent nutrition = LeklaiEntityComponents.PLAYER_NUTRITION.get(player);
        double bladder = nutrition.getBladder();
        double maxBladder = nutrition.getMaxBladder();
        // Refuses when the capacity is zero or negative or the bladder is under 10% full: 30 of
        // 400 (0.075) is refused, 50 of 400 (0.125) proceeds.
        if (maxBladder <= 0 || bladder / maxBladder < 0.1) return false;
        performUrinate(nutrition, false);
        return true;
    }

    /**
     * Player-initiated defecation. Requires the bowel to be at least slightly full.
     * Returns true if it happened.
     */
    public boolean tryDefecate() {
        // Uses the same 10% floor as urination, measured on the bowel's own fullness.
        if (bowel.getFullness() < 0.1) return false;
        performDefecate(false);
        return true;
    }

    @Override
    public void serverTick() {
        LeklaiServerConfig config = LeklaiServerConfig.getInstance();
        // Any disabled flag stops the component entirely: the tick counter does not advance and
        // the countdowns keep their values.
        if (!config.enableExcretionSystem) return;
        if (!config.enableNutritionSystem || !config.enableMacronutrients) return;

        tickCounter++;
        if (tickCounter < TICK_INTERVAL) return;
        tickCounter = 0;

        PlayerNutritionComponent nutrition = LeklaiEntityComponents.PLAYER_NUTRITION.get(player);

        tickUrine(nutrition, config);
        tickBowel(nutrition, config);
    }

    private void tickUrine(PlayerNutritionComponent nutrition, LeklaiServerConfig config) {
        double bladder = nutrition.getBladder();
        double maxBladder = nutrition.getMaxBladder();
        double fullness = maxBladder > 0 ? bladder / maxBladder : 0;

        // Example: with a 200-tick release delay, ten consecutive evaluations at or above the
        // threshold trigger a forced release. One evaluation below it restarts the wait.
        if (fullness >= config.bladderUrgeThreshold) {
            ExcretionEffects.applyUrgeWarning(player);
            forcedUrineTicks += TICK_INTERVAL;
            
            if (forcedUrineTicks >= config.forcedReleaseDelayTicks) {
                performUrinate(nutrition, true);
                ExcretionEffects.applyDirty(player, config.dirtyEffectDuration);
                forcedUrineTicks = 0;
            }
        } else {
            forcedUrineTicks = 0;
        }
    }

    private void tickBowel(PlayerNutritionComponent nutrition, LeklaiServerConfig config) {
        boolean hasSolidInColon = false;
        int solidColonCount = 0;

        // Only foods in the COLON phase that still hold solid content add pressure.
        for (DigestingFood food : nutrition.getDigestingFoods()) {
            if (food.getCurrentPhase() == DigestingFood.DigestPhase.COLON 
                    && food.hasSolidContent()) {
                hasSolidInColon = true;
                solidColonCount++;
            }
        }

        if (hasSolidInColon) {
            // Gain is 0.5 per qualifying food per evaluation, so three such foods add 1.5.
            double gain = 0.5 * solidColonCount;
            bowel.addPressure(gain);
            // Sync if transitioning from not-solid to solid
            if (!hadSolidColonContent) {
                sync();
            }
        }
        hadSolidColonContent = hasSolidInColon;

        double bowelFullness = bowel.getFullness();
        if (bowelFullness >= config.bowelUrgeThreshold) {
            ExcretionEffects.applyBowelUrge(player);
            forcedBowelTicks += TICK_INTERVAL;
            
            if (forcedBowelTicks >= config.bowelForcedDelayTicks) {
                performDefecate(true);
                ExcretionEffects.applyBowelAccident(player, config.dirtyEffectDuration);
                forcedBowelTicks = 0;
            }
        } else {
            forcedBowelTicks = 0;
        }
    }

    private void performUrinate(PlayerNutritionComponent nutrition, boolean forced) {
        double bladder = nutrition.getBladder();
        double maxBladder = nutrition.getMaxBladder();

        // Losses must be computed from the bladder before it is drained, since the calculation
        // takes the current level.
        Map<NutrientType, Double> losses = UrineComposition.calculate(
                bladder, maxBladder, nutrition.getNutrientLevelsSnapshot());

        // Leaves 10% behind: a 400 ml bladder drains 360 ml and keeps 40 ml.
        double drained = bladder * 0.9;
        nutrition.drainBladder(drained);
        nutrition.flushNutrients(losses);

        ExcretionEffects.applyRelief(player);
        // Clearing the countdown here means a voluntary release also cancels a pending forced one.
        forcedUrineTicks = 0;

        if (forced) {
            player.method_7353(
                    class_2561.method_43470("§c[Excretion] You wet yourself! (-" + String.format("%.0f", drained) + " ml)"),
                    true);
        } else {
            player.method_7353(
                    class_2561.method_43470("§e[Excretion] Urinated (-" + String.format("%.0f", drained) + " ml)"),
                    true);
        }

        // Both components change, the nutrition one for bladder and nutrients and this one for the
        // countdown, so both are synced.
        nutrition.sync();
        sync();
    }

    private void performDefecate(boolean forced) {
        // The bowel decides how much it lets out for forced versus voluntary release. The returned
        // amount is what the message reports.
        double released = bowel.release(forced);

        ExcretionEffects.applyRelief(player);
        forcedBowelTicks = 0;

        if (forced) {
            player.method_7353(
                    class_2561.method_43470("§c[Excretion] You soiled yourself! (-" + String.format("%.0f", released) + " g)"),
                    true);
        } else {
            player.method_7353(
                    class_2561.method_43470("§e[Excretion] Defecated (-" + String.format("%.0f", released) + " g)"),
                    true);
        }

        sync();
    }

    /**
     * Clears both countdowns and the bowel. The tick counter and the solid-colon flag are left as
     * they are.
     */
    public void onDeath() {
        forcedUrineTicks = 0;
        forcedBowelTicks = 0;
        bowel.reset();
        sync();
    }

    @Override
    public void readData(class_11368 input) {
        // Missing keys read as 0, so older saves start with no countdown running.
        forcedUrineTicks = input.method_71424("ForcedUrineTicks", 0);
        forcedBowelTicks = input.method_71424("ForcedBowelTicks", 0);
        // The empty prefix puts the bowel's keys in the same namespace as the countdown keys.
        bowel.readData(input, "");
    }

    @Override
    public void writeData(class_11372 output) {
        output.method_71465("ForcedUrineTicks", forcedUrineTicks);
        output.method_71465("ForcedBowelTicks", forcedBowelTicks);
        bowel.writeData(output, "");
    }

    @Override
    public void writeSyncPacket(class_9129 buf, class_3222 recipient) {
        // The write order (pressure, max pressure, urine countdown) must match the read order in
        // applySyncPacket. The recipient is ignored, so every client gets the same data.
        buf.method_52940(bowel.getPressure());
        buf.method_52940(bowel.getMaxPressure());
        buf.method_53002(forcedUrineTicks);
    }

    @Override
    public void applySyncPacket(class_9129 buf) {
        bowel.setPressure(buf.readDouble());
        // The value is read only to keep the stream aligned with the writer; the client keeps its
        // own maximum.
        buf.readDouble(); // maxPressure
        forcedUrineTicks = buf.readInt();
    }

    public void sync() {
        LeklaiEntityComponents.EXCRETION.sync(player);
    }
}
