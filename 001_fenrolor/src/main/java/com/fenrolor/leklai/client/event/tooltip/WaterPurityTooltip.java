/*
 * Adds a water purity row and, when there is a risk, a contamination row to tooltips of stacks for
 * which WaterPurity.getFromStack returns a level of zero or more. The raw level feeds two paths:
 * WaterPurity.fromLevel supplies the name used in the translation key, and getPurityColor supplies
 * the RGB color of that name.
 */
package com.fenrolor.leklai.client.event.tooltip;

import com.fenrolor.leklai.system.nutrition.WaterPurity;

import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Tooltip showing water purity for items that carry it.
 */
public final class WaterPurityTooltip implements ItemTooltipCallback {

    // Purity level → color
    private static final int COLOR_STAGNANT = 0x4A3728;
    private static final int COLOR_DIRTY    = 0xA85C25;
    private static final int COLOR_MURKY    = 0x798F11;
    private static final int COLOR_STILL    = 0x5D8E9D;
    private static final int COLOR_CLEAN    = 0x55BBDD;
    private static final int COLOR_PURIFIED = 0x21B5FF;

    public static void register() {
        ItemTooltipCallback.EVENT.register(new WaterPurityTooltip());
    }

    @Override
    public void getTooltip(ItemStack stack, Item.TooltipContext context, TooltipFlag type, List<Component> lines) {
        int purity = WaterPurity.getFromStack(stack);
        if (purity < 0) return; // Item doesn't carry purity or it's missing

        // The name comes from the enum lookup, while the color is taken from the raw number, so
        // the two are mapped independently.
        WaterPurity level = WaterPurity.fromLevel(purity);
        int color = getPurityColor(purity);

        // Blank line, then purity row
        lines.add(CommonComponents.EMPTY);
        lines.add(Component.literal(" ").append(
                Component.translatable("tooltip.leklai.water_purity").withStyle(ChatFormatting.WHITE)
        ).append(
                Component.literal(": ").withStyle(ChatFormatting.GRAY)
        ).append(
                Component.translatable("tooltip.leklai.water_purity." + level.getName())
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(color)))
        ));

        // Contamination chance
        float contamChance = WaterPurity.getContaminationChance(purity);
        // Uses the same split as the nutrition tooltip: 0.5 and above is red, anything lower but
        // positive is gold, for example "20% " followed by the translated warning.
        if (contamChance > 0) {
            ChatFormatting warnColor = contamChance >= 0.5f ? ChatFormatting.RED : ChatFormatting.GOLD;
            lines.add(Component.literal("  ").append(
                    Component.literal(String.format("%.0f%% ", contamChance * 100)).withStyle(warnColor)
            ).append(
                    Component.translatable("tooltip.leklai.water_purity.contamination").withStyle(warnColor)
            ));
        }
    }

    private static int getPurityColor(int purity) {
        // Levels 0 to 5 run from stagnant to purified; any other number, such as 7, falls back to
        // the murky color.
        return switch (purity) {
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
