/*
 * Adds a nutrition section to item tooltips on the client, built from a nutrition data entry
 * looked up for each stack. getTooltip finds the entry and writes a header. It then adds calorie,
 * volume and digestion rows through stat, and macro and liquid nutrients through collectCategory
 * and nutrientLine. Vitamins and minerals are listed only while left shift is held, with a hint
 * line shown otherwise, and a contamination warning comes last. Rows follow the declaration order
 * of NutrientType, not map order, and no state is kept between calls.
 */
package com.fenrolor.leklai.client.event.tooltip;

import com.mojang.blaze3d.platform.InputConstants;
import com.fenrolor.leklai.common.data.FoodNutritionDataEntry;
import com.fenrolor.leklai.system.nutrition.NutrientProfile;
import com.fenrolor.leklai.system.nutrition.NutrientType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Tooltip callback for nutrition data on consumable items.
 * Shows calories, digestion time, volume, and nutrient breakdown.
 *
 * Always shows: Calories, Volume, Digestion time, Macros and liquids, Contamination
 * Shift only:   Vitamins and Minerals
 */
public final class FoodNutritionTooltip implements ItemTooltipCallback {

    /**
     * Adds one instance to the Fabric tooltip event, so calling this more than once adds another
     * listener and the nutrition section appears again.
     */
    public static void register() {
        ItemTooltipCallback.EVENT.register(new FoodNutritionTooltip());
    }

