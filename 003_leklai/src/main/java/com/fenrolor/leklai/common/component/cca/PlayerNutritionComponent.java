/*
 * Models a player's food, energy and water state on the server and mirrors it to the client. It
 * keeps either a single energy pool or, when macronutrients are enabled, glycogen, body fat,
 * hydration, bladder and per-nutrient levels. Eating or drinking queues a DigestingFood and adds
 * its volume to the stomach. serverTick does real work once every 20 calls: it drains energy by
 * activity, digests every queued food into the pools, drains hydration and nutrients, clamps the
 * values, then applies tiered effects and starvation or thirst damage. Config is read on each
 * call, so the mode flag decides which fields are live, and the sync and save methods must write
 * and read fields in matching order.
 */
package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.data.FoodNutritionDataEntry;
import com.fenrolor.leklai.common.init.LeklaiDamageType;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9129;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public final class PlayerNutritionComponent implements AutoSyncedComponent, ServerTickingComponent {
    /**
     * serverTick only does work on every 20th call; the same value is passed to food.process and
     * added to the periodic damage counters, so those advance in ticks.
     */
    private static final int TICK_INTERVAL = 20;        // drain once per second
    /**
     * effectTickCounter increments on every call but is only checked on processing ticks; since
     * 100 is a multiple of 20, effects fire every 100 ticks.
     */
    private static final int EFFECT_INTERVAL = 100;      // 5 seconds
    /**
     * Upper bound on queued foods; when the list is full, the oldest entry is dropped and its
     * remaining volume is subtracted before a new one is added.
     */
    private static final int MAX_DIGESTING_FOODS = 16;

    /**
     * Owning player, used for effects, damage, random rolls and world access.
     */
    private final class_1657 player;

    // Simple energy pool (used when macronutrients are disabled)
    private double energy;

    // Stomach and digestion
    private double stomachVolume;
    /**
     * Set from config on construction and reset on death; it is compared against stomachVolume to
     * trigger the overfill effect and rupture damage.
     */
    private double stomachCapacity;
    /**
     * Kept oldest first so removeFirst evicts the oldest meal; on the client it holds display-only
     * entries rebuilt on each sync.
     */
    private final List<DigestingFood> digestingFoods = new ArrayList<>();

    // Shared: status effect tracking
    private int currentEnergyTier;

    // Tick counters
    private int tickCounter;
    /**
     * Counts every call; it is reset only when macro mode fires the periodic effects.
     */
    private int effectTickCounter;
    /**
     * Advances in steps of TICK_INTERVAL toward the configured starvation interval, resets
     * whenever energy is positive, and is persisted.
     */
    private int starvationTickCounter;
    /**
     * Same scheme as starvation but with a fixed 60-tick interval; it is not persisted.
     */
    private int dehydrationTickCounter;

    // Macronutrient mode
    private double glycogen;            // fast carbs → immediate energy
    /**
     * Filled by fat intake and by sugar or starch overflow; drained at half the deficit rate once
     * glycogen runs out.
     */
    private double bodyFat;             // reserve fat → long-term energy storage
    private double hydration;
    private double bladder;
    /**
     * Holds only types that have a profile not tracked as hydration; hydration-tracked types are
     * served from the hydration field instead.
     */
    private final EnumMap<NutrientType, Double> nutrientLevels = new EnumMap<>(NutrientType.class);
    /**
     * Set by drainEnergy when glycogen could not cover the drain; it holds the energy tier at 1 or
     * higher.
     */
    private boolean burningFat;

    // Nutrient effect state machine
    private final NutrientEffectManager effectManager = new NutrientEffectManager();


    /**
     * addExhaustion caps it at 40; each processing tick adds half of it to the drain, then shrinks
     * it by the configured decay fraction.
     */
    private float accumulatedExhaustion;

    /**
     * Both the single energy pool and the macro pools are seeded from config regardless of mode,
     * so switching modes finds sensible values.
     */
    public PlayerNutritionComponent(class_1657 player) {
        this.player = player;
        var config = LeklaiServerConfig.getInstance();
        this.energy = config.startingEnergy;
        this.stomachCapacity = config.baseStomachCapacity;
        this.glycogen = config.startingGlycogen;
        this.bodyFat = config.startingBodyFat;
        this.hydration = config.startingHydration;
        initNutrientDefaults();
    }

    /**
     * Each tracked nutrient starts at half its RDI, e.g. RDI 50 gives 25; types with no profile
     * stay absent and later read as 0.
     */
    private void initNutrientDefaults() {
        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            double startLevel = profile.rdi() * 0.5;
            nutrientLevels.put(type, startLevel);
        }
    }

    /**
     * In macro mode the energy field is ignored and energy is the sum of both stores, e.g. 300
     * glycogen plus 1200 fat reads as 1500.
     */
    public double getEnergy() {
        if (isMacrosEnabled()) {
          return  glycogen + bodyFat;
        }
        return energy;
    }
    public double getMaxEnergy() {
        if (isMacrosEnabled()) {
            var config = LeklaiServerConfig.getInstance();
            return config.maxGlycogen + config.maxBodyFat;
        }
        return LeklaiServerConfig.getInstance().maxEnergy;
    }
    public double getGlycogen() { return glycogen; }
    public double getMaxGlycogen() { return  LeklaiServerConfig.getInstance().maxGlycogen;}
    public double getBodyFat() { return bodyFat; }
    public double getMaxBodyFat() { return LeklaiServerConfig.getInstance().maxBodyFat;}

    public double getHydration() { return hydration; }
    public double getMaxHydration() {return LeklaiServerConfig.getInstance().maxHydration; }

    public double getBladder() { return bladder; }
    public double getMaxBladder() {return LeklaiServerConfig.getInstance().maxBladder;}

    public boolean isBurningFat() { return burningFat; }

    /**
     * Types without a tracked entry return 0 through getOrDefault.
     */
    public double getNutrientLevel(NutrientType type) {
        NutrientProfile profile = NutrientProfile.get(type);
        if (profile != null && profile.trackedAsHydration()) return hydration;
        return nutrientLevels.getOrDefault(type, 0.0);
    }

    /** Returns the nutrient as a fraction of its RDI (0.0 to ∞), or of max hydration for hydration-tracked nutrients. */
    public double getNutrientPercentage(NutrientType type) {
        NutrientProfile profile = NutrientProfile.get(type);
        if (profile != null && profile.trackedAsHydration()) {
            double max = getMaxHydration();
            return max > 0 ? hydration / max : 0;
        }
        // A type with no profile falls back to an RDI of 50, so a level of 25 reads as 0.5; a zero
        // or negative RDI yields 0 instead of dividing.
        double rdi = profile != null ? profile.rdi() : 50.0;
        return rdi > 0 ? nutrientLevels.getOrDefault(type, 0.0) / rdi : 0;
    }

    public NutrientEffectManager getEffectManager() { return effectManager; }

    public void addExhaustion(float amount) {
        // Saturates at 40, e.g. 38 plus 5 stores 40; the value is consumed and decayed in
        // serverTick.
        accumulatedExhaustion = Math.min(accumulatedExhaustion + amount, 40.0f);
    }

    public List<DigestingFood> getDigestingFoods() {
        // Read-only view over the live list, so callers see later changes but cannot modify it.
        return Collections.unmodifiableList(digestingFoods);
    }

    public double getStomachVolume() { return stomachVolume; }
    public double getMaxStomachVolume() { return stomachCapacity; }

    /**
     * Looks up nutrition data, adjusts it for water purity, rolls contamination, queues the food,
     * then checks the stomach against capacity; the whole call is skipped while the system is
     * disabled.
     */
    public void onEat(class_1799 food) {
        if (!LeklaiServerConfig.getInstance().enableNutritionSystem) return;

        // The computed entry is tried first and the registry entry is the fallback; if both are
        // null the item has no nutrition data and nothing changes, not even a sync.
        FoodNutritionDataEntry data = FoodNutritionDataEntry.getOrCompute(player.method_73183().method_30349(), food);
        if (data == null) {
            data = FoodNutritionDataEntry.getEntry(player.method_73183().method_30349(), food.method_7909()).orElse(null);
        }
        if (data == null) return;

        // Purity only scales the water nutrient and the water minerals, and only for stacks that
        // carry a purity value.
        if (LeklaiServerConfig.getInstance().enableWaterPurity && WaterPurity.hasPurity(food)) {
            int purity = WaterPurity.getFromStack(food);
            float hydrationMult = WaterPurity.getHydrationMultiplier(purity);
            data = data.withScaledNutrient(NutrientType.WATER, hydrationMult);
            float mineralMult = WaterPurity.getMineralMultiplier(purity);
            data = data.withWaterMinerals(mineralMult);
        }

        if (LeklaiServerConfig.getInstance().enableContamination && data.contaminationChance() > 0) {
            rollContamination(data.contaminationChance());
        }

        // Eviction happens before the add, so the list never grows past 16, and subtracting the
        // evicted food's remaining volume keeps stomachVolume equal to the sum of queued volumes.
        if (digestingFoods.size() >= MAX_DIGESTING_FOODS) stomachVolume -= digestingFoods.removeFirst().getVolumeInStomach();

        class_2960 itemId = class_7923.field_41178.method_10221(food.method_7909());
        digestingFoods.add(new DigestingFood(itemId, data));
        stomachVolume += data.volume();

        // Above capacity a 200-tick effect is applied; above 120% rupture damage is also dealt,
        // e.g. with capacity 1000, volume 1100 gives only the effect and 1250 gives both.
        if (stomachVolume > stomachCapacity) {
            player.method_6092(new class_1293(class_1294.field_5916, 200, 0, false, true, true));
        }
        if (stomachVolume > stomachCapacity * 1.2) {
            // Damage equals twice the value returned by player.method_6063().
            player.method_64397((class_3218) player.method_73183(), PlateauDamageTypes.source(player.method_73183(), LeklaiDamageType.STOMACH_RUPTURE), player.method_6063() * 2f);
        }

        sync();
    }

    /**
     * Rolls a random float from the player's random source and returns if it is not below the
     * chance. For chance 0.3 the duration is 200 + 0.3 * 400 = 320 ticks at amplifier 0; for
     * chance 0.8 it is 520 ticks and the second effect gets amplifier 1. The first effect always
     * uses amplifier 0.
     */
    public void rollContamination(float contaminationChance) {
        if (player.method_59922().method_43057() >= contaminationChance) return;
        int amplifier = contaminationChance >= 0.8f ? 1 : 0;
        int duration = (int) (200 + contaminationChance * 400);
        player.method_6092(new class_1293(class_1294.field_5916, duration, 0, false, true, true));
        player.method_6092(new class_1293(class_1294.field_5899, duration, amplifier, false, true, true));
    }

    /**
     * Builds a fixed hand-scooped water entry, scales it by purity, and queues it like food; it
     * only acts in macro mode.
     */
    public void onDrinkWaterSource(int purityLevel) {
        if (!LeklaiServerConfig.getInstance().enableNutritionSystem) return;
        if (!isMacrosEnabled()) return;
        var config = LeklaiServerConfig.getInstance();

        FoodNutritionDataEntry data = FoodNutritionDataEntry.handScoopedWater(100f, 100);
        // A negative purityLevel skips both the purity scaling and the contamination roll.
        if (config.enableWaterPurity && purityLevel >= 0) {
            float hydrationMult = WaterPurity.getHydrationMultiplier(purityLevel);
            data = data.withScaledNutrient(NutrientType.WATER, hydrationMult);
            data = data.withWaterMinerals(WaterPurity.getMineralMultiplier(purityLevel));
            if (config.enableContamination) {
                float contamChance = WaterPurity.getContaminationChance(purityLevel);
                if (contamChance > 0) rollContamination(contamChance);
            }
        }

        if (digestingFoods.size() >= MAX_DIGESTING_FOODS) stomachVolume -= digestingFoods.removeFirst().getVolumeInStomach();

        // The drink is queued under a fixed item id so it can be shown in the digestion list.
        class_2960 itemId = class_7923.field_41178.method_10221(class_1802.field_8705);
        digestingFoods.add(new DigestingFood(itemId, data));
        stomachVolume += data.volume();

        if (stomachVolume > stomachCapacity) {
            player.method_6092(new class_1293(class_1294.field_5916, 200, 0, false, true, true));
        }
        if (stomachVolume > stomachCapacity * 1.2) {
            // Here rupture damage is dealt through method_64419 with Float.MAX_VALUE, unlike the
            // amount used in onEat.
            player.method_64419(PlateauDamageTypes.source(player.method_73183(), LeklaiDamageType.STOMACH_RUPTURE), Float.MAX_VALUE);
        }

        sync();
    }

    /**
     * In macro mode the value fills glycogen first and spills into fat, e.g. with maxGlycogen 500
     * and maxBodyFat 2000, setting 800 gives 500 glycogen and 300 fat.
     */
    public void setEnergy(double energy) {
        if (isMacrosEnabled()) {
            var config = LeklaiServerConfig.getInstance();
            this.glycogen = Math.min(energy, config.maxGlycogen);
            this.bodyFat = Math.min(Math.max(0, energy - config.maxGlycogen), config.maxBodyFat);
        } else {
            this.energy = Math.max(0, Math.min(energy, getMaxEnergy()));
        }
        updateEnergyEffects();
        sync();
    }

    // ---- Server tick ----

    @Override
    public void serverTick() {
        // Returning before the counters increment freezes all timers while the system is disabled.
        if (!LeklaiServerConfig.getInstance().enableNutritionSystem) return;

        tickCounter++;
        effectTickCounter++;
        // Calls between processing ticks only advance the counters.
        if (tickCounter < TICK_INTERVAL) return;
        tickCounter = 0;

        var config = LeklaiServerConfig.getInstance();
        boolean macros = config.enableMacronutrients;

        // 1. Energy depletion
        ActivityLevel activity = ActivityLevel.detect(player);
        // Example: 2 kcal/s activity at metabolism rate 1.0 with 10 exhaustion gives 2 + 5 = 7.
        double drain = activity.getKcalPerSecond() * config.baseMetabolismRate;
        drain += (accumulatedExhaustion * 0.5);

        // Exhaustion decays by a fraction of itself, e.g. 10 at rate 0.1 becomes 9; the floor at 0
        // covers rates above 1.
        accumulatedExhaustion = Math.max(0,
                accumulatedExhaustion - accumulatedExhaustion * config.exhaustionDecayRate);

        if (macros) {
            double proteinPct = getNutrientPercentage(NutrientType.PROTEIN);
            // Protein raises the drain in proportion to its RDI fraction without a cap, e.g.
            // protein at 100% turns 7 into 9.1.
            drain *= 1.0 + (proteinPct * 0.3);
            drainEnergy(drain);
        } else {
            // The single pool may go negative here; clampValues floors it at 0 later in the tick.
            energy -= drain;
        }

        // 3. Stomach digestion
        processDigestion();

        // 4. Macro-only resource drains (once per interval)
        if (macros) {
            // Hydration drains before tickBladder so the kidney transfer works on the already
            // drained amount.
            drainHydration(activity);
            drainNutrients();
            tickBladder();
        }

        // Clamping happens before the tier update so the energy tier is computed from in-range
        // values.
        clampValues();
        updateEnergyEffects();

        // 6. Periodic effects (every 5s)
        if (macros && effectTickCounter >= EFFECT_INTERVAL) {
            // Hydration effects and nutrient zone updates run only in macro mode, once per 100
            // ticks.
            effectTickCounter = 0;
            applyHydrationEffects();
            if (config.enableNutrientEffects) {
                // The effect manager receives the live nutrient map rather than a copy.
                effectManager.update(player, nutrientLevels);
            }
        }

        // 7. Starvation (energy = 0)
        if (getEnergy() <= 0) {
            // Starvation uses the configured interval and damage with a damage source obtained
            // from player.method_48923().
            starvationTickCounter = tickPeriodicDamage(starvationTickCounter,
                    config.starvationDamageInterval, config.starvationDamage, player.method_48923().method_48825());
        } else {
            starvationTickCounter = 0;
        }

        // 8. Dehydration (hydration = 0)
        if (macros && hydration <= 0) {
            // Thirst deals 1.5 damage every 60 ticks, i.e. every third processing tick while
            // hydration stays at 0.
            dehydrationTickCounter = tickPeriodicDamage(dehydrationTickCounter,
                    60, 1.5f, PlateauDamageTypes.source(player.method_73183(), LeklaiDamageType.THIRST));
        } else {
            dehydrationTickCounter = 0;
        }

        // Client state is resent on every processing tick.
        sync();
    }

    /**
     * Glycogen pays first; a shortfall is charged to fat at half, e.g. glycogen 3 and drain 7
     * leaves glycogen 0 and removes 2 fat. Fat may dip below 0 until clampValues runs.
     */
    private void drainEnergy(double kcal) {
        if (glycogen >= kcal) {
            glycogen -= kcal;
            burningFat = false;
        } else {
            double remaining = kcal - glycogen;
            glycogen = 0;
            // Body fat covers the deficit at half the rate
            bodyFat -= remaining * 0.5;
            burningFat = true;
        }
    }

    /**
     * Each activity scales the configured base drain, e.g. base 0.5 while sprinting removes 3
     * hydration per second.
     */
    private void drainHydration(ActivityLevel activity) {
        double baseDrain = LeklaiServerConfig.getInstance().baseHydrationDrain;
        double multiplier = switch (activity) {
            case IDLE -> 1.0;
            case WALKING -> 2.0;
            case SPRINTING, COMBAT -> 6.0;  // swing = sweat
            case MINING -> 4.0;
        };
        hydration -= baseDrain * multiplier;
    }

    /**
     * Each tracked nutrient above zero loses baseDrain × its drain multiplier × its RDI fill
     * ratio, capped at 2. Example: RDI 50 and level 25 give a ratio of 0.5, so base 0.1 with
     * multiplier 2 removes 0.1. A zero RDI uses a ratio of 1.
     */
    private void drainNutrients() {
        double baseDrain = LeklaiServerConfig.getInstance().baseNutrientDrain;
        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            double current = nutrientLevels.getOrDefault(type, 0.0);
            if (current <= 0) continue;
            double rdi = profile.rdi();
            // Burn faster when well-fed, slower when depleted
            double fillRatio = rdi > 0 ? Math.min(current / rdi, 2.0) : 1.0;
            double rate = baseDrain * profile.drainMultiplier() * fillRatio;
            nutrientLevels.put(type, Math.max(0, current - rate));
        }
    }

    /**
     * Moves up to the refill rate from hydration into the bladder, e.g. rate 2 with hydration 1.5
     * moves 1.5; anything beyond maxBladder is lost rather than returned.
     */
    private void tickBladder() {
        var config = LeklaiServerConfig.getInstance();
        if (hydration > 0) {
            double kidneyOutput = Math.min(config.bladderRefillRate, hydration);
            hydration -= kidneyOutput;
            bladder = Math.min(bladder + kidneyOutput, config.maxBladder);
        }
    }

    /**
     * Advances every queued food by one interval and feeds what it released into the pools.
     * stomachVolume shrinks by each food's drop in volume, and finished foods are removed through
     * the iterator, which avoids a ConcurrentModificationException.
     */
    private void processDigestion() {
        Iterator<DigestingFood> it = digestingFoods.iterator();
        while (it.hasNext()) {
            DigestingFood food = it.next();
            double volumeBefore = food.getVolumeInStomach();
            DigestedNutrients digested = food.process(TICK_INTERVAL);

            double fiberBoost = 1.0;
            if (isMacrosEnabled()) {
                double fiber = digested.get(NutrientType.FIBER);
                // Fiber released this step speeds absorption by 5% per unit up to 20%, e.g. fiber
                // 2 gives 1.1 and fiber 4 or more gives 1.2.
                fiberBoost = 1.0 + Math.min(fiber * 0.05, 0.2);
            }

            if (isMacrosEnabled()) {
                applyDigestedNutrients(digested, fiberBoost);
            } else {
                // The single-pool mode uses only calories, scaled by the fiber boost, which is 1.0
                // here.
                energy += digested.calories() * fiberBoost;
            }

            stomachVolume -= (volumeBefore - food.getVolumeInStomach());
            if (food.isFinished()) it.remove();
        }
    }

    /**
     * Sugar and starch fill glycogen and overflow into fat at 70%, fat goes straight to body fat,
     * water fills hydration and overflows into the bladder, and the remaining nutrients are
     * absorbed into the buffers. Example: maxGlycogen 500, glycogen 480 and sugar 50 put 20 into
     * glycogen and 21 of the 30 excess into fat.
     */
    private void applyDigestedNutrients(DigestedNutrients digested, double fiberBoost) {
        var config = LeklaiServerConfig.getInstance();

        // Sugar → glycogen, overflow → body fat at 70%
        double sugar = digested.get(NutrientType.SUGAR) * fiberBoost;
        if (sugar > 0) {
            double space = config.maxGlycogen - glycogen;
            double toGlycogen = Math.min(sugar, space);
            glycogen += toGlycogen;
            double excess = sugar - toGlycogen;
            // Overflow is capped at maxBodyFat, so anything beyond it is discarded.
            if (excess > 0) bodyFat = Math.min(bodyFat + excess * 0.7, config.maxBodyFat);
            addNutrientLevel(NutrientType.SUGAR, sugar);
        }

        // Starch → same pipeline as sugar
        double starch = digested.get(NutrientType.STARCH) * fiberBoost;
        // Starch sees the glycogen space left after sugar, so sugar fills glycogen first.
        if (starch > 0) {
            double space = config.maxGlycogen - glycogen;
            double toGlycogen = Math.min(starch, space);
            glycogen += toGlycogen;
            double excess = starch - toGlycogen;
            if (excess > 0) bodyFat = Math.min(bodyFat + excess * 0.7, config.maxBodyFat);
            addNutrientLevel(NutrientType.STARCH, starch);
        }

        // Fat → body fat directly
        double fat = digested.get(NutrientType.FAT) * fiberBoost;
        if (fat > 0) {
            // Fat bypasses glycogen entirely and never overflows anywhere.
            bodyFat = Math.min(bodyFat + fat, config.maxBodyFat);
            addNutrientLevel(NutrientType.FAT, fat);
        }

        // Saturated fat → same pipeline as fat
        double satFat = digested.get(NutrientType.SATURATED_FAT) * fiberBoost;
        if (satFat > 0) {
            bodyFat = Math.min(bodyFat + satFat, config.maxBodyFat);
            addNutrientLevel(NutrientType.SATURATED_FAT, satFat);
        }

        // Alcohol → alcohol nutrient level
        double alcohol = digested.get(NutrientType.ALCOHOL);
        // Alcohol is not scaled by the fiber boost.
        if (alcohol > 0) {
            addNutrientLevel(NutrientType.ALCOHOL, alcohol);
        }

        // Water → hydration tank, overflow → bladder
        double water = digested.get(NutrientType.WATER);
        // Water is not fiber-boosted; e.g. max 100, hydration 90 and water 25 leave hydration at
        // 100 and add 15 to the bladder.
        if (water > 0) {
            double space = config.maxHydration - hydration;
            if (water <= space) {
                hydration += water;
            } else {
                hydration = config.maxHydration;
                double excess = water - space;
                bladder = Math.min(bladder + excess, config.maxBladder);
            }
        }

        // Micronutrients → nutrient buffers (skip macros + hydration-tracked)
        for (NutrientType type : NutrientType.values()) {
            // Fiber and protein are not excluded here, so fiber also boosts its own absorption; a
            // type with no profile uses absorption 1.0 and a cap of 120.
            NutrientProfile profile = NutrientProfile.get(type);
            if (type == NutrientType.SUGAR || type == NutrientType.STARCH
                    || type == NutrientType.FAT || type == NutrientType.SATURATED_FAT
                    || type == NutrientType.ALCOHOL
                    || (profile != null && profile.trackedAsHydration())) continue;
            double amount = digested.get(type) * fiberBoost;
            if (amount <= 0) continue;
            // Apply nutrient's own absorption rate
            double absorption = profile != null ? profile.absorptionRate() : 1.0;
            double upperLimit = profile != null ? profile.upperLimit() : 100.0;
            double absorbed = amount * absorption;
            double current = nutrientLevels.getOrDefault(type, 0.0);
            // The cap is 1.2 × upperLimit, e.g. 120 for a limit of 100, which is the same range
            // the sync packet quantizes over.
            nutrientLevels.put(type, Math.min(current + absorbed, upperLimit * 1.2));
        }
    }

    /**
     * Same absorption and cap rules as the micronutrient loop, used to record the macros that were
     * already routed into the energy stores.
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
     * Below 10% hydration the first effect is applied at amplifier 1 along with a second effect;
     * below 30% only the first applies, at amplifier 0. The max with 1 avoids dividing by a zero
     * or tiny maximum, e.g. 25/100 falls in the 30% band.
     */
    private void applyHydrationEffects() {
        double hydrationPct = hydration / Math.max(1, getMaxHydration());
        if (hydrationPct < 0.1) { // below 10% hydration
            applyEffectIfAbsent(class_1294.field_5909, 600, 1);
            applyEffectIfAbsent(class_1294.field_5901, 600, 0);
        } else if (hydrationPct < 0.3) { // below 30% hydration
            applyEffectIfAbsent(class_1294.field_5909, 600, 0);
        }
    }

    /**
     * An effect already present is left alone, so a stronger or longer existing instance is
     * neither refreshed nor downgraded.
     */
    private void applyEffectIfAbsent(class_6880<class_1291> effect, int duration, int amplifier) {
        if (!player.method_6059(effect)) {
            player.method_6092(new class_1293(effect, duration, amplifier, false, false, true));
        }
    }

    /**
     * Advances the counter by one interval and deals damage when it reaches the interval, e.g.
     * with interval 80 damage lands on the fourth call. Damage is only applied in a server level,
     * and the caller must store the returned counter.
     */
    private int tickPeriodicDamage(int counter, int interval, float damage, class_1282 source) {
        counter += TICK_INTERVAL;
        if (counter >= interval) {
            counter = 0;
            if (player.method_73183() instanceof class_3218 serverLevel) {
                player.method_64397(serverLevel, source, damage);
            }
        }
        return counter;
    }

    /**
     * Macro mode clamps the four stores to [0, max]; single-pool mode clamps only energy. The
     * stomach is floored at 0 in both modes because its accounting is subtraction-based.
     */
    private void clampValues() {
        var config = LeklaiServerConfig.getInstance();
        if (isMacrosEnabled()) {
            this.glycogen = Math.max(0, Math.min(this.glycogen, config.maxGlycogen));
            this.bodyFat = Math.max(0, Math.min(this.bodyFat, config.maxBodyFat));
            this.hydration = Math.max(0, Math.min(this.hydration, config.maxHydration));
            this.bladder = Math.max(0, Math.min(this.bladder, config.maxBladder));
        } else {
            this.energy = Math.max(0, Math.min(this.energy, config.maxEnergy));
        }
        this.stomachVolume = Math.max(0, this.stomachVolume);
    }

    /**
     * Effects are reapplied only when the tier changes; while burning fat in macro mode the tier
     * is held at 1 or higher.
     */
    private void updateEnergyEffects() {
        int newTier = NutritionEffects.calculateTier(getEnergy(), getMaxEnergy());
        if (isMacrosEnabled() && burningFat && newTier < 1) {
            newTier = 1;
        }
        if (newTier != currentEnergyTier) {
            NutritionEffects.applyTier(player, newTier);
            currentEnergyTier = newTier;
        }
    }

    /**
     * Read from config on each call, so the mode can change between ticks.
     */
    private boolean isMacrosEnabled() {
        return LeklaiServerConfig.getInstance().enableMacronutrients;
    }

    /**
     * Subtracts the given amounts from the tracked nutrient levels, flooring each at zero.
     * Hydration-tracked nutrients are ignored.
     */
    public void flushNutrients(Map<NutrientType, Double> losses) {
        // Types without a profile or tracked as hydration are skipped, and absent entries count as
        // 0 before subtracting.
        for (var entry : losses.entrySet()) {
            NutrientType type = entry.getKey();
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            double current = nutrientLevels.getOrDefault(type, 0.0);
            nutrientLevels.put(type, Math.max(0, current - entry.getValue()));
        }
    }

    public Map<NutrientType, Double> getNutrientLevelsSnapshot() {
        // Read-only view over the live map, not a copy.
        return Collections.unmodifiableMap(nutrientLevels);
    }

    /**
     * Floors at 0 and does not sync by itself.
     */
    public void drainBladder(double amount) {
        this.bladder = Math.max(0, this.bladder - amount);
    }

    // ====================================================================
    // Sync and data persistence
    // ====================================================================



    public void writeSyncPacket(class_9129 buf, class_3222 recipient) {
        // The write order must match applySyncPacket exactly; the macro flag is written first so
        // the reader knows which branch follows.
        buf.method_52941((float) stomachVolume);
        buf.method_52941((float) stomachCapacity);
        buf.method_52964(isMacrosEnabled());
        if (isMacrosEnabled()) {
            buf.method_52941((float) glycogen);
            buf.method_52941((float) bodyFat);
            buf.method_52941((float) hydration);
            buf.method_52941((float) bladder);
            buf.method_52964(burningFat);
            // Nutrient levels: quantize to short (0-65535 mapped from 0-upperLimit*1.2)
            for (NutrientType type : NutrientType.values()) {
                NutrientProfile p = NutrientProfile.get(type);
                if (p == null || p.trackedAsHydration()) continue;
                double level = nutrientLevels.getOrDefault(type, 0.0);
                double cap = p.upperLimit() * 1.2;
                // Each level is mapped onto 0–65535 over 1.2 × upperLimit, e.g. limit 100 and
                // level 60 give 32767; levels above the cap saturate at 65535.
                int quantized = cap > 0 ? (int) Math.min(level / cap * 65535, 65535) : 0;
                buf.method_52998(quantized);
            }
            // Effect zones: pack zones (3 bits each) into a long
            long zoneBits = 0;
            int shift = 0;
            for (NutrientType type : NutrientType.values()) {
                NutrientProfile p = NutrientProfile.get(type);
                if (p == null || p.trackedAsHydration()) continue;
                int zoneOrd = effectManager.getZone(type).ordinal();
                // Each tracked type takes 3 bits in type order, so zone ordinals above 7 are
                // masked off.
                zoneBits |= ((long) (zoneOrd & 0x7)) << shift;
                shift += 3;
            }
            buf.method_52974(zoneBits);
        } else {
            buf.method_52941((float) energy);
        }
        // Foods are sent with their id, remaining and total ticks, volume, and phase ordinal as
        // one byte.
        buf.method_10804(digestingFoods.size());
        for (DigestingFood food : digestingFoods) {
            buf.method_10814(food.getItemId().toString());
            buf.method_10804(food.getRemainingTicks());
            buf.method_10804(food.getTotalTicks());
            buf.method_52941((float) food.getVolumeInStomach());
            buf.method_52997(food.getCurrentPhase().ordinal());
        }
    }

    @Override
    public void applySyncPacket(class_9129 buf) {
        // Fields are read in the order writeSyncPacket writes them.
        this.stomachVolume = buf.readFloat();
        this.stomachCapacity = buf.readFloat();
        boolean macros = buf.readBoolean();
        if (macros) {
            this.glycogen = buf.readFloat();
            this.bodyFat = buf.readFloat();
            this.hydration = buf.readFloat();
            this.bladder = buf.readFloat();
            this.burningFat = buf.readBoolean();
            // Nutrient levels: dequantize from short
            for (NutrientType type : NutrientType.values()) {
                NutrientProfile p = NutrientProfile.get(type);
                if (p == null || p.trackedAsHydration()) continue;
                int quantized = buf.readUnsignedShort();
                double cap = p.upperLimit() * 1.2;
                // Reverses the quantization, e.g. 32767 with a cap of 120 gives about 60.
                nutrientLevels.put(type, (quantized / 65535.0) * cap);
            }
            // Effect zones: unpack from long
            long zoneBits = buf.readLong();
            int shift = 0;
            var zones = NutrientEffectManager.NutrientZone.values();
            for (NutrientType type : NutrientType.values()) {
                NutrientProfile p = NutrientProfile.get(type);
                if (p == null || p.trackedAsHydration()) continue;
                int zoneOrd = (int) ((zoneBits >> shift) & 0x7);
                // An ordinal outside the zone enum falls back to LOW.
                effectManager.setZone(type, zoneOrd < zones.length ? zones[zoneOrd] : NutrientEffectManager.NutrientZone.LOW);
                shift += 3;
            }
            // On the client the energy field is derived from the two stores so it reads the same
            // as on the server.
            this.energy = glycogen + bodyFat;
        } else {
            this.energy = buf.readFloat();
        }
        // The client list is rebuilt from scratch with display-only entries on every packet.
        this.digestingFoods.clear();
        int foodCount = buf.method_10816();
        var phases = DigestingFood.DigestPhase.values();
        for (int i = 0; i < foodCount; i++) {
            class_2960 itemId = class_2960.method_60654(buf.method_19772());
            int remainingTicks = buf.method_10816();
            int totalTicks = buf.method_10816();
            double volume = buf.readFloat();
            int phaseOrd = buf.readByte();
            var phase = phaseOrd >= 0 && phaseOrd < phases.length
                    ? phases[phaseOrd] : DigestingFood.DigestPhase.STOMACH;
            this.digestingFoods.add(DigestingFood.clientDisplay(
                    itemId, totalTicks, remainingTicks, volume, phase));
        }
    }

    /**
     * Missing keys fall back to the config starting values, and nutrients fall back to half their
     * RDI as in the constructor.
     */
    public void readData(class_11368 input) {
        var config = LeklaiServerConfig.getInstance();
        this.energy = input.method_71422("Energy", config.startingEnergy);
        this.stomachVolume = input.method_71422("StomachVolume", 0.0);
        this.stomachCapacity = input.method_71422("StomachCapacity", config.baseStomachCapacity);
        this.starvationTickCounter = input.method_71424("StarvationCounter", 0);

        this.glycogen = input.method_71422("Glycogen", config.startingGlycogen);
        this.bodyFat = input.method_71422("BodyFat", config.startingBodyFat);
        this.hydration = input.method_71422("Hydration", config.startingHydration);
        this.bladder = input.method_71422("Bladder", 0.0);

        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            double defaultLevel = profile.rdi() * 0.5;
            double val = input.method_71422("Nutrient_" + type.method_15434(), defaultLevel);
            nutrientLevels.put(type, val);
        }

        effectManager.readData(input);

        digestingFoods.clear();
        // The count is stored separately from the child data, and foods are read only if that
        // child exists.
        int count = input.method_71424("DigestingFoodCount", 0);
        input.method_71420("DigestingFoods").ifPresent(foodsInput -> {
            for (int i = 0; i < count; i++) {
                DigestingFood food = DigestingFood.readData(foodsInput, "food_" + i + "_");
                // Entries with no remaining ticks are dropped, while stomachVolume keeps its
                // stored value.
                if (food.getRemainingTicks() <= 0) continue;
                digestingFoods.add(food);
            }
        });
    }

    /**
     * Both the single pool and the macro stores are written in either mode; the tick counters
     * other than starvation, exhaustion, burningFat and the energy tier are not saved.
     */
    public void writeData(class_11372 output) {
        output.method_71463("Energy", energy);
        output.method_71463("StomachVolume", stomachVolume);
        output.method_71463("StomachCapacity", stomachCapacity);
        output.method_71465("StarvationCounter", starvationTickCounter);

        output.method_71463("Glycogen", glycogen);
        output.method_71463("BodyFat", bodyFat);
        output.method_71463("Hydration", hydration);
        output.method_71463("Bladder", bladder);

        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            output.method_71463("Nutrient_" + type.method_15434(), nutrientLevels.getOrDefault(type, 0.0));
        }

        effectManager.writeData(output);

        output.method_71465("DigestingFoodCount", digestingFoods.size());
        // Each food's keys carry a food_<index>_ prefix, matching what readData reads back.
        class_11372 foodsOutput = output.method_71461("DigestingFoods");
        for (int i = 0; i < digestingFoods.size(); i++) {
            digestingFoods.get(i).writeData(foodsOutput, "food_" + i + "_");
        }
    }

    /**
     * Applies the death penalty to all resources and clears digestion.
     */
    public void onDeath() {
        var config = LeklaiServerConfig.getInstance();
        // Resources are reset to a fraction of their maximum, e.g. a 0.2 penalty gives 0.5 - 0.2 =
        // 0.3; without the death penalty they reset to half.
        float penaltyMul = config.enableDeathPenalty
                ? (0.5F - config.deathPenaltyPercentage) : 0.5F;

        // Clear digestion (stomach is emptied on death)
        digestingFoods.clear();
        this.stomachVolume = 0;
        this.stomachCapacity = config.baseStomachCapacity;

        // Penalize all resources
        if (isMacrosEnabled()) {
            this.glycogen = config.maxGlycogen * penaltyMul;
            this.bodyFat = config.maxBodyFat * penaltyMul;
            this.hydration = config.maxHydration * penaltyMul;
            this.bladder = 0;
        } else {
            this.energy = config.maxEnergy * penaltyMul;
        }

        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            // Nutrients reset to their RDI times the same multiplier.
            nutrientLevels.put(type, profile.rdi() * penaltyMul);
        }

        // Clear effect zones (death resets physiological state)
        effectManager.removeAll(player);

        burningFat = false;
        starvationTickCounter = 0;
        // Resetting the tier to 0 means the next updateEnergyEffects reapplies effects whenever
        // the computed tier differs from 0.
        currentEnergyTier = 0;
        sync();
    }

    public void sync() {
        // Pushes this component's state to clients through the registered component key, which
        // ends in writeSyncPacket.
        LeklaiEntityComponents.PLAYER_NUTRITION.sync(player);
    }
}
