// Stand-in for Minecraft's ListTag (net.minecraft.nbt.ListTag): an ordered list of NBT values.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() { this(new ArrayList<>()); }

    private ListTag(List<Tag> list) { this.list = list; }

    @Override public byte getId() { return TAG_LIST; }

    @Override public Tag get(int i) { return list.get(i); }

    @Override public Tag set(int i, Tag t) { return list.set(i, t); }

    @Override public void add(int i, Tag t) { list.add(i, t); }

    @Override public Tag remove(int i) { return list.remove(i); }

    @Override public int size() { return list.size(); }

    /**
     * A negative index throws here; Minecraft's ListTag gives empty for it.
     */
    public Optional<CompoundTag> getCompound(int i) { return i < list.size() ? list.get(i).asCompound() : Optional.empty(); }

    public CompoundTag getCompoundOrEmpty(int i) { return getCompound(i).orElseGet(CompoundTag::new); }

    public Optional<String> getString(int i) { return i < list.size() ? list.get(i).asString() : Optional.empty(); }

    public String getStringOr(int i, String fallback) { return getString(i).orElse(fallback); }

    public int getIntOr(int i, int fallback) { return i < list.size() ? list.get(i).asNumber().map(Number::intValue).orElse(fallback) : fallback; }

    public float getFloatOr(int i, float fallback) { return i < list.size() ? list.get(i).asNumber().map(Number::floatValue).orElse(fallback) : fallback; }

    public double getDoubleOr(int i, double fallback) { return i < list.size() ? list.get(i).asNumber().map(Number::doubleValue).orElse(fallback) : fallback; }

    @Override public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }

    @Override public Optional<ListTag> asList() { return Optional.of(this); }
}