    @Override
    public void getTooltip(ItemStack stack, Item.TooltipContext context, TooltipFlag type, List<Component> lines) {
        ClientLevel level = Minecraft.getInstance().level;
        // Without a loaded client level there is no registry access, so tooltips shown before a
        // world is joined get no nutrition section.
        if (level == null) return;
        RegistryAccess registryAccess = level.registryAccess();

        // Try the computed entry first, then the registered entry for the item
        FoodNutritionDataEntry data = FoodNutritionDataEntry.getOrCompute(registryAccess, stack);
        // Falls back to the entry registered for the item type when nothing could be computed for
        // this particular stack.
        if (data == null) {
            data = FoodNutritionDataEntry.getEntry(registryAccess, stack.getItem()).orElse(null);
        }
        // With no data from either source, nothing is added, not even the blank separator line.
        if (data == null) return;

        Map<NutrientType, Float> nutrients = data.nutrients();
        // Shift is read from the window each time the tooltip is built, and only the left shift
        // key counts.
        boolean shiftHeld = InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), InputConstants.KEY_LSHIFT);

        lines.add(CommonComponents.EMPTY);
        lines.add(Component.literal(" ").append(
                Component.translatable("tooltip.leklai.nutrition").withStyle(ChatFormatting.WHITE)
        ));

        // Rows with zero or negative values are skipped here and for volume and digestion below.
        if (data.calories() > 0) {
            lines.add(stat("Calories", String.format("%.0f", data.calories()), "kcal"));
        }
        if (data.volume() > 0) {
            // A positive digestion time marks a solid, so the unit is grams; otherwise the volume
            // is shown as a liquid, for example 250 with no digestion time becomes "250 ml".
            String unit = data.digestionTimeTicks() > 0 ? "g" : "ml";
            lines.add(stat("Volume", String.format("%.0f", data.volume()), unit));
        }
        if (data.digestionTimeTicks() > 0) {
            // Ticks become seconds at 20 per second; 1500 ticks give 75 seconds, shown as "1m15s",
            // and 900 ticks give "45s".
            float secs = data.digestionTimeTicks() / 20.0f;
            String time;
            if (secs >= 60) {
                time = String.format("%.0fm%02.0fs", Math.floor(secs / 60), secs % 60);
            } else {
                time = String.format("%.0fs", secs);
            }
            lines.add(stat("Digestion", time, ""));
        }

        // --- Always visible: Macros ---
        List<NutrientLine> macros = collectCategory(nutrients, NutrientType.Category.MACRO, NutrientType.Category.LIQUID);
        // Units are chosen per nutrient in nutrientLine, so water reads in ml and other macros in
        // g.
        if (!macros.isEmpty()) {
            for (var entry : macros) {
                lines.add(nutrientLine(entry));
            }
        }

        // --- Shift-only: Vitamins + Minerals (detailed micro view) ---
        List<NutrientLine> micros = collectCategory(nutrients, NutrientType.Category.VITAMIN, NutrientType.Category.MINERAL);
        if (!micros.isEmpty()) {
            // Without shift, a single dim hint replaces the whole list, and it appears only when
            // there is at least one vitamin or mineral to hide.
            if (shiftHeld) {
                for (var entry : micros) {
                    lines.add(nutrientLine(entry));
                }
            } else {
                // Show ghost hint when not holding shift
                lines.add(Component.literal("  ").append(
                        Component.translatable("tooltip.leklai.nutrition.shift_details")
                                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)
                ));
            }
        }

        // --- Always visible: Contamination ---
        if (data.contaminationChance() > 0) {
            // A chance of 0.5 or more shows red, for example "50% contamination", while 0.3 shows
            // gold as "30% contamination".
            ChatFormatting color = data.contaminationChance() >= 0.5f ? ChatFormatting.RED : ChatFormatting.GOLD;
            lines.add(Component.literal("  ").append(
                    Component.literal("⚠ ").withStyle(color)
            ).append(
                    Component.literal(String.format("%.0f%% contamination", data.contaminationChance() * 100)).withStyle(color)
            ));
        }
    }

    // --- Formatting helpers ---

    private static MutableComponent stat(String label, String value, String unit) {
        // Builds an indented row with a white label, a gray colon, a yellow value and an optional
        // dark gray unit; an empty unit, as in the digestion row, leaves no trailing space.
        MutableComponent line = Component.literal("  ").append(
                Component.literal(label).withStyle(ChatFormatting.WHITE)
        ).append(
                Component.literal(": ").withStyle(ChatFormatting.GRAY)
        ).append(
                Component.literal(value).withStyle(ChatFormatting.YELLOW)
        );
        if (!unit.isEmpty()) {
            line.append(Component.literal(" " + unit).withStyle(ChatFormatting.DARK_GRAY));
        }
        return line;
    }

    private static MutableComponent nutrientLine(NutrientLine nl) {
        String unit;
        // Water uses ml, other macro nutrients use g, and every other type uses mg.
        if (nl.type == NutrientType.WATER) {
            unit = "ml";
        } else if (nl.type.getCategory() == NutrientType.Category.MACRO) {
            unit = "g";
        } else {
            unit = "mg";
        }

        String name = Component.translatable("tooltip.leklai.nutrition." + nl.type.getSerializedName()).getString();

        MutableComponent line = Component.literal("  ").append(
                Component.literal(name).withStyle(ChatFormatting.WHITE)
        ).append(
                Component.literal(": ").withStyle(ChatFormatting.GRAY)
        ).append(
                Component.literal(String.format("%.1f", nl.value)).withStyle(ChatFormatting.YELLOW)
        ).append(
                Component.literal(" " + unit).withStyle(ChatFormatting.DARK_GRAY)
        );

        // RDI percentage
        if (nl.rdiPct >= 0) {
            // A value of 30 against a daily intake of 60 gives 50%, shown in green; at 100% or
            // more it turns red, and the -1 marker from collectCategory suppresses the percentage
            // entirely.
            ChatFormatting pctColor = nl.rdiPct >= 100 ? ChatFormatting.RED :
                    nl.rdiPct >= 50 ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY;
            line.append(Component.literal(String.format(" (%.0f%%)", nl.rdiPct)).withStyle(pctColor));
        }

        return line;
    }

    // --- Data collection ---

    private record NutrientLine(NutrientType type, float value, double rdiPct) {}

    /**
     * Walks every NutrientType, skips those absent or not positive in the map, and keeps those
     * whose category is one of the given ones. The percentage is the value divided by the
     * profile's daily intake times 100, or -1 when there is no profile or its intake is not
     * positive. The break keeps one row per type even if a category is passed twice.
     */
    private static List<NutrientLine> collectCategory(Map<NutrientType, Float> nutrients, NutrientType.Category... categories) {
        List<NutrientLine> result = new ArrayList<>();
        for (NutrientType type : NutrientType.values()) {
            float val = nutrients.getOrDefault(type, 0f);
            if (val <= 0) continue;

            for (var cat : categories) {
                if (type.getCategory() == cat) {
                    NutrientProfile profile = NutrientProfile.get(type);
                    double rdiPct = -1;
                    if (profile != null && profile.rdi() > 0) {
                        rdiPct = (val / profile.rdi()) * 100.0;
                    }
                    result.add(new NutrientLine(type, val, rdiPct));
                    break;
                }
            }
        }
        return result;
    }
}
