/*
 * Builds Leklai's item tooltip lines for weapons and armor. Both append methods follow the same
 * path: look up the item's element data through whatever registry access is available, write a
 * blank line and a slot header, one line per nonzero attribute modifier, and then, only when
 * element data exists, a gold icon header with per-element percentages and the combat-type lines.
 * Element and resistance percentages are ratios multiplied by the entry's powerBudget; combat
 * multipliers are shown as stored. createIconText is also used by the floating damage numbers, so
 * its white icon-font style is shared with them.
 */
package com.fenrolor.leklai.client.event.tooltip;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.data.ItemElementDataEntry;
import com.fenrolor.leklai.common.util.IconAtlas;
import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.Equippable;

import org.jspecify.annotations.Nullable;

/**
 * Item tooltips in Leklai's terms, replacing the vanilla attribute lines (see {@code ItemStackMixin}):
 * the item's attribute modifiers, then, from the item's {@link ItemElementDataEntry}, the share of a hit
 * each element takes (weapons) or the resistance to each element the piece gives (armor), and the combat
 * type scaling or resistances. Icons come from the {@link IconAtlas} glyph font.
 */
public final class ElementalTooltipHelper {
    /** The glyph font holding the {@link IconAtlas} icons. */
    private static final Style ICON_FONT = Style.EMPTY.withFont(new FontDescription.Resource(Leklai.id("icon")));

    private ElementalTooltipHelper() {
    }

    /** An icon glyph of {@link IconAtlas} (or an element's icon) in the icon font, in white. */
    public static MutableComponent createIconText(String icon) {
        // The explicit white colour keeps the glyph from taking the colour of the component it is
        // appended to, so the icon keeps its own colours next to coloured text.
        return Component.literal(icon).setStyle(ICON_FONT.withColor(ChatFormatting.WHITE));
    }

