// Stand-in for Minecraft's OwnableEntity (net.minecraft.world.entity.OwnableEntity): an entity that may have an owner (tamed animals).
package net.minecraft.world.entity;

public interface OwnableEntity {
    LivingEntity getOwner();
}
