// Stand-in for Minecraft's ArmorType (net.minecraft.world.item.equipment.ArmorType): helmet, chestplate, leggings, boots, body.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public enum ArmorType {
    HELMET(EquipmentSlot.HEAD, "helmet"),
    CHESTPLATE(EquipmentSlot.CHEST, "chestplate"),
    LEGGINGS(EquipmentSlot.LEGS, "leggings"),
    BOOTS(EquipmentSlot.FEET, "boots"),
    BODY(EquipmentSlot.BODY, "body");

    private final EquipmentSlot slot;
    private final String name;

    ArmorType(EquipmentSlot slot, String name) {
        this.slot = slot;
        this.name = name;
    }

    public EquipmentSlot getSlot() { return slot; }
    public String getName() { return name; }
}
