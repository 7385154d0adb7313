/*
 * Runs a DamageContext through an ordered list of DamageStage objects on the server side, passing
 * each stage's output to the next stage. A name-keyed OrderedRegistry holds the order. init
 * registers the eight built-in stages, and registerAfter and registerBefore let other code slot
 * stages in relative to an anchor stage. While it runs, execute logs the before and after totals
 * of each stage to DamageDebugStore, and it returns a context marked as processed.
 */
package com.fenrolor.leklai.feature.damage.pipeline;

import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.OrderedRegistry;
import com.fenrolor.leklai.feature.damage.stage.AffinityStage;
import com.fenrolor.leklai.feature.damage.stage.ArmorResistanceStage;
import com.fenrolor.leklai.feature.damage.stage.CombatTypeStage;
import com.fenrolor.leklai.feature.damage.stage.ElementSplitStage;
import com.fenrolor.leklai.feature.damage.stage.FlatReductionStage;
import com.fenrolor.leklai.feature.damage.stage.ForwardGuardStage;
import com.fenrolor.leklai.feature.damage.stage.PlayerResistanceStage;
import com.fenrolor.leklai.feature.damage.stage.TwoHandedStage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class DamagePipeline {

    /**
     * Shared singleton stage instances. Because they are public, callers can pass them as anchors
     * to registerAfter and registerBefore.
     */
    public static final DamageStage ELEMENT = new ElementSplitStage();
    public static final DamageStage FORWARD_GUARD = new ForwardGuardStage();
    public static final DamageStage TWO_HANDED = new TwoHandedStage();
    public static final DamageStage COMBAT_TYPE = new CombatTypeStage();
    public static final DamageStage PLAYER_RESISTANCE = new PlayerResistanceStage();
    public static final DamageStage ARMOR_RESISTANCE = new ArmorResistanceStage();
    public static final DamageStage AFFINITY = new AffinityStage();
    public static final DamageStage FLAT_REDUCTION = new FlatReductionStage();

    /**
     * The registry is labelled "DamagePipeline" and identifies each stage by its name().
     */
    private static final OrderedRegistry<DamageStage> REGISTRY =
            new OrderedRegistry<>("DamagePipeline", DamageStage::name);

    private DamagePipeline() {}

    /**
     * The calls here set the built-in sequence, with the element split registered ahead of the
     * guard, resistance, affinity and flat-reduction stages.
     */
    public static void init() {
        registerStage(ELEMENT);
        registerStage(FORWARD_GUARD);
        registerStage(TWO_HANDED);
        registerStage(COMBAT_TYPE);
        registerStage(PLAYER_RESISTANCE);
        registerStage(ARMOR_RESISTANCE);
        registerStage(AFFINITY);
        registerStage(FLAT_REDUCTION);
    }


    public static void registerStage(DamageStage stage) {
        REGISTRY.register(stage);
    }

    public static void registerAfter(DamageStage anchor, DamageStage stage) {
        REGISTRY.registerAfter(anchor, stage);
    }

    public static void registerBefore(DamageStage anchor, DamageStage stage) {
        REGISTRY.registerBefore(anchor, stage);
    }

    public static DamageContext execute(DamageContext context) {
        // On the client side the context comes back untouched, with isProcessed still false.
        if (context.defender().level().isClientSide()) return context;

        // requireNonNull cannot fail here because hasAttacker() has already been checked in the
        // same expression.
        DamageDebugStore.recordDetail("DamagePipeline", "=== PIPELINE START === attacker=%s defender=%s damage=%.2f",
                context.hasAttacker() ? Objects.requireNonNull(context.attacker()).getName().getString() : "none",
                context.defender().getName().getString(),
                context.originalDamage());

        DamageContext current = context;
        // A stage whose shouldProcess returns false is skipped entirely, which also means no log
        // line and no captured record for it.
        for (DamageStage stage : REGISTRY.entries()) {
            if (!stage.shouldProcess(current)) continue;
            // The "before" figure is the breakdown total, so it reads 0 for any stage that runs
            // while the breakdown is still empty.
            float before = current.totalDamage();
            current = stage.process(current);

            DamageDebugStore.recordDetail("DamagePipeline", "[%s] %.2f -> %.2f",
                    stage.name(), before, current.totalDamage());

            // The per-element map is built only while capturing is on. It converts ElementType
            // keys to their name strings and keeps the breakdown's iteration order.
            if (DamageDebugStore.isCapturing()) {
                Map<String, Float> breakdown = new LinkedHashMap<>();
                for (var e : current.elementalBreakdown().entrySet()) {
                    breakdown.put(e.getKey().name, e.getValue());
                }
                DamageDebugStore.recordStage(stage.name(), before, current.totalDamage(), breakdown);
            }
        }
        DamageDebugStore.recordDetail("DamagePipeline", "=== PIPELINE END === total=%.2f", current.totalDamage());
        // A full server-side run is the only path that returns a context with isProcessed set to
        // true.
        return current.withProcessed(true);
    }
}
