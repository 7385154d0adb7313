// Stand-in for Minecraft's PortalProcessor (net.minecraft.world.entity.PortalProcessor): whether an entity stands in a portal this tick.
package net.minecraft.world.entity;

public class PortalProcessor {
    private boolean insidePortalThisTick;
    private int portalTime;

    public boolean isInsidePortalThisTick() { return insidePortalThisTick; }
}
