/*
 * Multiplies every elemental damage entry by 1.5 when a player attacks with an item tagged as a
 * two-handed weapon. shouldProcess requires an attacking player with an empty offhand and a
 * breakdown. process then checks the main-hand tag and returns a new boosted map, or returns the
 * context unchanged when the weapon doesn't qualify.
 */
package com.fenrolor.leklai.feature.damage.stage;

import com.fenrolor.leklai.common.init.core.LeklaiTags;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;
import com.fenrolor.leklai.feature.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stage - Applies two-handed mastery bonus when player fights with empty offhand
 */
public class TwoHandedStage implements DamageStage {

    /**
     * The multiplier is public and also feeds the debug message. For example, a 10 fire entry
     * becomes 15.
     */
    public static final float TWO_HANDED_BASE_MULTIPLIER = 1.5f;

    @Override
    public DamageContext process(DamageContext context) {
        // The attacker check is repeated here, so process still returns the context unchanged when
        // it is called without shouldProcess.
        if (!(context.attacker() instanceof Player player)) return context;

        ItemStack weapon = player.getMainHandItem();
        if (weapon.isEmpty() || !weapon.is(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
            return context;
        }

        // Apply base two-handed bonus (multiplicative)
        Map<ElementType, Float> boosted = new HashMap<>();

        // Unlike the resistance stages, every entry is copied over, including zero values.
        for (var entry : context.elementalBreakdown().entrySet()) {
            float afterMultiplier = entry.getValue() * TWO_HANDED_BASE_MULTIPLIER;
            boosted.put(entry.getKey(), afterMultiplier);
        }

        DamageDebugStore.recordDetail("TwoHandedStage",
            "Applied two-handed base bonus: x%.2f", TWO_HANDED_BASE_MULTIPLIER);

        return context.withBreakdown(boosted);
    }

    @Override
    public String name() {
        return "TwoHanded";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        return context.hasAttacker()
            && context.attacker() instanceof Player
            && context.attacker().getOffhandItem().isEmpty()
            && context.hasBreakdown();
    }
}
