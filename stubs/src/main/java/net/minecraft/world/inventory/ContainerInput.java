// Stand-in for Minecraft's ContainerInput (net.minecraft.world.inventory.ContainerInput): the kind of click made in a container screen.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
