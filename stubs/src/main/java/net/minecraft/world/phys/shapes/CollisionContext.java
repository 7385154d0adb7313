// Stand-in for Minecraft's CollisionContext (net.minecraft.world.phys.shapes.CollisionContext): who a collision query is for.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = () -> null;

    static CollisionContext empty() { return EMPTY; }

    static CollisionContext of(Entity entity) { return () -> entity; }

    /** The entity the query is made for, or null. */
    Entity getEntity();
}
