// Stand-in for Minecraft's AttributeMap (net.minecraft.world.entity.ai.attributes.AttributeMap): an entity's attribute instances, made on first use from the attribute's default.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Set<AttributeInstance> attributesToSync = new HashSet<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** The entity's instance of the attribute: made on first use, with the supplier's base value or else the attribute's default. */
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // Unlike vanilla, which gives null, an attribute the supplier lacks still gets an instance
        // here.
        return attributes.computeIfAbsent(attribute, a -> {
            AttributeInstance inst = new AttributeInstance(a, this::onAttributeModified);
            if (supplier.hasAttribute(a)) inst.setBaseValue(supplier.getBaseValue(a));
            return inst;
        });
    }

    private void onAttributeModified(AttributeInstance instance) {
        if (instance.getAttribute().value().isClientSyncable()) attributesToSync.add(instance);
    }

    /**
     * Supplier ignored here, unlike vanilla.
     */
    public boolean hasAttribute(Holder<Attribute> attribute) { return attributes.containsKey(attribute); }

    public boolean hasModifier(Holder<Attribute> attribute, Identifier id) {
        AttributeInstance inst = attributes.get(attribute);
        return inst != null && inst.hasModifier(id);
    }

    public double getValue(Holder<Attribute> attribute) { return getInstance(attribute).getValue(); }
    public double getBaseValue(Holder<Attribute> attribute) { return getInstance(attribute).getBaseValue(); }
}
