// Stand-in for Minecraft's ItemAttributeModifiers (net.minecraft.world.item.component.ItemAttributeModifiers): the attribute modifiers an item gives in given slots.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    public static Builder builder() {
        return new Builder();
    }

    /** Sum of this item's modifiers on an attribute in a slot, applied to a base value. */
    public double compute(Holder<Attribute> attribute, double base, net.minecraft.world.entity.EquipmentSlot slot) {
        double value = base;
        for (Entry e : modifiers) {
            if (e.attribute().equals(attribute) && e.slot().test(slot)) {
                double amount = e.modifier().amount();
                value += switch (e.modifier().operation()) {
                    case ADD_VALUE -> amount;
                    case ADD_MULTIPLIED_BASE -> amount * base;
                    case ADD_MULTIPLIED_TOTAL -> amount * value;
                };
            }
        }
        return value;
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        public boolean matches(Holder<Attribute> attribute, net.minecraft.resources.Identifier id) {
            return this.attribute.equals(attribute) && modifier.is(id);
        }
    }

    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();

        Builder() {
        }

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(List.copyOf(entries));
        }
    }
}
