/*
 * Collects attribute bonuses through a builder and renders them as tooltip lines. The builder
 * keeps entries in call order, and build freezes them into an unmodifiable copy. toComponents
 * turns each entry into a gray bullet line with the attribute's name and a yellow value, in the
 * same order.
 */
package com.fenrolor.leklai.feature.skill.tooltip;

import com.fenrolor.plateau.common.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record AttributeTooltipInfo(List<AttributeTooltipInfo.AttributeEntry> entries) {

	public static AttributeTooltipInfo.Builder builder() {
		return new AttributeTooltipInfo.Builder();
	}

	/**
	 * Uses the raw description id, not a translation, so an id ending in ".attack_speed" becomes
	 * "Attack speed"; an id with no dot is used whole.
	 */
	private static String getAttributeDisplayName(Holder<Attribute> attribute) {
		final String name = attribute.value().getDescriptionId();
		// Extract the last part after the last dot and format it
		final String simpleName = name.substring(name.lastIndexOf('.') + 1);
		// Replace underscores with spaces and capitalize the first letter
		return formatCamelCase(simpleName.replace('_', ' '));
	}

	/**
	 * Despite the name, no later word is capitalized; an empty input gives an empty string.
	 */
	private static String formatCamelCase(String input) {
		final StringBuilder result = new StringBuilder();
		// Process each character
		for (int i = 0; i < input.length(); i++) {
			final char c = input.charAt(i);
			// Only the first character is capitalized
			if (i == 0) {
				result.append(Character.toUpperCase(c));
			} else{
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * With displayAsPercent the operation is ignored and the value is multiplied by 100, so 0.15
	 * is formatted as about 15 after "+ ", with no percent sign. Otherwise the multiplied
	 * operations print the unscaled value followed by "%".
	 */
	private static String formatAttributeValue(double value, AttributeModifier.Operation operation, boolean displayAsPercent) {
		if (displayAsPercent) {
			return "+ " + NumberUtil.formatDouble(value * 100);
		}
		return switch (operation) {
			case ADD_VALUE -> "+ " + NumberUtil.formatDouble(value);
			case ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL -> "+" + NumberUtil.formatDouble(value) + "%";
		};
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public List<Component> toComponents() {
		final List<Component> components = new ArrayList<>();
		for (final var entry : entries) {
			final String attributeName = getAttributeDisplayName(entry.attribute());
			final String valueText = formatAttributeValue(entry.value(), entry.operation(), entry.displayAsPercent());

			final MutableComponent line = Component.literal("\u2022 " + attributeName + ": ")
				.withStyle(ChatFormatting.GRAY)
				.append(Component.literal(valueText)
					.withStyle(ChatFormatting.YELLOW));

			components.add(line);
		}

		return components;
	}

	public record AttributeEntry(
		Holder<Attribute> attribute,
		double value,
		AttributeModifier.Operation operation,
		boolean displayAsPercent
	) {
	}

	public static final class Builder {
		private final List<AttributeEntry> entries = new ArrayList<>();

		private Builder() {
		}

		public AttributeTooltipInfo.Builder add(Holder<Attribute> attribute, double value, AttributeModifier.Operation operation) {
			entries.add(new AttributeEntry(attribute, value, operation, false));
			return this;
		}

		public AttributeTooltipInfo.Builder add(Holder<Attribute> attribute, double value, AttributeModifier.Operation operation, boolean displayAsPercent) {
			entries.add(new AttributeEntry(attribute, value, operation, displayAsPercent));
			return this;
		}

		public AttributeTooltipInfo.Builder addFlat(Holder<Attribute> attribute, double value) {
			return add(attribute, value, AttributeModifier.Operation.ADD_VALUE, false);
		}

		/**
		 * Without the percent flag the value is printed as given with "%" after it, not multiplied
		 * by 100.
		 */
		public AttributeTooltipInfo.Builder addPercent(Holder<Attribute> attribute, double value) {
			return add(attribute, value, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, false);
		}

		/**
		 * List.copyOf snapshots the entries, so adds after build do not change the built info.
		 */
		public AttributeTooltipInfo build() {
			return new AttributeTooltipInfo(List.copyOf(entries));
		}
	}
}
