/*
 * Boosts outgoing damage by TWO_HANDED_BASE_MULTIPLIER for a player attacker whose main-hand item
 * carries the two-handed weapon tag. shouldProcess requires a player attacker with an empty off
 * hand and an existing breakdown. process re-checks the player and the main-hand tag before
 * multiplying.
 */
package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.common.init.LeklaiTags;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Applies an overall outgoing damage bonus when a player uses a two-handed weapon in the main hand
 * with an empty off hand.
 * Priority 125 (after element split).
 */
public class TwoHandedStage implements DamageStage {

    private static final boolean DEBUG = false;

    /**
     * Damage multiplier for two-handed weapons.
     */
    public static final float TWO_HANDED_BASE_MULTIPLIER = 1.50f;

    private static void debugLog(String message, Object... args) {
    }

    @Override
    public DamageContext process(DamageContext context) {
        if (!(context.attacker() instanceof Player player)) {
            return context;
        }

        ItemStack mainHand = player.getMainHandItem();
        // An empty main hand or an untagged item leaves the context unchanged.
        if (mainHand.isEmpty() || !mainHand.is(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
            return context;
        }

        Map<ElementType, Float> boosted = new HashMap<>();
        for (var entry : context.elementalBreakdown().entrySet()) {
            // Every element is multiplied with no filtering, so 8 fire and 4 ice become 12 and 6.
            boosted.put(entry.getKey(), entry.getValue() * TWO_HANDED_BASE_MULTIPLIER);
        }

        debugLog("Applied two-handed base bonus: x%.2f", TWO_HANDED_BASE_MULTIPLIER);
        return context.withBreakdown(boosted);
    }

    @Override
    public int priority() {
        // 125 places it numerically after ElementSplitStage at 100 and ForwardGuardStage at 110.
        return 125;
    }

    @Override
    public String name() {
        return "TwoHanded";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        return context.hasAttacker() &&
            context.attacker() instanceof Player &&
            context.attacker().getOffhandItem().isEmpty() &&
            context.hasBreakdown();
    }
}
