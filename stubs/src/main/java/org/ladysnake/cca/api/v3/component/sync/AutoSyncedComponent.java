// Stand-in for Cardinal Components' AutoSyncedComponent (org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent): a component whose
// server copy is sent to clients by ComponentKey.sync; by default the packet carries what writeData saves, and readData loads it.
package org.ladysnake.cca.api.v3.component.sync;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import org.ladysnake.cca.api.v8.component.CardinalComponent;
import org.ladysnake.cca.internal.CardinalComponents;

public interface AutoSyncedComponent extends CardinalComponent {
    /** Whether {@code player} gets this component's sync packets. */
    default boolean shouldSyncWith(ServerPlayer player) {
        return true;
    }

    /** Writes the state a client copy needs; by default, what {@link #writeData} saves. */
    default void writeSyncPacket(RegistryFriendlyByteBuf buf, ServerPlayer recipient) {
        buf.writeNbt(CardinalComponents.save(this, buf.registryAccess()));
    }

    /** Reads what {@link #writeSyncPacket} wrote into this (client) copy; by default through {@link #readData}. */
    default void applySyncPacket(RegistryFriendlyByteBuf buf) {
        CardinalComponents.load(this, buf.readNbt(), buf.registryAccess());
    }
}
