// Stand-in for Minecraft's Explosion (net.minecraft.world.level.Explosion): an explosion and what it does to blocks.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public interface Explosion {
    ServerLevel level();

    Vec3 center();

    float radius();

    Entity getDirectSourceEntity();

    BlockInteraction getBlockInteraction();

    enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
