package com.fenrolor.leklai.client.event.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.util.IconAtlas;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import org.junit.jupiter.api.Test;

/**
 * ItemStackMixin replaces an item's attribute lines with ElementalTooltipHelper's (armor for equippable items,
 * weapon otherwise); ItemWeightTooltip adds the weight line through Fabric's tooltip event. ItemStack is final, so the
 * mixin cannot be woven onto it here: its two helper calls are made as it makes them.
 */
class ElementalTooltipHelperTest {
    private static List<String> lines(ItemStack stack, TestGame game) {
        List<Component> lines = new ArrayList<>();
        if (stack.getComponents().has(DataComponents.EQUIPPABLE)) {
            ElementalTooltipHelper.appendArmorTooltip(stack, lines::add, TooltipDisplay.DEFAULT, game.client.player);
        } else {
            ElementalTooltipHelper.appendWeaponTooltip(stack, lines::add, TooltipDisplay.DEFAULT, game.client.player);
        }
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void weaponsShowTheirElementSplitAndArmorItsResistancesWithTheWeightLine() {
        TestGame game = new TestGame("jclient");
        game.join("TipAlice");

        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Identifier.parse("test:damage"), 6.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.MOVEMENT_SPEED, new AttributeModifier(Identifier.parse("test:slow"), -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .build());
        assertEquals(List.of("", "item.modifiers.mainhand", " +6.00 attribute.name.attack_damage", " -10% attribute.name.movement_speed",
                IconAtlas.POWER_ICON + " Elemental Damage", " \u0003 Neutral 100%", " Melee \u00D71.00"), lines(sword, game));

        // Armor (data from the test pack): resistance per element scaled by the power budget; unknown names skipped.
        List<String> armor = lines(new ItemStack(Items.IRON_CHESTPLATE), game);
        assertEquals(List.of("", "item.modifiers.chest", IconAtlas.SHIELD_ICON + " Elemental Resistance"), armor.subList(0, 3));
        assertEquals(List.of(" \u0004 Fire 40%", " \u0005 Cold 20%", " Magic 16%").stream().sorted().toList(),
                armor.subList(3, armor.size()).stream().sorted().toList());
        assertEquals(List.of(), lines(new ItemStack(Items.COAL), game), "no modifiers and no element data: no header");

        List<Component> weight = new ArrayList<>();
        ItemTooltipCallback.EVENT.invoker().getTooltip(new ItemStack(Items.CHAINMAIL_BOOTS), Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, weight);
        ItemTooltipCallback.EVENT.invoker().getTooltip(new ItemStack(Items.WATER_BUCKET), Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, weight);
        assertEquals(List.of("\u0014 Weight: 17.00 LT", "\u0014 Weight: 0.01 LT"), weight.stream().map(Component::getString).toList(),
                "the weight from the item_weight data, a hundredth when the item has none");
    }
}
