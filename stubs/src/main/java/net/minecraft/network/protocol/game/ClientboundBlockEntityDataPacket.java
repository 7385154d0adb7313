// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket): a block entity's update tag for clients.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    /** The packet carrying {@code blockEntity.getUpdateTag(...)}. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        // Without a level this stub builds the tag with RegistryAccess.EMPTY; Minecraft takes the
        // registries from the level.
        RegistryAccess access = blockEntity.getLevel() != null ? blockEntity.getLevel().registryAccess() : RegistryAccess.EMPTY;
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getType(), blockEntity.getUpdateTag(access));
    }

    public BlockPos getPos() { return pos; }

    public BlockEntityType<?> getType() { return type; }
}
