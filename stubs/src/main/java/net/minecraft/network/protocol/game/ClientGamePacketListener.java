// Stand-in for Minecraft's ClientGamePacketListener (net.minecraft.network.protocol.game.ClientGamePacketListener): the client side of the game connection, as a packet type bound.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
