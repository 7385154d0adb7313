// Stand-in for Minecraft's TeleportTransition (net.minecraft.world.level.portal.TeleportTransition): where a teleport goes (level, position, motion, rotation) and what runs after.
package net.minecraft.world.level.portal;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot, boolean missingRespawnBlock, PostTeleportTransition postTeleportTransition) {
    public static final PostTeleportTransition DO_NOTHING = entity -> { };

    public TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot, PostTeleportTransition postTeleportTransition) {
        this(newLevel, position, deltaMovement, yRot, xRot, false, postTeleportTransition);
    }

    /** To the server's respawn level spawn point (the entity had no respawn block). */
    public static TeleportTransition missingRespawnBlock(Entity entity, PostTeleportTransition post) {
        MinecraftServer server = entity.level().getServer();
        // With no server this stub falls back to the entity's own level rather than failing.
        ServerLevel level = server != null ? server.overworld() : (ServerLevel) entity.level();
        // The raw respawn position is used as is; Minecraft's version adjusts it to a spot where
        // the entity fits.
        BlockPos spawn = level.getRespawnPosition();
        return new TeleportTransition(level, Vec3.atBottomCenterOf(spawn), Vec3.ZERO, 0.0F, 0.0F, true, post);
    }

    @FunctionalInterface
    public interface PostTeleportTransition {
        void onTransition(Entity entity);

        default PostTeleportTransition then(PostTeleportTransition next) {
            return entity -> {
                onTransition(entity);
                next.onTransition(entity);
            };
        }
    }
}
