/*
 * Adds a water purity section to item tooltips. The stack's purity level selects a translated
 * purity name, styled with a per-level colour, and adds a contamination line when WaterPurity
 * reports a nonzero chance. Stacks without a purity level get nothing.
 */
package com.fenrolor.leklai.client.event.tooltip;

import com.fenrolor.leklai.system.nutrition.WaterPurity;

import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5244;
import net.minecraft.class_5251;

public final class WaterPurityTooltip implements ItemTooltipCallback {
    /**
     * RGB values without an alpha byte, one for each purity level 0 to 5 as mapped in
     * getPurityColor.
     */
    private static final int COLOR_STAGNANT  = 0x4A3728;
    private static final int COLOR_DIRTY     = 0xA85C25;
    private static final int COLOR_MURKY     = 0x798F11;
    private static final int COLOR_STILL     = 0x5D8E9D;
    private static final int COLOR_CLEAN     = 0x55BBDD;
    private static final int COLOR_PURIFIED  = 0x21B5FF;

    public static void register() {
        ItemTooltipCallback.EVENT.register(new WaterPurityTooltip());
    }

    @Override
    public void getTooltip(class_1799 stack, class_1792.class_9635 tooltipContext, class_1836 tooltipType, List<class_2561> list) {
        var level = WaterPurity.getFromStack(stack);
        // A negative level marks a stack with no purity data, so the tooltip is left unchanged.
        if (level < 0) return;

        // The same level feeds three lookups: fromLevel for the name key, getPurityColor for its
        // colour and getContaminationChance for the warning.
        var purity = WaterPurity.fromLevel(level);
        var color = getPurityColor(level);

        list.add(class_5244.field_39003);
        list.add(class_2561.method_43470(" ")
                .method_10852(class_2561.method_43471("tooltip.leklai.water_purity")
                        .method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(": ")
                        .method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43471("tooltip.leklai.water_purity." + purity.getName())
                        .method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(color)))));

        // Contamination chance line
        var contamChance = WaterPurity.getContaminationChance(level);
        if (contamChance > 0f) {
            // Uses the same 0.5 threshold as the food tooltip, with field_1061 at 0.5 and above
            // and field_1065 below. The percentage is rounded, so a chance of 0.125 shows as 13%.
            var danger = contamChance >= 0.5f
                    ? class_124.field_1061
                    : class_124.field_1065;
            list.add(class_2561.method_43470("  ")
                    .method_10852(class_2561.method_43470(String.format("%.0f%% ", contamChance * 100))
                            .method_27692(danger))
                    .method_10852(class_2561.method_43471("tooltip.leklai.water_purity.contamination")
                            .method_27692(danger)));
        }
    }

    /**
     * Levels outside 0..5 fall back to the MURKY colour, the same one used for level 2.
     */
    private static int getPurityColor(int level) {
        return switch (level) {
            case 0 -> COLOR_STAGNANT;
            case 1 -> COLOR_DIRTY;
            case 2 -> COLOR_MURKY;
            case 3 -> COLOR_STILL;
            case 4 -> COLOR_CLEAN;
            case 5 -> COLOR_PURIFIED;
            default -> COLOR_MURKY;
        };
    }
}
