// Stand-in for Minecraft's ClipContext (net.minecraft.world.level.ClipContext): a ray from..to and which block shapes and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block.get(state, level, pos);
    }

    public boolean canPickFluid(FluidState state) { return fluid.canPick(state); }

    /** Which shape of a block stops the ray. */
    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLBACK;

        public VoxelShape get(BlockState state, BlockGetter level, BlockPos pos) {
            // Every kind but COLLIDER gives the outline shape here; Minecraft uses the visual
            // shape for VISUAL.
            return this == COLLIDER ? state.getCollisionShape(level, pos) : state.getShape(level, pos);
        }
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER;

        public boolean canPick(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.isSource();
                // WATER stops at any non-empty fluid here, as ANY does; in Minecraft it stops only
                // at water.
                case ANY, WATER -> !state.isEmpty();
            };
        }
    }
}
