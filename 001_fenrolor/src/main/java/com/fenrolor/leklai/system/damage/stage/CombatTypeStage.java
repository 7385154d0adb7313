package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;

/**
 * Reports the active combat type without changing the context.
 * Priority 200 (after elemental splitting).
 */
public class CombatTypeStage implements DamageStage {

    private static final boolean DEBUG = false;

    private static void debugLog(String message, Object... args) {
    }

    /**
     * The context is left unchanged. The type is set by ElementSplitStage at 100, so this stage
     * sees it only after the split.
     */
    @Override
    public DamageContext process(DamageContext context) {
        // This repeats the shouldProcess check, so a direct call with no type does nothing.
        if (context.activeCombatType() != null) {
            debugLog("Active combat type: %s", context.activeCombatType().name);
        }
        return context;
    }

    @Override
    public int priority() {
        return 200;
    }

    @Override
    public String name() {
        return "CombatType";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        // Only process if combat type is set
        return context.activeCombatType() != null;
    }
}
