// Stand-in for Minecraft's ItemOwner (net.minecraft.world.entity.ItemOwner): something that holds an item in a level.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface ItemOwner {
    Level level();

    Vec3 position();

    float getVisualRotationYInDegrees();

    default LivingEntity asLivingEntity() {
        return null;
    }
}