    /** Weapon tooltip: main-hand modifiers, elemental damage split and combat type scaling. */
    public static void appendWeaponTooltip(ItemStack stack, Consumer<Component> consumer, TooltipDisplay display, @Nullable Player player) {
        Optional<ItemElementDataEntry> entry = findEntry(stack, player);
        // Uses the same nonzero-amount test as appendModifiers, so the slot header never appears
        // with nothing under it when there is also no element data.
        if (entry.isEmpty() && !hasModifierLines(stack)) return; // no header without lines under it
        consumer.accept(Component.empty());
        consumer.accept(Component.translatable("item.modifiers.mainhand").withStyle(ChatFormatting.GRAY));
        appendModifiers(stack, consumer);

        if (entry.isEmpty()) return;
        ItemElementDataEntry data = entry.get();

        consumer.accept(header(IconAtlas.POWER_ICON, "Elemental Damage"));
        for (Map.Entry<Holder<Attribute>, Double> ratio : data.elementalRatios().entrySet()) {
            // Zero and negative ratios are left out rather than shown as 0%.
            if (ratio.getValue() <= 0) continue;
            ElementType element = ElementType.fromDamageAttribute(ratio.getKey());
            // The share is ratio times powerBudget: a ratio of 0.35 with a budget of 1.0 prints
            // "35%", and with a budget of 2.0 prints "70%".
            consumer.accept(elementLine(element, ratio.getValue() * data.powerBudget()));
        }
        for (Map.Entry<Holder<Attribute>, Double> multiplier : data.combatMultipliers().entrySet()) {
            CombatType combatType = CombatType.fromDamageAttribute(multiplier.getKey());
            // Attributes with no matching combat type are skipped.
            if (combatType == null) continue;
            // The multiplier is printed with two decimals and is not scaled by powerBudget: 1.25
            // gives "×1.25".
            consumer.accept(Component.literal(" " + capitalize(combatType.name) + " ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format(Locale.ROOT, "\u00D7%.2f", multiplier.getValue())).withStyle(ChatFormatting.YELLOW)));
        }
    }

    /** Armor tooltip: modifiers for the slot it is worn in, elemental and combat resistances. */
    public static void appendArmorTooltip(ItemStack stack, Consumer<Component> consumer, TooltipDisplay display, @Nullable Player player) {
        Optional<ItemElementDataEntry> entry = findEntry(stack, player);
        if (entry.isEmpty() && !hasModifierLines(stack)) return; // no header without lines under it
        consumer.accept(Component.empty());
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        // The slot name picks the translation key, so a helmet gives "item.modifiers.head"; items
        // without an equippable component use the "body" key.
        String slot = equippable != null ? equippable.slot().getName() : "body";
        consumer.accept(Component.translatable("item.modifiers." + slot).withStyle(ChatFormatting.GRAY));
        appendModifiers(stack, consumer);

        if (entry.isEmpty()) return;
        ItemElementDataEntry data = entry.get();

        consumer.accept(header(IconAtlas.SHIELD_ICON, "Elemental Resistance"));
        for (Map.Entry<Holder<Attribute>, Double> ratio : data.damageRatios().entrySet()) {
            if (ratio.getValue() <= 0) continue;
            ElementType element = ElementType.fromResistanceAttribute(ratio.getKey());
            consumer.accept(elementLine(element, ratio.getValue() * data.powerBudget()));
        }
        for (Map.Entry<Holder<Attribute>, Double> resistance : data.combatResistances().entrySet()) {
            CombatType combatType = CombatType.fromResistanceAttribute(resistance.getKey());
            // Combat types without attributes are also left out.
            if (combatType == null || !combatType.hasAttributes()) continue;
            consumer.accept(Component.literal(" " + capitalize(combatType.name) + " ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(percent(resistance.getValue() * data.powerBudget())).withStyle(ChatFormatting.YELLOW)));
        }
    }

    private static boolean hasModifierLines(ItemStack stack) {
        return stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers().stream()
                .anyMatch(entry -> entry.modifier().amount() != 0.0);
    }

    /** One line per attribute modifier of the item: "+2.00 Attack Damage", "+10% Movement Speed". */
    private static void appendModifiers(ItemStack stack, Consumer<Component> consumer) {
        ItemAttributeModifiers modifiers = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            AttributeModifier modifier = entry.modifier();
            double amount = modifier.amount();
            if (amount == 0.0) continue;
            // ADD_VALUE amounts print as signed numbers with two decimals (2.0 gives "+2.00").
            // Every other operation prints as a signed percent (0.1 gives "+10%", -0.05 gives
            // "-5%").
            String value = modifier.operation() == AttributeModifier.Operation.ADD_VALUE
                    ? String.format(Locale.ROOT, "%+.2f", amount)
                    : String.format(Locale.ROOT, "%+.0f%%", amount * 100.0);
            // The colour is set on the outer literal, so the appended attribute name inherits it:
            // blue when positive, red when negative.
            consumer.accept(Component.literal(" " + value + " ")
                    .append(Component.translatable(entry.attribute().value().getDescriptionId()))
                    .withStyle(amount > 0 ? ChatFormatting.BLUE : ChatFormatting.RED));
        }
    }

    private static Component header(String icon, String title) {
        // The icon keeps its own white icon-font style; only the title text is gold.
        return Component.empty()
                .append(createIconText(icon))
                .append(Component.literal(" " + title).withStyle(ChatFormatting.GOLD));
    }

    /** " [icon] Fire 35%" in the element's colour. */
    private static Component elementLine(ElementType element, double fraction) {
        // The leading space indents the line under its header, matching the combat-type lines.
        return Component.literal(" ")
                .append(createIconText(element.icon))
                .append(Component.literal(" " + capitalize(element.name) + " ").withColor(element.tooltipColor()))
                .append(Component.literal(percent(fraction)).withStyle(ChatFormatting.WHITE));
    }

    private static Optional<ItemElementDataEntry> findEntry(ItemStack stack, @Nullable Player player) {
        RegistryAccess access = null;
        // The tooltip's player is preferred; without one, the client's current level supplies the
        // registry access.
        if (player != null) {
            access = player.level().registryAccess();
        } else if (Minecraft.getInstance().level != null) {
            access = Minecraft.getInstance().level.registryAccess();
        }
        // With no player and no loaded level, no entry can be looked up, so the elemental section
        // is skipped.
        if (access == null) return Optional.empty();
        return ItemElementDataEntry.getEntry(access, stack.getItem());
    }

    private static String percent(double fraction) {
        // Rounds to whole percent half up: a fraction of 0.125 prints "13%".
        return String.format(Locale.ROOT, "%.0f%%", fraction * 100.0);
    }

    private static String capitalize(String name) {
        if (name == null || name.isEmpty()) return "";
        // Upper-cases only the first letter and lower-cases the rest, so "FIRE" becomes "Fire".
        return Character.toUpperCase(name.charAt(0)) + name.substring(1).toLowerCase(Locale.ROOT);
    }
}
