// Stand-in for Minecraft's BlockGetter (net.minecraft.world.level.BlockGetter): reads block states, fluids and block entities, and casts rays through them.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** Walks the blocks along the segment and stops at the first whose shape (per the context) the segment enters. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        // This stub samples eight points per block of length instead of walking every block the
        // segment crosses, as the game does, so it can miss a block the segment only clips at a
        // corner.
        int steps = (int) Math.ceil(delta.length() * 8.0) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(from.add(delta.scale((double) i / steps)));
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = getBlockState(pos);
            VoxelShape shape = context.getBlockShape(state, this, pos);
            if (shape.isEmpty() && context.canPickFluid(getFluidState(pos))) shape = Shapes.block();
            if (shape.isEmpty()) continue;
            // This stub tests against the shape's bounding box only, while the game clips against
            // the exact shape.
            AABB box = shape.bounds().move(pos);
            boolean inside = box.contains(from);
            Optional<Vec3> hit = inside ? Optional.of(from) : box.clip(from, to);
            if (hit.isPresent()) {
                return new BlockHitResult(hit.get(), faceOf(box, hit.get(), delta), pos, inside);
            }
        }
        return BlockHitResult.miss(to, nearest(delta.scale(-1.0)), BlockPos.containing(to));
    }

    private static Direction faceOf(AABB box, Vec3 p, Vec3 delta) {
        double e = 1.0E-7;
        if (Math.abs(p.x - box.minX) < e) return Direction.WEST;
        if (Math.abs(p.x - box.maxX) < e) return Direction.EAST;
        if (Math.abs(p.y - box.minY) < e) return Direction.DOWN;
        if (Math.abs(p.y - box.maxY) < e) return Direction.UP;
        if (Math.abs(p.z - box.minZ) < e) return Direction.NORTH;
        if (Math.abs(p.z - box.maxZ) < e) return Direction.SOUTH;
        return nearest(delta.scale(-1.0));
    }

    private static Direction nearest(Vec3 v) {
        double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
        if (ax >= ay && ax >= az) return v.x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return v.y >= 0 ? Direction.UP : Direction.DOWN;
        return v.z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
