/*
 * Rebuilds the attribute modifiers each armor material creates, leaving out every armor toughness
 * entry, so armor made from any material gives no toughness.
 */
package com.fenrolor.leklai.mixin.config.changeattributerange;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.ArmorMaterial;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ArmorMaterial.class)
public class ArmorMaterialMixin {
	@ModifyReturnValue(method = "createAttributes", at = @At("RETURN"))
	private ItemAttributeModifiers removeArmorToughness(ItemAttributeModifiers original) {
		ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
		for (ItemAttributeModifiers.Entry entry : original.modifiers()) {
			if (!entry.attribute().equals(Attributes.ARMOR_TOUGHNESS)) {
				// All other entries are copied in order, keeping their original modifier and slot.
				builder.add(entry.attribute(), entry.modifier(), entry.slot());
			}
		}
		return builder.build();
	}
}
