// Stand-in for Minecraft's BlockEntity (net.minecraft.world.level.block.entity.BlockEntity): data kept at a block position, saved and loaded through ValueOutput/ValueInput.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private boolean changed;

    /**
     * No state check here; Minecraft's constructor throws when the type is not valid for the given
     * state.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }

    /** Marks the block entity as changed (to be saved). */
    public void setChanged() { this.changed = true; }

    public boolean isRemoved() { return remove; }
    public void setRemoved() { this.remove = true; }

    protected void loadAdditional(ValueInput input) { }

    protected void saveAdditional(ValueOutput output) { }

    /**
     * Only loadAdditional runs here; Minecraft's version also reads data components.
     */
    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
    }

    /**
     * Only saveAdditional output is written here; Minecraft's version also writes data components.
     */
    public final void saveWithoutMetadata(ValueOutput output) {
        saveAdditional(output);
        this.changed = false;
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput out = TagValueOutput.createWithContext(registries);
        saveWithoutMetadata(out);
        return out.buildResult();
    }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadWithComponents(TagValueInput.create(registries, tag));
    }

    /** Packet to send the block entity to clients; none by default. */
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }
}
