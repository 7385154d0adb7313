/*
 * Adds one weight line to each item tooltip on the client. It looks up the stack's weight through
 * ItemWeightDataEntry using the current client level's registry access. The line is built from an
 * icon glyph, a grey label, the number in yellow and a dark grey unit suffix.
 */
package com.fenrolor.leklai.client.event.tooltip;

import com.fenrolor.leklai.common.data.ItemWeightDataEntry;

import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class ItemWeightTooltip implements ItemTooltipCallback {
    @Override
    public void getTooltip(ItemStack stack, Item.TooltipContext tooltipContext, TooltipFlag tooltipType, List<Component> lines) {
        ClientLevel level = Minecraft.getInstance().level;
        // Outside a loaded world there is no client level, and so no registry access to look
        // weights up with. In that case the tooltip is left as it is.
        if (level == null) return;

        RegistryAccess registryAccess = level.registryAccess();
        double displayValue = ItemWeightDataEntry.getWeight(registryAccess, stack);

        MutableComponent weightLine = Component.empty();
        weightLine.append(ElementalTooltipHelper.createIconText("\u0014"));
        weightLine.append(Component.literal(" Weight: ").withStyle(ChatFormatting.GRAY));
        // The "%,.2f" format groups thousands and keeps two decimals using the default locale, so
        // 1234.5 shows as "1,234.50" under an English locale.
        weightLine.append(Component.literal(String.format("%,.2f", displayValue)).withStyle(ChatFormatting.YELLOW));
        weightLine.append(Component.literal(" LT").withStyle(ChatFormatting.DARK_GRAY));

        lines.add(weightLine);
    }
}
