/*
 * Adds a weight line to every item tooltip once `register` hooks an instance into Fabric's
 * `ItemTooltipCallback` event. For each tooltip it reads the client world, asks
 * `ItemWeightDataEntry` for the stack's weight using the value from `method_30349`, and appends
 * one line: an icon, a label, the number and a unit suffix.
 */
package com.fenrolor.leklai.client.event.tooltip;

import com.fenrolor.leklai.common.data.ItemWeightDataEntry;

import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5455;
import net.minecraft.class_638;

public final class ItemWeightTooltip implements ItemTooltipCallback {
    /**
     * Each call adds another listener, so calling this twice would put two weight lines on every
     * tooltip.
     */
    public static void register() {
        ItemTooltipCallback.EVENT.register(new ItemWeightTooltip());
    }

    @Override
    public void getTooltip(class_1799 stack, class_1792.class_9635 tooltipContext, class_1836 tooltipType, List<class_2561> lines) {
        // Get client-side level
        class_638 level = class_310.method_1551().field_1687;
        // With no client world, the tooltip gets no weight line at all.
        if (level == null) return;

        class_5455 access = level.method_30349();

        // Get weight from data entry
        double displayValue = ItemWeightDataEntry.getWeight(access, stack);

        // Create weight line: "[icon] Weight: X.XX LT"
        class_5250 weightLine = class_2561.method_43473();
        weightLine.method_10852(ElementalTooltipHelper.createIconText("\u0014"));
        weightLine.method_10852(class_2561.method_43470(" Weight: ")
                .method_27692(class_124.field_1080));
        // Formats with locale grouping and two decimals; 1234.5 becomes "1,234.50" in an English
        // locale.
        weightLine.method_10852(class_2561.method_43470(String.format("%,.2f", displayValue))
                .method_27692(class_124.field_1054));
        weightLine.method_10852(class_2561.method_43470(" LT")
                .method_27692(class_124.field_1063));

        lines.add(weightLine);
    }
}
