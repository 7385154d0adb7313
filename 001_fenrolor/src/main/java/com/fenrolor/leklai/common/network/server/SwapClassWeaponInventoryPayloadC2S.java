/*
 * send copies the client's stack into the payload. Receiver writes it into the player's class
 * weapon component, clearing the weapon for an empty stack and otherwise swapping in a single item
 * after the component's own holding check.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerClassWeaponComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NonNull;

/**
 * From the creative inventory: puts {@code stack} (or nothing, for an empty stack) in the class weapon
 * slot, shown in the creative screen as menu slot {@code slotId}. Only creative players may do it, and
 * only with a weapon their class may hold.
 */
public record SwapClassWeaponInventoryPayloadC2S(int slotId, ItemStack stack) implements CustomPacketPayload {
    public static final Type<SwapClassWeaponInventoryPayloadC2S> ID = new Type<>(Leklai.id("swap_class_weapon_inventory"));
    /**
     * OPTIONAL_STREAM_CODEC also encodes an empty stack, which is how a clear request travels. The
     * registry-aware buffer is needed to carry item data.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SwapClassWeaponInventoryPayloadC2S> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SwapClassWeaponInventoryPayloadC2S::slotId,
            ItemStack.OPTIONAL_STREAM_CODEC, SwapClassWeaponInventoryPayloadC2S::stack,
            SwapClassWeaponInventoryPayloadC2S::new
    );

    public static void send(int slotId, ItemStack stack) {
        // The payload gets its own copy, so it does not share the caller's ItemStack object.
        ClientPlayNetworking.send(new SwapClassWeaponInventoryPayloadC2S(slotId, stack.copy()));
    }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<SwapClassWeaponInventoryPayloadC2S> {

        @Override
        public void receive(SwapClassWeaponInventoryPayloadC2S payload, ServerPlayNetworking.Context context) {
            ServerPlayer player = context.player();
            if (!player.isCreative()) return;

            PlayerClassWeaponComponent component = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(player);
            ItemStack stack = payload.stack();
            // An empty stack clears the weapon without the canHoldWeapon check, since there is no
            // item to check.
            if (stack.isEmpty()) {
                component.clearWeapon();
                return;
            }
            if (!component.canHoldWeapon(stack)) return;
            // Only one item is stored, whatever count was sent: a stack of 16 becomes a stack of
            // 1, and the payload's own stack is not the one stored.
            component.swapWeapon(stack.copyWithCount(1));
        }
    }
}
