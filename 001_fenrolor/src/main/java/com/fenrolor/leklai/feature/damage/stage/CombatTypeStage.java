/*
 * Logs the active combat type and passes the context through unchanged; shouldProcess limits it to
 * contexts that already carry a combat type, so it never alters damage.
 */
package com.fenrolor.leklai.feature.damage.stage;

import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;
import com.fenrolor.leklai.feature.damage.pipeline.DamageStage;

public class CombatTypeStage implements DamageStage {

    @Override
    public DamageContext process(DamageContext context) {
        if (context.activeCombatType() != null) {
            DamageDebugStore.recordDetail("CombatTypeStage", "Active combat type: %s",
                context.activeCombatType().name);
        }
        return context;
    }

    @Override
    public String name() {
        return "CombatType";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        return context.activeCombatType() != null;
    }
}
