// Stand-in for Minecraft's BlockState (net.minecraft.world.level.block.state.BlockState): a block with one value for each of its properties; shape and flags come from the block's properties.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    public Block getBlock() { return owner; }

    public Holder<Block> getBlockHolder() { return owner.builtInRegistryHolder(); }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return getBlockHolder().is(tag); }

    // ---- properties ----

    public Collection<Property<?>> getProperties() { return values.keySet(); }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value);
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(property, value);
        return definition.getState(Map.copyOf(m));
    }

    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        java.util.List<T> possible = property.getPossibleValues();
        int i = possible.indexOf(getValue(property));
        return setValue(property, possible.get((i + 1) % possible.size()));
    }

    // ---- behaviour read from the block ----

    public boolean isAir() { return owner.properties().isAir(); }

    /** Whether this is a full, solid block. */
    public boolean isSolid() { return owner.properties().hasCollision() && !owner.properties().isAir(); }

    public boolean canOcclude() { return owner.properties().canOcclude(); }

    public boolean isSolidRender() { return canOcclude() && isSolid(); }

    /**
     * Always empty in this stub; Minecraft's state asks its block, so a waterlogged block reports
     * water.
     */
    public FluidState getFluidState() { return FluidState.EMPTY; }

    public RenderShape getRenderShape() { return owner.getRenderShape(this); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(this, level, pos); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return owner.getShape(this, level, pos); }

    public boolean isViewBlocking(BlockGetter level, BlockPos pos) { return owner.properties().isViewBlocking(this, level, pos); }

    @Override
    public String toString() {
        // Properties print as the map's own text using Property's toString, not as Minecraft's
        // bracketed name=value list.
        return owner + (values.isEmpty() ? "" : values.toString());
    }
}
