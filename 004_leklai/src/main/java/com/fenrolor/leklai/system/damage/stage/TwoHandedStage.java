/*
 * Multiplies every element in the breakdown by TWO_HANDED_BASE_MULTIPLIER when a player attacker's
 * method_6047 stack carries the TWO_HAND_WEAPONS tag. The check that the method_6079 stack is
 * empty exists only in shouldProcess. process checks just the player and the weapon tag, so a
 * direct call to process skips the method_6079 test.
 */
package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.common.init.LeklaiTags;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

/**
 * Priority 125: Two-handed weapon base bonus.
 *
 * Two-handed weapons deal more damage while the off hand is empty.
 * Scales ALL elements in the breakdown (not just physical).
 */
public class TwoHandedStage implements DamageStage {
    private static final boolean DEBUG = false;

    /**
     * For example, 4 and 6 on two elements become 6 and 9.
     */
    public static final float TWO_HANDED_BASE_MULTIPLIER = 1.5f;

    @Override
    public DamageContext process(DamageContext context) {
        if (!(context.attacker() instanceof class_1657 player)) return context;

        class_1799 weapon = player.method_6047();
        if (weapon.method_7960() || !weapon.method_31573(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
            return context;
        }

        // Scale all elements
        Map<ElementType, Float> boosted = new HashMap<>();
        // Every entry is copied and scaled, including any non-positive value, since no filter is
        // applied here.
        for (var entry : context.elementalBreakdown().entrySet()) {
            boosted.put(entry.getKey(), entry.getValue() * TWO_HANDED_BASE_MULTIPLIER);
        }

        debugLog("Applied two-handed base bonus: x%.2f", TWO_HANDED_BASE_MULTIPLIER);

        return context.withBreakdown(boosted);
    }

    @Override
    public int priority() {
        return 125;
    }

    @Override
    public String name() {
        return "TwoHanded";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        // Requires a player attacker whose method_6079 stack is empty and a non-empty breakdown.
        // process depends on this for the method_6079 condition.
        return context.hasAttacker()
                && context.attacker() instanceof class_1657
                && context.attacker().method_6079().method_7960()
                && context.hasBreakdown();
    }

    private static void debugLog(String message, Object... args) {
    }
}
