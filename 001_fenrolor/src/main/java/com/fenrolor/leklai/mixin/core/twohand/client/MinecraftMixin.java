/*
 * Client-side swap guard that swallows the swap-offhand key press while the main hand holds a
 * two-handed weapon, so the keybind handler sees no click.
 */
package com.fenrolor.leklai.mixin.core.twohand.client;

import com.fenrolor.leklai.common.init.core.LeklaiTags;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Minecraft.class)
public class MinecraftMixin {
    @Shadow @Nullable public LocalPlayer player;
    @Shadow @Final public Options options;

    /**
     * This replaces every consumeClick call in handleKeybinds, so it must still call the original
     * for every key and return its result unchanged for anything but the offhand swap.
     */
    @Redirect(method = "handleKeybinds", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/KeyMapping;consumeClick()Z"))
    private boolean preventOffhandSwap(KeyMapping keyMapping) {
        boolean clicked = keyMapping.consumeClick();
        if (clicked && keyMapping == options.keySwapOffhand && player != null) {
            ItemStack mainHand = player.getMainHandItem();
            if (mainHand.is(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
                // The click was already consumed above, so the press is discarded rather than kept
                // for a later tick.
                return false;
            }
        }
        return clicked;
    }
}
