/*
 * Replaces the vanilla attribute-modifier lines in an item stack's tooltip with the mod's
 * elemental tooltip. When the tooltip display would show attribute modifiers, the vanilla method
 * is cancelled at its head. Stacks with an equippable component go to the armor helper, and all
 * other stacks go to the weapon helper.
 */
package com.fenrolor.leklai.mixin.vanilla.disableitemtooltip;

import com.fenrolor.leklai.client.event.tooltip.ElementalTooltipHelper;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TooltipDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemStack.class)
public abstract class ItemStackMixin {
    @Shadow
    public abstract Item getItem();

    @Inject(method = "addAttributeTooltips", at = @At("HEAD"), cancellable = true)
    private void replaceAttributeTooltip(Consumer<Component> consumer,
                                         TooltipDisplay display,
                                         Player player,
                                         CallbackInfo ci) {
        ItemStack itemStack = (ItemStack) (Object)this;
        // If the display hides attribute modifiers, vanilla runs as usual and no elemental lines
        // are added.
        if (!display.shows(DataComponents.ATTRIBUTE_MODIFIERS)) return;
        ci.cancel();
        // Any stack without the equippable component, including items that are not weapons, takes
        // the weapon path.
        if (itemStack.getComponents().has(DataComponents.EQUIPPABLE)) {
            ElementalTooltipHelper.appendArmorTooltip(itemStack, consumer, display, player);
        } else {
            ElementalTooltipHelper.appendWeaponTooltip(itemStack, consumer, display, player);
        }
    }
}
