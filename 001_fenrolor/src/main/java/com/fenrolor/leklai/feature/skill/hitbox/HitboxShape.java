/*
 * Builds hitbox strategies that pick the living entities a skill hits on the server and draw a
 * debug shape for them. Each factory returns a lambda that builds a volume from the caster's
 * position and look direction, then queries the level for living entities in it. The caster and
 * any dead or removed entity are filtered out of every result.
 */
package com.fenrolor.leklai.feature.skill.hitbox;

import com.fenrolor.leklai.client.renderer.level.DebugBoxRenderer;
import com.fenrolor.leklai.common.util.physic.OBB;
import com.fenrolor.leklai.feature.skill.HitColor;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

@FunctionalInterface
public interface HitboxShape {

    List<LivingEntity> findTargets(ServerPlayer caster, ServerLevel level, HitColor color);

    /**
     * The box is the caster's own bounding box stretched along the look vector by reach, then
     * grown by halfSize on every side. For example, with reach 3 looking straight along +X, maxX
     * moves out by 3 and then every face moves out by halfSize.
     */
    static HitboxShape aabb(float reach, float halfSize) {
        return (caster, level, color) -> {
            AABB hitbox = caster.getBoundingBox()
                    .expandTowards(caster.getLookAngle().scale(reach))
                    .inflate(halfSize);
            DebugBoxRenderer.addBox(hitbox, color, 20);
            return level.getEntitiesOfClass(LivingEntity.class, hitbox,
                    e -> e != caster && e.isAlive() && !e.isRemoved());
        };
    }

    /**
     * The oriented box starts at the eye position, not the feet, and ends length blocks ahead
     * along the look vector, with the given width and height across that path.
     */
    static HitboxShape obb(float length, float width, float height) {
        return (caster, level, color) -> {
            Vec3 eye = caster.getEyePosition(1.0f);
            Vec3 end = eye.add(caster.getLookAngle().scale(length));
            OBB obb = OBB.fromPath(eye, end, width, height);
            DebugBoxRenderer.addOBB(obb, color, 20);
            // Coarse AABB query first, then exact OBB test per entity
            AABB broadPhase = obb.toAABB();
            return level.getEntitiesOfClass(LivingEntity.class, broadPhase,
                    e -> e != caster && e.isAlive() && !e.isRemoved() && obb.intersects(e.getBoundingBox()));
        };
    }
}
