/*
 * Server-side guard that ignores a player's swap-with-offhand action while the main hand holds an
 * item tagged as a two-handed weapon.
 */
package com.fenrolor.leklai.mixin.core.twohand;

import com.fenrolor.leklai.common.init.core.LeklaiTags;

import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public class ServerGamePacketListenerImplMixin {
    @Shadow
    public ServerPlayer player;

    /**
     * A cancellable HEAD injection, so cancelling stops the vanilla handler before it acts on the
     * packet, and other action types pass through untouched.
     */
    @Inject(method = "handlePlayerAction", at = @At("HEAD"), cancellable = true)
    private void preventTwoHandedSwap(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        if (packet.getAction() == ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND) {
            ItemStack mainHand = player.getMainHandItem();
            if (mainHand.is(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
                // The swap request is dropped and no item moves between the hands.
                ci.cancel();
            }
        }
    }
}
