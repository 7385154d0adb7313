// Stand-in for Minecraft's ServerExplosion (net.minecraft.world.level.ServerExplosion): an explosion in a server level; the stand-in keeps its parameters (no blast logic).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ServerExplosion implements Explosion {
    private final ServerLevel level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final BlockInteraction blockInteraction;

    /**
     * Takes only these five values; Minecraft's constructor also takes a damage source, a damage
     * calculator and a fire flag.
     */
    public ServerExplosion(ServerLevel level, Entity source, Vec3 center, float radius, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
        this.blockInteraction = blockInteraction;
    }

    @Override public ServerLevel level() { return level; }
    @Override public Vec3 center() { return center; }
    @Override public float radius() { return radius; }
    @Override public Entity getDirectSourceEntity() { return source; }
    @Override public BlockInteraction getBlockInteraction() { return blockInteraction; }
}
