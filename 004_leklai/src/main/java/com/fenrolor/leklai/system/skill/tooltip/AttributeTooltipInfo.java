package com.fenrolor.leklai.system.skill.tooltip;

import com.fenrolor.plateau.common.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_2561;
import net.minecraft.class_6880;

/**
 * Record holding attribute modifier display information for skill tooltips.
 * Automatically formats attribute modifiers for display in skill descriptions.
 */
public record AttributeTooltipInfo(List<AttributeTooltipInfo.AttributeEntry> entries) {

    /**
     * Creates a new tooltip info builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns true if there are no attribute entries to display.
     */
    public boolean isEmpty() {
        // build() always passes an immutable copy, but the public constructor takes any list; a
        // null list throws here.
        return entries.isEmpty();
    }

    /**
     * Converts all entries to formatted Text components for tooltip display.
     * Each entry is formatted as: "• Attribute name: + 10" or "• Attack speed: +15%"
     */
    public List<class_2561> toComponents() {
        // One component per entry, in insertion order; no entries gives an empty list.
        List<class_2561> components = new ArrayList<>();
        for (AttributeEntry entry : entries) {
            String attributeName = getAttributeDisplayName(entry.attribute());
            String valueText = formatAttributeValue(entry.value(), entry.operation(), entry.displayAsPercent());

            components.add(
                class_2561.method_43470("• " + attributeName + ": ")
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(valueText).method_27692(class_124.field_1054))
            );
        }
        return components;
    }

    /**
     * Gets the display name for an attribute.
     * Uses usual minecraft naming rules (only first letter capitalized).
     */
    private static String getAttributeDisplayName(class_6880<class_1320> attribute) {
        String name = attribute.comp_349().method_26830();
        // Extract attribute name from translation key (e.g., "attribute.name.generic.movement_speed" -> "Movement speed")
        String simpleName = name.substring(name.lastIndexOf('.') + 1);
        // A key with no dot is used whole, since lastIndexOf returns -1 and substring then starts
        // at 0.
        return formatCamelCase(simpleName.replace('_', ' '));
    }

    /**
     * Formats a name to Minecraft style.
     * Only capitalizes first letter of the entire string.
     */
    private static String formatCamelCase(String input) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            // Only index 0 is upper-cased and the rest is kept as given; empty input yields empty
            // output.
            if (i == 0) {
                result.append(Character.toUpperCase(c));
            } else {
                result.append(c);
            }
        }

        return result.toString();
    }

    /**
     * Formats an attribute value based on operation and display mode.
     *
     * @param value The attribute value
     * @param operation The modifier operation
     * @param displayAsPercent If true, the value is scaled by 100 regardless of operation
     */
    private static String formatAttributeValue(double value, class_1322.class_1323 operation, boolean displayAsPercent) {
        // If displayAsPercent is true, scale the value by 100
        if (displayAsPercent) {
            // The operation is ignored on this path: a value of 0.15 reaches formatDouble as 15.0,
            // with no % suffix.
            return "+ " + NumberUtil.formatDouble(value * 100);
        }

        // Otherwise, use the operation type to determine formatting
        return switch (operation) {
            // This switch expression has no default, so it must name every constant of
            // class_1322.class_1323; a new constant stops it compiling.
            case field_6328 -> {
                // Flat value: show raw number
                String sign = "+ ";
                yield sign + NumberUtil.formatDouble(value);
            }
            case field_6330, field_6331 -> {
                // Multiplied modifiers: show raw number with %
                String sign = "+";
                // No scaling happens here and there is no space after the sign: 0.15 becomes "+",
                // then formatDouble(0.15), then "%".
                yield sign + NumberUtil.formatDouble(value) + "%";
            }
        };
    }

    /**
     * An attribute modifier entry for tooltip display.
     */
    public record AttributeEntry(
        class_6880<class_1320> attribute,
        double value,
        class_1322.class_1323 operation,
        boolean displayAsPercent
    ) {}

    /**
     * Builder for constructing attribute tooltip info.
     */
    public static final class Builder {
        private final List<AttributeEntry> entries = new ArrayList<>();

        private Builder() {}

        /**
         * Adds an attribute modifier entry.
         */
        public Builder add(class_6880<class_1320> attribute, double value, class_1322.class_1323 operation) {
            this.entries.add(new AttributeEntry(attribute, value, operation, false));
            return this;
        }

        /**
         * Adds an attribute modifier entry with explicit percentage display control.
         * @param displayAsPercent If true, the value is scaled by 100 regardless of operation
         */
        public Builder add(class_6880<class_1320> attribute, double value, class_1322.class_1323 operation, boolean displayAsPercent) {
            this.entries.add(new AttributeEntry(attribute, value, operation, displayAsPercent));
            return this;
        }

        /**
         * Adds a flat value modifier.
         */
        public Builder addFlat(class_6880<class_1320> attribute, double value) {
            return add(attribute, value, class_1322.class_1323.field_6328, false);
        }

        /**
         * Adds a percentage modifier.
         */
        public Builder addPercent(class_6880<class_1320> attribute, double value) {
            // displayAsPercent is false here, so the value goes through the field_6331 branch
            // unscaled.
            return add(attribute, value, class_1322.class_1323.field_6331, false);
        }

        /**
         * Builds the attribute tooltip info.
         */
        public AttributeTooltipInfo build() {
            // Copied so that add calls made after build() do not change an info that was already
            // built.
            return new AttributeTooltipInfo(List.copyOf(entries));
        }
    }
}
