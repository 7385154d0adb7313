/*
 * Draws debug gizmos on the client around nearby spawner block entities, but only while the player
 * holds a DungeonStickItem in either hand. register scans every loaded chunk in a 5x5 square
 * around the player on each call and skips depleted spawners. It passes each remaining spawner to
 * drawGizmos, which outlines the spawn box, rings the player-detection range and marks standable
 * floor tiles inside the box. Nothing is kept between calls; only the three style constants are
 * shared.
 */
package com.fenrolor.nawalo.client.renderer;

import com.fenrolor.nawalo.common.block.entity.NawaloSpawnerBlockEntity;
import com.fenrolor.nawalo.common.item.DungeonStickItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

@Environment(EnvType.CLIENT)
public final class SpawnerGizmoRenderer {

    private static final GizmoStyle SPAWN_RADIUS_STYLE = GizmoStyle.stroke(0xFF26DDDD);
    private static final GizmoStyle DETECT_RANGE_STYLE = GizmoStyle.stroke(0xFFDDAA11);
    private static final GizmoStyle FLOOR_TILE_STYLE   = GizmoStyle.strokeAndFill(0xFF22EE22, 1.0f, 0x4422EE22);

    /**
     * Does the whole scan and draw on every call. It returns early when there is no player or
     * level, or when the stick is not held.
     */
    public static void register(LevelRenderContext levelRenderer) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        if (!isHoldingStick(mc.player)) return;

        BlockPos origin = mc.player.blockPosition();
        ClientLevel level = mc.level;

        int chunkRange = 2;
        // Shifting right by 4 turns a block coordinate into a chunk coordinate and rounds toward
        // negative infinity, so x = -1 lands in chunk -1. A range of 2 gives 5 x 5 = 25 chunks.
        int minCX = (origin.getX() >> 4) - chunkRange;
        int maxCX = (origin.getX() >> 4) + chunkRange;
        int minCZ = (origin.getZ() >> 4) - chunkRange;
        int maxCZ = (origin.getZ() >> 4) + chunkRange;

        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                LevelChunk chunk = level.getChunk(cx, cz);
                for (var be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof NawaloSpawnerBlockEntity spawner)) continue;
                    if (spawner.isDepleted())   continue;
                    drawGizmos(level, spawner);
                }
            }
        }
    }

    private static void drawGizmos(ClientLevel level, NawaloSpawnerBlockEntity spawner) {
        BlockPos pos    = spawner.getBlockPos();
        Vec3     center = Vec3.atCenterOf(pos);

        int r     = spawner.getRadius();
        int detectRange = spawner.getPlayerRange();

        // The box reaches r blocks either way horizontally, from 2 below to 4 above the block
        // center. With pos (10,64,10) and r = 3, it spans x 7.5..13.5 and y 62.5..68.5.
        Vec3 floorBase = new Vec3(center.x - r, center.y - 2, center.z - r);
        Vec3 ceiling   = new Vec3(center.x + r, center.y + 4, center.z + r);
        AABB box = new AABB(floorBase, ceiling);
        Gizmos.cuboid(box, SPAWN_RADIUS_STYLE).setAlwaysOnTop();

        Vec3 detectCenter = new Vec3(center.x, center.y + 1, center.z);
        // The detection ring sits one block above the spawner's center and has a radius of
        // getPlayerRange.
        Gizmos.circle(detectCenter, detectRange, DETECT_RANGE_STYLE).setAlwaysOnTop();

        // Mark the highest standable spot (solid floor with two air blocks above) in each column
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Scans from 2 above the spawner down to 5 below, so the first match is the
                // highest spot. The break below ends the column there, giving at most one tile per
                // column.
                for (int dy = 2; dy >= -5; dy--) {
                    BlockPos check = pos.offset(dx, dy, dz);
                    if (!level.getBlockState(check.below()).isSolid()) continue;
                    if (!level.getBlockState(check).isAir()) continue;
                    if (!level.getBlockState(check.above()).isAir()) continue;
                    // Each tile is inset 0.05 on every side and is 0.08 tall, which leaves a
                    // 0.1-block gap between neighbouring tiles. Unlike the box and ring, tiles are
                    // not set always-on-top.
                    Gizmos.cuboid(
                            new AABB(
                                    check.getX() + 0.05, check.getY(),       check.getZ() + 0.05,
                                    check.getX() + 0.95, check.getY() + 0.08, check.getZ() + 0.95),
                            FLOOR_TILE_STYLE);
                    break;
                }
            }
        }
    }

    /**
     * Either hand is enough.
     */
    public static boolean isHoldingStick(Player player) {
        return player.getMainHandItem().getItem() instanceof DungeonStickItem
                || player.getOffhandItem().getItem() instanceof DungeonStickItem;
    }
}
