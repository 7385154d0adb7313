// Stand-in for Minecraft's Packet (net.minecraft.network.protocol.Packet): a network packet (nothing is sent over a wire here).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
