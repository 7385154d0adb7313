/*
 * Simulates one player's nutrition on the server and mirrors it to the client. It runs in one of
 * two modes chosen by the server config: a single energy pool, or, with macronutrients on,
 * separate glycogen, body fat, hydration, bladder and per-nutrient levels. Eating or drinking from
 * a source queues a DigestingFood and adds its volume to the stomach. Every 20 ticks serverTick
 * drains stores by activity, digests the queue into them, clamps values, refreshes tiered effects
 * and deals starvation or thirst damage. Changes end in sync(), and writeSyncPacket and
 * applySyncPacket must keep the same field order.
 */
package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.data.FoodNutritionDataEntry;
import com.fenrolor.leklai.common.init.LeklaiDamageType;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.TemperatureBridge;
import com.fenrolor.leklai.system.nutrition.ActivityLevel;
import com.fenrolor.leklai.system.nutrition.DigestedNutrients;
import com.fenrolor.leklai.system.nutrition.DigestingFood;
import com.fenrolor.leklai.system.nutrition.NutrientEffectManager;
import com.fenrolor.leklai.system.nutrition.NutrientProfile;
import com.fenrolor.leklai.system.nutrition.NutrientType;
import com.fenrolor.leklai.system.nutrition.NutritionEffects;
import com.fenrolor.leklai.system.nutrition.WaterPurity;
import com.fenrolor.plateau.common.api.PlateauDamageTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.NonNull;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * The mode is re-read from config on every call through isMacrosEnabled, so the fields of the
 * inactive mode keep their last values, and writeData still saves them.
 */
public final class PlayerNutritionComponent implements AutoSyncedComponent, ServerTickingComponent {

    /**
     * Server ticks per simulation step. Per-step config rates apply once per step, food is
     * digested by this many ticks at a time, and damage counters advance by this amount.
     */
    private static final int TICK_INTERVAL = 20;
    /**
     * Effect interval in raw ticks (100). effectTickCounter is checked only on step ticks, so
     * nutrient effects update on every fifth step.
     */
    private static final int EFFECT_INTERVAL = 5 * TICK_INTERVAL;
    /**
     * When the queue is full, onEat and onDrinkWaterSource drop the oldest entry and subtract its
     * remaining volume before adding the new one.
     */
    private static final int MAX_DIGESTING_FOODS = 32;

    private final Player player;

    /**
     * Used as the stores only in single-pool mode. On the client in macro mode, applySyncPacket
     * sets it to glycogen plus body fat.
     */
    private double energy;
    /**
     * Sum of the remaining volume of the queued foods. Eating adds to it, digestion removes what
     * each food lost, and clampValues keeps it from going below zero.
     */
    private double stomachVolume;
    private double stomachCapacity;
    private final List<DigestingFood> digestingFoods = new ArrayList<>();

    /**
     * Last applied tier and state values. updateEnergyEffects compares against them to decide when
     * to call NutritionEffects again.
     */
    private int currentEnergyTier;
    private int currentHydrationTier;
    private boolean wasGlycogenDepleted;
    private boolean wasOverfed;

    /**
     * Raw tick count toward the next 20-tick step; reset to 0 each step.
     */
    private int tickCounter;
    private int effectTickCounter;
    /**
     * Ticks accumulated since the last starvation or thirst hit. Each resets to 0 when its
     * condition ends.
     */
    private int starvationTickCounter;
    private int dehydrationTickCounter;

    /**
     * Capped at maxGlycogen. It is filled first by sugar and starch, and exhaustion draws on it
     * before body fat.
     */
    private double glycogen;
    /**
     * Receives basal drain directly, plus sugar and starch overflow and all dietary fat, capped at
     * maxBodyFat.
     */
    private double bodyFat;
    private double hydration;
    private double bladder;

    /**
     * Holds every profiled nutrient except the one flagged trackedAsHydration, which reads from
     * the hydration field instead.
     */
    private final EnumMap<NutrientType, Double> nutrientLevels = new EnumMap<>(NutrientType.class);
    /**
     * Recomputed each macro step by drainBasalEnergy as body fat still above zero.
     * burnGlycogenActive also sets it once glycogen runs out.
     */
    private boolean burningFat;

    private final NutrientEffectManager effectManager = new NutrientEffectManager();

    /**
     * Starting stores come from the server config, and each tracked nutrient starts at half its
     * RDI.
     */
    public PlayerNutritionComponent(Player player) {
        this.player = player;
        var config = com.fenrolor.leklai.LeklaiServerConfig.getInstance();
        this.energy = config.startingEnergy;
        this.stomachCapacity = config.baseStomachCapacity;
        this.glycogen = config.startingGlycogen;
        this.bodyFat = config.startingBodyFat;
        this.hydration = config.startingHydration;
        initNutrientDefaults();
    }

