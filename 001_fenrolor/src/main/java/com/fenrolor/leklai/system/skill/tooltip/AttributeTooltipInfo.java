/*
 * Holds attribute bonuses for a skill tooltip as an immutable list filled through Builder, and
 * renders each entry as one chat line. The display name comes from the last dot-separated part of
 * the attribute's description id. How the value text is formatted depends first on the percent
 * flag and then on the modifier operation.
 */
package com.fenrolor.leklai.system.skill.tooltip;

import com.fenrolor.plateau.common.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Attribute tooltip info displayed for a skill.
 * Shows attribute values that the skill will apply.
 */
public record AttributeTooltipInfo(
    List<AttributeEntry> entries
) {
    /**
     * When displayAsPercent is set, it takes precedence over the operation in formatting the
     * value.
     */
    public record AttributeEntry(
        Holder<Attribute> attribute,
        double value,
        AttributeModifier.Operation operation,
        boolean displayAsPercent
    ) {}

    public static Builder builder() {
        return new Builder();
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    public List<Component> toComponents() {
        var components = new ArrayList<Component>();

        for (AttributeEntry entry : this.entries) {
            String attrName = getAttributeDisplayName(entry.attribute());
            String valueText = formatAttributeValue(entry.value(), entry.operation(), entry.displayAsPercent());

            // Each line is a gray bullet with the name and a colon, followed by the value in
            // yellow.
            Component line = Component.literal("\u2022 " + attrName + ": ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(valueText)
                    .withStyle(ChatFormatting.YELLOW));

            components.add(line);
        }

        return components;
    }

    private static String getAttributeDisplayName(Holder<Attribute> attribute) {
        String descriptionId = attribute.value().getDescriptionId();
        // Takes the text after the last dot, or the whole id if there is none; an id ending in
        // .max_health becomes "max health" and then "Max health".
        String baseName = descriptionId.substring(descriptionId.lastIndexOf('.') + 1);
        return formatCamelCase(baseName.replace('_', ' '));
    }

    /**
     * Only the first character is upper-cased and the rest is copied unchanged; an empty input
     * stays empty.
     */
    private static String formatCamelCase(String input) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (i == 0) {
                result.append(Character.toUpperCase(c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private static String formatAttributeValue(double value, AttributeModifier.Operation operation, boolean displayAsPercent) {
        if (displayAsPercent) {
            // Percent display multiplies by 100 with a "+ " prefix and no percent sign, so 0.15
            // prints as "+ " plus the formatted 15.0.
            return "+ " + NumberUtil.formatDouble(value * 100) ;
        }

        // Flat additions keep the "+ " prefix, while both multiplied operations print the stored
        // value unscaled, with "+" and a trailing percent sign.
        return switch (operation) {
            case ADD_VALUE -> "+ " + NumberUtil.formatDouble(value);
            case ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL -> "+" + NumberUtil.formatDouble(value) + "%";
        };
    }

    public static final class Builder {
        private final List<AttributeEntry> entries = new ArrayList<>();

        private Builder() {}

        public Builder add(Holder<Attribute> attribute, double value, AttributeModifier.Operation operation) {
            this.entries.add(new AttributeEntry(attribute, value, operation, false));
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value, AttributeModifier.Operation operation, boolean displayAsPercent) {
            this.entries.add(new AttributeEntry(attribute, value, operation, displayAsPercent));
            return this;
        }

        public Builder addFlat(Holder<Attribute> attribute, double value) {
            return add(attribute, value, AttributeModifier.Operation.ADD_VALUE, false);
        }

        /**
         * Uses ADD_MULTIPLIED_TOTAL without the percent flag, so the value prints as given with a
         * percent sign.
         */
        public Builder addPercent(Holder<Attribute> attribute, double value) {
            return add(attribute, value, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, false);
        }

        public AttributeTooltipInfo build() {
            // Copies into an unmodifiable list, so anything added after build leaves the built
            // info unchanged.
            return new AttributeTooltipInfo(List.copyOf(this.entries));
        }
    }
}
