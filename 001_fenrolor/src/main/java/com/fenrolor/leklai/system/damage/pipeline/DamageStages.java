/*
 * Holds one shared instance of each built-in stage, and DamagePipeline.init registers these same
 * objects. StageOrder anchoring finds an anchor's effective priority by reference match, and the
 * offset counters are keyed by the anchor object, so relative registrations should pass these
 * fields.
 */
package com.fenrolor.leklai.system.damage.pipeline;

import com.fenrolor.leklai.system.damage.stage.AffinityStage;
import com.fenrolor.leklai.system.damage.stage.ArmorResistanceStage;
import com.fenrolor.leklai.system.damage.stage.CombatTypeStage;
import com.fenrolor.leklai.system.damage.stage.ElementSplitStage;
import com.fenrolor.leklai.system.damage.stage.FlatReductionStage;
import com.fenrolor.leklai.system.damage.stage.ForwardGuardStage;
import com.fenrolor.leklai.system.damage.stage.PlayerResistanceStage;
import com.fenrolor.leklai.system.damage.stage.TwoHandedStage;

/**
 * Shared instances of all built-in damage stages.
 * Used for both pipeline registration and relative-order anchoring.
 */
public final class DamageStages {

    public static final ElementSplitStage ELEMENT_SPLIT = new ElementSplitStage();
    public static final ForwardGuardStage FORWARD_GUARD = new ForwardGuardStage();
    public static final TwoHandedStage TWO_HANDED = new TwoHandedStage();
    public static final CombatTypeStage COMBAT_TYPE = new CombatTypeStage();
    public static final PlayerResistanceStage PLAYER_RESISTANCE = new PlayerResistanceStage();
    public static final ArmorResistanceStage ARMOR_RESISTANCE = new ArmorResistanceStage();
    public static final AffinityStage AFFINITY = new AffinityStage();

    /**
     * Declaration order here does not set run order; the pipeline re-sorts every entry by
     * effective priority on each registration.
     */
    public static final FlatReductionStage FLAT_REDUCTION = new FlatReductionStage();

    private DamageStages() {}
}