    private void initNutrientDefaults() {
        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            // For example, a profile with RDI 60 starts at 30.
            double startLevel = profile.rdi() * 0.50;
            nutrientLevels.put(type, startLevel);
        }
    }

    public double getEnergy() {
        // In macro mode the total is the two stores together; for example, 400 glycogen plus 1500
        // body fat gives 1900.
        return isMacrosEnabled() ? glycogen + bodyFat : energy;
    }

    public double getMaxEnergy() {
        return isMacrosEnabled()
                ? com.fenrolor.leklai.LeklaiServerConfig.getInstance().maxGlycogen
                + com.fenrolor.leklai.LeklaiServerConfig.getInstance().maxBodyFat
                : com.fenrolor.leklai.LeklaiServerConfig.getInstance().maxEnergy;
    }

    public double getGlycogen() { return glycogen; }
    public double getMaxGlycogen() { return com.fenrolor.leklai.LeklaiServerConfig.getInstance().maxGlycogen; }

    public double getBodyFat() { return bodyFat; }
    public double getMaxBodyFat() { return com.fenrolor.leklai.LeklaiServerConfig.getInstance().maxBodyFat; }

    public double getHydration() { return hydration; }
    public double getMaxHydration() { return com.fenrolor.leklai.LeklaiServerConfig.getInstance().maxHydration; }

    public double getBladder() { return bladder; }
    public double getMaxBladder() { return com.fenrolor.leklai.LeklaiServerConfig.getInstance().maxBladder; }

    public boolean isBurningFat() { return burningFat; }

    /**
     * Set only by burnGlycogenActive during exhaustion. updateEnergyEffects tracks its own flag
     * from glycogen <= 0.
     */
    private boolean glycogenDepleted;
    public boolean isGlycogenDepleted() { return glycogenDepleted; }

    /**
     * The nutrient tracked as hydration returns the hydration store. Types absent from the map
     * read as 0.
     */
    public double getNutrientLevel(NutrientType type) {
        NutrientProfile profile = NutrientProfile.get(type);
        if (profile != null && profile.trackedAsHydration()) return hydration;
        return nutrientLevels.getOrDefault(type, 0.0);
    }

    /**
     * Returns a fraction of RDI that can exceed 1, for example level 90 with RDI 60 gives 1.5. The
     * hydration nutrient is measured against max hydration instead. A type with no profile uses an
     * RDI of 50.
     */
    public double getNutrientPercentage(NutrientType type) {
        NutrientProfile profile = NutrientProfile.get(type);
        if (profile != null && profile.trackedAsHydration()) {
            double max = getMaxHydration();
            return max > 0 ? hydration / max : 0.0;
        }
        double rdi = profile != null ? profile.rdi() : 50.0;
        return rdi > 0 ? nutrientLevels.getOrDefault(type, 0.0) / rdi : 0.0;
    }

    public NutrientEffectManager getEffectManager() { return effectManager; }

    /**
     * Runs only in macro mode. Each exhaustion point costs kcalPerExhaustionPoint from the stores
     * and mlPerExhaustionPoint of water. Hydration can go below zero here until the next
     * clampValues.
     */
    public void addExhaustion(float amount) {
        var config = com.fenrolor.leklai.LeklaiServerConfig.getInstance();
        if (!config.enableMacronutrients) return;
        double kcal = amount * config.kcalPerExhaustionPoint;
        burnGlycogenActive(kcal, config);
        hydration -= amount * config.mlPerExhaustionPoint;
    }

    /**
     * Draws from glycogen first and charges any shortfall to body fat, scaled by fatFallbackRate.
     * Example: glycogen 10 and kcal 25 leave glycogen 0, and body fat loses 15 × fatFallbackRate.
     */
    private void burnGlycogenActive(double kcal, com.fenrolor.leklai.LeklaiServerConfig config) {
        if (glycogen >= kcal) {
            glycogen -= kcal;
            glycogenDepleted = false;
        } else {
            double remaining = kcal - glycogen;
            glycogen = 0;
            bodyFat -= remaining * config.fatFallbackRate;
            glycogenDepleted = true;
            burningFat = true;
        }
    }

    /**
     * Read-only view, since stomachVolume must change together with the list.
     */
    public List<DigestingFood> getDigestingFoods() { return Collections.unmodifiableList(digestingFoods); }
    public double getStomachVolume() { return stomachVolume; }
    public double getMaxStomachVolume() { return stomachCapacity; }

    /**
     * Resolves nutrition data for the stack, then rolls contamination, queues the food, adds its
     * volume, checks for overfilling and syncs. A stack with no data changes nothing.
     */
    public void onEat(ItemStack food) {
        if (!com.fenrolor.leklai.LeklaiServerConfig.getInstance().enableNutritionSystem) return;
        FoodNutritionDataEntry data = FoodNutritionDataEntry.getOrCompute(player.level().registryAccess(), food);
        if (data == null) return;

        // Purity scales the WATER nutrient and the water minerals by separate multipliers before
        // the entry is queued.
        if (com.fenrolor.leklai.LeklaiServerConfig.getInstance().enableWaterPurity && WaterPurity.hasPurity(food)) {
            int purity = WaterPurity.getFromStack(food);
            float hydrationMult = WaterPurity.getHydrationMultiplier(purity);
            data = data.withScaledNutrient(
                    com.fenrolor.leklai.system.nutrition.NutrientType.WATER, hydrationMult);
            float mineralMult = WaterPurity.getMineralMultiplier(purity);
            data = data.withWaterMinerals(mineralMult);
        }

        if (com.fenrolor.leklai.LeklaiServerConfig.getInstance().enableContamination
                && data.contaminationChance() > 0f)
            rollContamination(data.contaminationChance());

        // Drops the oldest food to stay within MAX_DIGESTING_FOODS. Math.max keeps the volume from
        // going negative if the totals have drifted.
        if (digestingFoods.size() >= MAX_DIGESTING_FOODS)
            stomachVolume = Math.max(0, stomachVolume - digestingFoods.removeFirst().getVolumeInStomach());

        Identifier itemId = BuiltInRegistries.ITEM.getKey(food.getItem());
        digestingFoods.add(new DigestingFood(itemId, data));
        stomachVolume += data.volume();
        // Above capacity adds 200 ticks of nausea. Above 1.2 × capacity, the next call applies
        // rupture damage.
        if (stomachVolume > stomachCapacity)
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 200, 0, false, true, true));

        // Must run after the new volume has been added, so the check sees the full stomach.
        isPlayerAreTooGreedyAndEatTooDeAtH();
        sync();
    }

    /**
     * The effects trigger when a random float is below the chance. Duration is 200 + chance × 400
     * ticks. For example, chance 0.5 gives 400 ticks at amplifier 0, and chance 0.8 gives 520
     * ticks with poison at amplifier 1. Nausea always uses amplifier 0.
     */
    public void rollContamination(float contaminationChance) {
        if (player.getRandom().nextFloat() >= contaminationChance) return;
        int amplifier = contaminationChance >= 0.8f ? 1 : 0;
        int duration = (int) (200 + contaminationChance * 400);
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, duration, 0, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.POISON, duration, amplifier, false, true, true));
    }

    /**
     * Works only when macronutrients are on. It builds a water entry from the source and queues it
     * like eaten food. When purity is disabled, -1 is passed as the purity.
     */
    public void onDrinkWaterSource(int purityLevel) {
        if (!com.fenrolor.leklai.LeklaiServerConfig.getInstance().enableNutritionSystem) return;
        if (!isMacrosEnabled()) return;
        var config = com.fenrolor.leklai.LeklaiServerConfig.getInstance();
        int effectivePurity = config.enableWaterPurity ? purityLevel : -1;
        FoodNutritionDataEntry data = FoodNutritionDataEntry.waterFromSource(50, 200, effectivePurity);

        if (config.enableContamination
                && data.contaminationChance() > 0f)
            rollContamination(data.contaminationChance());

        if (digestingFoods.size() >= MAX_DIGESTING_FOODS)
            stomachVolume = Math.max(0, stomachVolume - digestingFoods.removeFirst().getVolumeInStomach());

        // There is no stack here, so the water bucket id is recorded for the synced display.
        Identifier itemId = BuiltInRegistries.ITEM.getKey(Items.WATER_BUCKET);
        digestingFoods.add(new DigestingFood(itemId, data));
        stomachVolume += data.volume();
        if (stomachVolume > stomachCapacity)
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 200, 0, false, true, true));

        isPlayerAreTooGreedyAndEatTooDeAtH();
        sync();
    }

    /**
     * In macro mode the value fills glycogen first and the rest goes to body fat. Example:
     * maxGlycogen 500 and energy 800 give glycogen 500 and body fat 300, each capped. Single-pool
     * mode clamps to the range 0 to max. Effects and the client are updated right away.
     */
    public void setEnergy(double energy) {
        if (isMacrosEnabled()) {
            var config = com.fenrolor.leklai.LeklaiServerConfig.getInstance();
            glycogen = Math.min(energy, config.maxGlycogen);
            bodyFat = Math.min(Math.max(0, energy - config.maxGlycogen), config.maxBodyFat);
        } else {
            this.energy = Math.max(0, Math.min(energy, getMaxEnergy()));
        }
        updateEnergyEffects();
        sync();
    }

    @Override
    public void serverTick() {
        if (!com.fenrolor.leklai.LeklaiServerConfig.getInstance().enableNutritionSystem) return;

        // Both counters advance every tick. effectTickCounter is not reset by the step, so it can
        // reach EFFECT_INTERVAL.
        tickCounter++;
        effectTickCounter++;

        // Returns on 19 of every 20 ticks; everything below runs once per step.
        if (tickCounter < TICK_INTERVAL) return;
        tickCounter = 0;

        var config = com.fenrolor.leklai.LeklaiServerConfig.getInstance();
        var activity = ActivityLevel.detect(player);
        boolean macros = config.enableMacronutrients;

        // Basal drain per step comes from the detected activity scaled by the config rate.
        double basalDrain = activity.getBasalKcalPerSecond() * config.baseMetabolismRate;

        var weightComp = LeklaiEntityComponents.PLAYER_WEIGHT.get(player);
        int weightTier = weightComp.getWeightTier();
        // Each weight tier adds overweightDrainPerTier; for example, tier 2 at 0.1 gives ×1.2. The
        // same multiplier also scales hydration drain.
        double overweightMul = 1.0 + weightTier * config.overweightDrainPerTier;
        basalDrain *= overweightMul;

        double energyTempMul = 1.0;
        double hydrationTempMul = 1.0;
        // When Leklai.isTemporatureLoaded is set, TemperatureBridge supplies the energy multiplier
        // at index 0 and the hydration multiplier at index 1. Otherwise both stay 1.
        if (Leklai.isTemporatureLoaded) {
            double[] muls = TemperatureBridge.getDrainMultipliers(player);
            energyTempMul = muls[0];
            hydrationTempMul = muls[1];
        }

        if (macros) {
            // The protein fraction of RDI raises drain by 30% per full RDI and is not capped: 1.0
            // gives ×1.3, and 2.0 gives ×1.6.
            double proteinPct = getNutrientPercentage(NutrientType.PROTEIN);
            basalDrain *= 1.0 + proteinPct * 0.3;
            basalDrain *= energyTempMul;
            drainBasalEnergy(basalDrain);
        } else {
            energy -= basalDrain * energyTempMul;
        }

        // Digestion runs after the drain, so food absorbed this step is not charged until the next
        // step.
        processDigestion();

        if (macros) {
            drainHydration(activity, overweightMul * hydrationTempMul);
            drainNutrients();
            tickBladder();
        }

        // Clamping comes before the effect and damage checks, so a store that ran dry reads
        // exactly 0 below.
        clampValues();
        updateEnergyEffects();

        if (macros && effectTickCounter >= EFFECT_INTERVAL) {
            effectTickCounter = 0;
            if (config.enableNutrientEffects)
                effectManager.update(player, nutrientLevels);
        }

        // Starvation applies in both modes, through getEnergy.
        if (getEnergy() <= 0) {
            starvationTickCounter = tickPeriodicDamage(starvationTickCounter,
                    config.starvationDamageInterval, config.starvationDamage,
                    player.damageSources().starve());
        } else {
            starvationTickCounter = 0;
        }

        // Thirst damage needs macro mode. Outside it, the counter is held at 0.
        if (macros && hydration <= 0) {
            dehydrationTickCounter = tickPeriodicDamage(dehydrationTickCounter,
                    config.dehydrationDamageInterval, config.dehydrationDamage,
                    player.damageSources().source(LeklaiDamageType.THIRST));
        } else {
            dehydrationTickCounter = 0;
        }

        // The client is synced once per step, even when nothing visible changed.
        sync();
    }

    /**
     * Basal drain comes only from body fat; glycogen is spent only through exhaustion.
     */
    private void drainBasalEnergy(double kcal) {
        bodyFat -= kcal;
        burningFat = bodyFat > 0;
    }

    /**
     * Example: baseDrain 2 while sprinting (1.5) with a combined multiplier of 1.2 drains 3.6 per
     * step. The multiplier parameter also carries the temperature factor passed by serverTick.
     */
    private void drainHydration(ActivityLevel activity, double overweightMul) {
        double baseDrain = com.fenrolor.leklai.LeklaiServerConfig.getInstance().baseHydrationDrain;
        double activityFactor = switch (activity) {
            case IDLE -> 0.5;
            case WALKING -> 1.0;
            case SPRINTING, COMBAT -> 1.5;
            case MINING -> 1.2;
        };
        hydration -= baseDrain * activityFactor * overweightMul;
    }

    /**
     * Each nutrient drains in proportion to its fill, capped at 2× RDI. Example: RDI 100, level
     * 150, baseDrain 0.1 and drainMultiplier 1 give a ratio of 1.5 and a loss of 0.15. Empty
     * nutrients are skipped, and an RDI of 0 uses a ratio of 1.
     */
    private void drainNutrients() {
        double baseDrain = com.fenrolor.leklai.LeklaiServerConfig.getInstance().baseNutrientDrain;
        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            double current = nutrientLevels.getOrDefault(type, 0.0);
            if (current <= 0) continue;
            double rdi = profile.rdi();
            double fillRatio = rdi > 0 ? Math.min(current / rdi, 2.0) : 1.0;
            double rate = baseDrain * profile.drainMultiplier() * fillRatio;
            nutrientLevels.put(type, Math.max(0, current - rate));
        }
    }

    /**
     * Moves up to bladderRefillRate from hydration into the bladder each step. Example: hydration
     * 3 with rate 5 moves 3. Any part above maxBladder is not kept.
     */
    private void tickBladder() {
        var config = com.fenrolor.leklai.LeklaiServerConfig.getInstance();
        if (hydration > 0) {
            double kidneyOutput = Math.min(config.bladderRefillRate, hydration);
            hydration -= kidneyOutput;
            bladder = Math.min(bladder + kidneyOutput, config.maxBladder);
        }
    }

    /**
     * Advances each queued food by TICK_INTERVAL ticks and applies what it released. The stomach
     * volume drops by exactly the volume that food lost, and finished foods are removed through
     * the iterator.
     */
    private void processDigestion() {
        var it = digestingFoods.iterator();
        while (it.hasNext()) {
            var food = it.next();
            double volumeBefore = food.getVolumeInStomach();
            DigestedNutrients digested = food.process(TICK_INTERVAL);

            double fiberBoost = 1.0;
            if (isMacrosEnabled()) {
                double fiber = digested.get(NutrientType.FIBER);
                // Fiber adds 5% per unit, up to 20%: fiber 2 gives ×1.1, and fiber 4 or more gives
                // ×1.2.
                fiberBoost = 1.0 + Math.min(fiber * 0.05, 0.20);
            }

            if (isMacrosEnabled()) applyDigestedNutrients(digested, fiberBoost);
            else energy += digested.calories() * fiberBoost;

            stomachVolume -= (volumeBefore - food.getVolumeInStomach());
            if (food.isFinished()) it.remove();
        }
    }

    /**
     * Routes one step's digested nutrients into the stores. Boosted carbohydrates and fats feed
     * glycogen and body fat, water feeds hydration with overflow to the bladder, and everything
     * else is absorbed into nutrientLevels.
     */
    private void applyDigestedNutrients(DigestedNutrients digested, double fiberBoost) {
        var config = com.fenrolor.leklai.LeklaiServerConfig.getInstance();

        double sugar = digested.get(NutrientType.SUGAR) * fiberBoost;
        if (sugar > 0) {
            // Example: maxGlycogen 500, glycogen 480 and sugar 50 put 20 into glycogen, and the 30
            // left over adds 21 (×0.7) to body fat.
            double space = config.maxGlycogen - glycogen;
            double toGlycogen = Math.min(sugar, space);
            glycogen += toGlycogen;
            double excess = sugar - toGlycogen;
            if (excess > 0) bodyFat = Math.min(bodyFat + excess * 0.7, config.maxBodyFat);
            // The full boosted amount is also recorded as a nutrient level, whatever share reached
            // glycogen.
            addNutrientLevel(NutrientType.SUGAR, sugar);
        }

        // Space is measured again after sugar, so starch only gets what sugar left.
        double starch = digested.get(NutrientType.STARCH) * fiberBoost;
        if (starch > 0) {
            double space = config.maxGlycogen - glycogen;
            double toGlycogen = Math.min(starch, space);
            glycogen += toGlycogen;
            double excess = starch - toGlycogen;
            if (excess > 0) bodyFat = Math.min(bodyFat + excess * 0.7, config.maxBodyFat);
            addNutrientLevel(NutrientType.STARCH, starch);
        }

        // Dietary fats bypass glycogen and go straight to body fat, capped.
        double fat = digested.get(NutrientType.FAT) * fiberBoost;
        if (fat > 0) {
            bodyFat = Math.min(bodyFat + fat, config.maxBodyFat);
            addNutrientLevel(NutrientType.FAT, fat);
        }
        double satFat = digested.get(NutrientType.SATURATED_FAT) * fiberBoost;
        if (satFat > 0) {
            bodyFat = Math.min(bodyFat + satFat, config.maxBodyFat);
            addNutrientLevel(NutrientType.SATURATED_FAT, satFat);
        }

        // Alcohol and water are not scaled by the fiber boost.
        double alcohol = digested.get(NutrientType.ALCOHOL);
        if (alcohol > 0) addNutrientLevel(NutrientType.ALCOHOL, alcohol);

        double water = digested.get(NutrientType.WATER);
        if (water > 0) {
            double space = config.maxHydration - hydration;
            // Example: maxHydration 2000, hydration 1900 and water 250 fill hydration to 2000 and
            // send 150 to the bladder, capped at maxBladder.
            if (water <= space) {
                hydration += water;
            } else {
                hydration = config.maxHydration;
                double excess = water - space;
                bladder = Math.min(bladder + excess, config.maxBladder);
            }
        }

        // The remaining nutrients are scaled by absorption rate and capped at 1.2 × their upper
        // limit. The types handled above and the hydration-tracked type are skipped so they are
        // not counted twice.
        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (type == NutrientType.SUGAR || type == NutrientType.STARCH
                    || type == NutrientType.FAT || type == NutrientType.SATURATED_FAT
                    || type == NutrientType.ALCOHOL) continue;
            if (profile != null && profile.trackedAsHydration()) continue;
            double amount = digested.get(type) * fiberBoost;
            if (amount > 0) {
                double absorption = profile != null ? profile.absorptionRate() : 1.0;
                double upperLimit = profile != null ? profile.upperLimit() : 100.0;
                double absorbed = amount * absorption;
                double current = nutrientLevels.getOrDefault(type, 0.0);
                nutrientLevels.put(type, Math.min(current + absorbed, upperLimit * 1.2));
            }
        }
    }

    /**
     * Deals rupture damage only once stomach volume exceeds 1.2 × capacity. Example: capacity 1000
     * triggers above 1200.
     */
    private void isPlayerAreTooGreedyAndEatTooDeAtH() {
        if (stomachVolume <= stomachCapacity * 1.2) return;
        // The damage is twice max health, passed through PlateauDamageTypes.hurt with the stomach
        // rupture source.
        PlateauDamageTypes.hurt(player, player.damageSources().source(LeklaiDamageType.STOMACH_RUPTURE), player.getMaxHealth() * 2f);
    }

    /**
     * Example: amount 10 with absorption 0.8 adds 8. An unprofiled type uses full absorption and
     * an upper limit of 100, so its cap is 120.
     */
    private void addNutrientLevel(NutrientType type, double amount) {
        NutrientProfile profile = NutrientProfile.get(type);
        double absorption = profile != null ? profile.absorptionRate() : 1.0;
        double upperLimit = profile != null ? profile.upperLimit() : 100.0;
        double absorbed = amount * absorption;
        double current = nutrientLevels.getOrDefault(type, 0.0);
        nutrientLevels.put(type, Math.min(current + absorbed, upperLimit * 1.2));
    }

    /**
     * Counts ticks, adding one step each call, and hits once the interval is reached. Example:
     * interval 80 hits on every fourth step. The caller must store the returned counter.
     */
    private int tickPeriodicDamage(int counter, int interval, float damage, DamageSource source) {
        counter += TICK_INTERVAL;
        if (counter >= interval) {
            counter = 0;
            // The cast holds because this runs from serverTick, on the server level.
            player.hurtServer((ServerLevel) player.level(), source, damage);
        }
        return counter;
    }

    /**
     * Bounds only the stores of the active mode; stomach volume is floored in both.
     */
    private void clampValues() {
        var config = com.fenrolor.leklai.LeklaiServerConfig.getInstance();
        if (isMacrosEnabled()) {
            glycogen = Math.max(0, Math.min(glycogen, config.maxGlycogen));
            bodyFat = Math.max(0, Math.min(bodyFat, config.maxBodyFat));
            hydration = Math.max(0, Math.min(hydration, config.maxHydration));
            bladder = Math.max(0, Math.min(bladder, config.maxBladder));
        } else {
            energy = Math.max(0, Math.min(energy, config.maxEnergy));
        }
        stomachVolume = Math.max(0, stomachVolume);
    }

    /**
     * A tier or state is reapplied when it changes, and on every call while it is active, so
     * effects stay refreshed. Returning to 0 or false applies once, which lets NutritionEffects
     * clear the earlier state.
     */
    private void updateEnergyEffects() {
        int newTier = NutritionEffects.calculateEnergyTier(getEnergy(), getMaxEnergy());
        if (newTier != currentEnergyTier || newTier > 0) {
            NutritionEffects.applyEnergyTier(player, newTier);
            currentEnergyTier = newTier;
        }

        if (isMacrosEnabled()) {
            var config = com.fenrolor.leklai.LeklaiServerConfig.getInstance();

            int hydTier = NutritionEffects.calculateHydrationTier(hydration, config.maxHydration);
            if (hydTier != currentHydrationTier || hydTier > 0) {
                NutritionEffects.applyHydrationTier(player, hydTier);
                currentHydrationTier = hydTier;
            }

            boolean glycDepleted = glycogen <= 0;
            if (glycDepleted != wasGlycogenDepleted || glycDepleted) {
                NutritionEffects.applyGlycogenState(player, glycDepleted);
                wasGlycogenDepleted = glycDepleted;
            }

            boolean overfed = getEnergy() > getMaxEnergy();
            if (overfed != wasOverfed || overfed) {
                NutritionEffects.applyOverfedState(player, overfed);
                wasOverfed = overfed;
            }
        }
    }

    private boolean isMacrosEnabled() {
        return com.fenrolor.leklai.LeklaiServerConfig.getInstance().enableMacronutrients;
    }

    /**
     * Subtracts each loss and floors the result at 0. Unprofiled and hydration-tracked types are
     * ignored. It does not sync, so the caller must.
     */
    public void flushNutrients(Map<NutrientType, Double> losses) {
        for (var entry : losses.entrySet()) {
            NutrientType type = entry.getKey();
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            double current = nutrientLevels.getOrDefault(type, 0.0);
            nutrientLevels.put(type, Math.max(0, current - entry.getValue()));
        }
    }

    /**
     * Read-only but live view of the map, not a copy.
     */
    public Map<NutrientType, Double> getNutrientLevelsSnapshot() {
        return Collections.unmodifiableMap(nutrientLevels);
    }

    /**
     * Floors at 0 and does not sync.
     */
    public void drainBladder(double amount) { bladder = Math.max(0, bladder - amount); }

    /**
     * Packet layout: stomach volume and capacity, the mode flag, then either the macro stores,
     * quantized nutrients and a zone bitfield, or the single energy value, and finally the food
     * list.
     */
    @Override
    public void writeSyncPacket(RegistryFriendlyByteBuf buf, @NonNull ServerPlayer recipient) {
        buf.writeFloat((float) stomachVolume);
        buf.writeFloat((float) stomachCapacity);
        buf.writeBoolean(isMacrosEnabled());

        if (isMacrosEnabled()) {
            buf.writeFloat((float) glycogen);
            buf.writeFloat((float) bodyFat);
            buf.writeFloat((float) hydration);
            buf.writeFloat((float) bladder);
            buf.writeBoolean(burningFat);
            for (NutrientType type : NutrientType.values()) {
                NutrientProfile p = NutrientProfile.get(type);
                if (p == null || p.trackedAsHydration()) continue;
                double level = nutrientLevels.getOrDefault(type, 0.0);
                double cap = p.upperLimit() * 1.2;
                // Each level is packed into 16 bits as a fraction of 1.2 × upper limit. Example:
                // cap 120 and level 60 give 32767. Values above the cap become 65535.
                int quantized = cap > 0 ? (int) Math.min((level / cap) * 65535.0, 65535.0) : 0;
                buf.writeShort(quantized);
            }
            // Each tracked nutrient's zone is packed into 3 bits
            long zoneBits = 0L;
            int shift = 0;
            for (NutrientType type : NutrientType.values()) {
                NutrientProfile p = NutrientProfile.get(type);
                if (p == null || p.trackedAsHydration()) continue;
                int zoneOrd = effectManager.getZone(type).ordinal();
                // Three bits per zone allow ordinals 0 to 7. The shift grows by 3 per tracked
                // nutrient, so the 64-bit long holds 21 zones.
                zoneBits |= ((long)(zoneOrd & 0x7)) << shift;
                shift += 3;
            }
            buf.writeLong(zoneBits);
        } else {
            buf.writeFloat((float) energy);
        }

        // Only display data is sent for each food: id, ticks, volume and phase ordinal.
        buf.writeVarInt(digestingFoods.size());
        for (var food : digestingFoods) {
            buf.writeUtf(food.getItemId().toString());
            buf.writeVarInt(food.getRemainingTicks());
            buf.writeVarInt(food.getTotalTicks());
            buf.writeFloat((float) food.getVolumeInStomach());
            buf.writeByte(food.getCurrentPhase().ordinal());
        }
    }

    /**
     * Reads in exactly the order writeSyncPacket wrote. The mode comes from the packet flag, not
     * the local config.
     */
    @Override
    public void applySyncPacket(RegistryFriendlyByteBuf buf) {
        stomachVolume = buf.readFloat();
        stomachCapacity = buf.readFloat();
        boolean macros = buf.readBoolean();

        if (macros) {
            glycogen = buf.readFloat();
            bodyFat = buf.readFloat();
            hydration = buf.readFloat();
            bladder = buf.readFloat();
            burningFat = buf.readBoolean();
            for (NutrientType type : NutrientType.values()) {
                NutrientProfile p = NutrientProfile.get(type);
                if (p == null || p.trackedAsHydration()) continue;
                int quantized = buf.readUnsignedShort();
                double cap = p.upperLimit() * 1.2;
                // Reverses the quantization; for example, 32767 with cap 120 gives about 60.
                nutrientLevels.put(type, (quantized / 65535.0) * cap);
            }
            long zoneBits = buf.readLong();
            int shift = 0;
            var zones = NutrientEffectManager.NutrientZone.values();
            for (NutrientType type : NutrientType.values()) {
                NutrientProfile p = NutrientProfile.get(type);
                if (p == null || p.trackedAsHydration()) continue;
                int zoneOrd = (int)((zoneBits >> shift) & 0x7L);
                // Ordinals outside the enum fall back to LOW.
                effectManager.setZone(type, zoneOrd < zones.length
                        ? zones[zoneOrd] : NutrientEffectManager.NutrientZone.LOW);
                shift += 3;
            }
            // The energy field holds the total on the client, so code that reads it there sees
            // glycogen plus body fat.
            energy = glycogen + bodyFat;
        } else {
            energy = buf.readFloat();
        }

        // Display-only entries replace the list; an out-of-range phase falls back to STOMACH.
        digestingFoods.clear();
        int foodCount = buf.readVarInt();
        var phases = DigestingFood.DigestPhase.values();
        for (int i = 0; i < foodCount; i++) {
            Identifier itemId = Identifier.parse(buf.readUtf());
            int remainingTicks = buf.readVarInt();
            int totalTicks = buf.readVarInt();
            double volume = buf.readFloat();
            int phaseOrd = buf.readByte();
            DigestingFood.DigestPhase phase = phaseOrd >= 0 && phaseOrd < phases.length
                    ? phases[phaseOrd] : DigestingFood.DigestPhase.STOMACH;
            digestingFoods.add(DigestingFood.clientDisplay(itemId, totalTicks, remainingTicks, volume, phase));
        }
    }

    /**
     * Each missing key takes its config starting value, 0, or half RDI for nutrients, which is the
     * same as a new player.
     */
    public void readData(ValueInput input) {
        var config = com.fenrolor.leklai.LeklaiServerConfig.getInstance();
        energy = input.getDoubleOr("Energy", config.startingEnergy);
        stomachVolume = input.getDoubleOr("StomachVolume", 0);
        stomachCapacity = input.getDoubleOr("StomachCapacity", config.baseStomachCapacity);
        // Only the starvation counter is saved; the other counters start again at 0 after loading.
        starvationTickCounter = input.getIntOr("StarvationCounter", 0);

        glycogen = input.getDoubleOr("Glycogen", config.startingGlycogen);
        bodyFat = input.getDoubleOr("BodyFat", config.startingBodyFat);
        hydration = input.getDoubleOr("Hydration", config.startingHydration);
        bladder = input.getDoubleOr("Bladder", 0);

        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            double defaultLevel = profile.rdi() * 0.50;
            double val = input.getDoubleOr("Nutrient_" + type.getSerializedName(), defaultLevel);
            nutrientLevels.put(type, val);
        }

        effectManager.readData(input);

        digestingFoods.clear();
        // The saved count limits the prefixed entries read. Entries with no remaining ticks are
        // dropped, but the saved stomach volume is used as stored.
        int count = input.getIntOr("DigestingFoodCount", 0);
        input.child("DigestingFoods").ifPresent(foodsInput -> {
            for (int i = 0; i < count; i++) {
                DigestingFood food = DigestingFood.readData(foodsInput, "food_" + i + "_");
                if (food.getRemainingTicks() > 0) digestingFoods.add(food);
            }
        });
    }

    public void writeData(ValueOutput output) {
        output.putDouble("Energy", energy);
        output.putDouble("StomachVolume", stomachVolume);
        output.putDouble("StomachCapacity", stomachCapacity);
        output.putInt("StarvationCounter", starvationTickCounter);

        output.putDouble("Glycogen", glycogen);
        output.putDouble("BodyFat", bodyFat);
        output.putDouble("Hydration", hydration);
        output.putDouble("Bladder", bladder);

        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            output.putDouble("Nutrient_" + type.getSerializedName(),
                    nutrientLevels.getOrDefault(type, 0.0));
        }

        effectManager.writeData(output);

        // The count lets readData know how many food_i_ prefixes to read back.
        output.putInt("DigestingFoodCount", digestingFoods.size());
        var foodsOutput = output.child("DigestingFoods");
        for (int i = 0; i < digestingFoods.size(); i++)
            digestingFoods.get(i).writeData(foodsOutput, "food_" + i + "_");
    }

    /**
     * Resets to a fraction of the maxima. Example: with the penalty on and deathPenaltyPercentage
     * 0.2, the multiplier is 0.3; with it off, it is 0.5. The same multiplier sets each nutrient
     * against its RDI.
     */
    public void onDeath() {
        var config = com.fenrolor.leklai.LeklaiServerConfig.getInstance();
        float penaltyMul = config.enableDeathPenalty
                ? (0.50f - (float) config.deathPenaltyPercentage) : 0.50f;

        digestingFoods.clear();
        stomachVolume = 0;
        stomachCapacity = config.baseStomachCapacity;

        if (isMacrosEnabled()) {
            glycogen = config.maxGlycogen * penaltyMul;
            bodyFat = config.maxBodyFat * penaltyMul;
            hydration = config.maxHydration * penaltyMul;
            bladder = 0;
        } else {
            energy = config.maxEnergy * penaltyMul;
        }

        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            nutrientLevels.put(type, profile.rdi() * penaltyMul);
        }

        // Clears every applied effect and the remembered tiers, so the next updateEnergyEffects
        // starts again from zero.
        effectManager.removeAll(player);
        burningFat = false;
        starvationTickCounter = 0;

        currentEnergyTier = 0;
        currentHydrationTier = 0;
        wasGlycogenDepleted = false;
        wasOverfed = false;
        NutritionEffects.removeAll(player);

        sync();
    }

    /**
     * Asks the PLAYER_NUTRITION component key to send writeSyncPacket's data to clients.
     */
    public void sync() {
        LeklaiEntityComponents.PLAYER_NUTRITION.sync(player);
    }
}
