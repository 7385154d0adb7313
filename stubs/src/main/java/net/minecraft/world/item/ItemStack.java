// Stand-in for Minecraft's ItemStack (net.minecraft.world.item.ItemStack): an item, a count and data components (the item's defaults plus this stack's changes).
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack implements DataComponentHolder {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /**
     * Any registered item id decodes here, air included, while the game's item codec rejects air.
     */
    private static final Codec<Item> ITEM_CODEC = Identifier.CODEC.comapFlatMap(
            id -> BuiltInRegistries.ITEM.getOptional(id).<DataResult<Item>>map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown item: " + id)),
            item -> BuiltInRegistries.ITEM.getKey(item));

    /** This stack's component changes by component type id; a removed component is written as "!id". */
    private static final Codec<Map<DataComponentType<?>, Optional<Object>>> PATCH_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Map<DataComponentType<?>, Optional<Object>>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<DataComponentType<?>, Optional<Object>> out = new LinkedHashMap<>();
                for (Pair<T, T> e : entries.toList()) {
                    String key = ops.getStringValue(e.getFirst()).result().orElse("");
                    boolean removed = key.startsWith("!");
                    Identifier id = Identifier.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null) return DataResult.error(() -> "Unknown data component: " + key);
                    if (removed) {
                        out.put(type, Optional.empty());
                        continue;
                    }
                    DataResult<?> value = type.codecOrThrow().parse(ops, e.getSecond());
                    if (value.isError()) return DataResult.error(() -> "Bad value for data component: " + key);
                    out.put(type, Optional.of(value.getOrThrow()));
                }
                return DataResult.success(Pair.of(out, ops.empty()));
            });
        }

        @Override
        public <T> DataResult<T> encode(Map<DataComponentType<?>, Optional<Object>> input, DynamicOps<T> ops, T prefix) {
            List<Pair<T, T>> entries = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<Object>> e : input.entrySet()) {
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (id == null || e.getKey().isTransient()) continue;
                if (e.getValue().isEmpty()) {
                    entries.add(Pair.of(ops.createString("!" + id), ops.createMap(java.util.stream.Stream.empty())));
                    continue;
                }
                DataResult<T> value = encodeComponent(e.getKey(), e.getValue().get(), ops);
                if (value.isError()) return value;
                entries.add(Pair.of(ops.createString(id.toString()), value.getOrThrow()));
            }
            return DataResult.success(ops.createMap(entries.stream()));
        }
    };

    /** {"id": item id, "count": n (default 1), "components": {...}}. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            PATCH_CODEC.optionalFieldOf("components", Map.of()).forGetter(stack -> stack.patch)
    ).apply(instance, (item, count, patch) -> {
        // The count is used as decoded, so a zero or negative count gives an empty stack, while
        // the game's codec accepts only 1 to 99.
        ItemStack stack = new ItemStack(item, count);
        stack.patch.putAll(patch);
        return stack;
    }));

    /** Count (0 = empty), item id, then the component changes that have a network codec. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) return EMPTY;
            Identifier itemId = buf.readIdentifier();
            Item item = BuiltInRegistries.ITEM.getValue(itemId);
            if (item == null) throw new IllegalArgumentException("Unknown item: " + itemId);
            ItemStack stack = new ItemStack(item, count);
            int changes = buf.readVarInt();
            for (int i = 0; i < changes; i++) {
                Identifier typeId = buf.readIdentifier();
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(typeId);
                if (type == null) throw new IllegalArgumentException("Unknown data component: " + typeId);
                boolean present = buf.readBoolean();
                stack.patch.put(type, present ? Optional.of(type.streamCodec().decode(buf)) : Optional.empty());
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            buf.writeVarInt(stack.getCount());
            // This stub writes the item as its full identifier and the changes as one counted list
            // with a presence flag on each. The game sends a registry number, then separate counts
            // of added and removed components, so these bytes do not match its packets.
            buf.writeIdentifier(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            List<Map.Entry<DataComponentType<?>, Optional<Object>>> synced = stack.patch.entrySet().stream()
                    .filter(e -> e.getKey().streamCodec() != null && BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()) != null)
                    .toList();
            buf.writeVarInt(synced.size());
            for (Map.Entry<DataComponentType<?>, Optional<Object>> e : synced) {
                buf.writeIdentifier(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()));
                buf.writeBoolean(e.getValue().isPresent());
                e.getValue().ifPresent(value -> encodeComponent(e.getKey(), value, buf));
            }
        }
    };

    /**
     * Empty stacks pass through this codec too, while the game's non-optional codec throws on an
     * empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;

    @SuppressWarnings("unchecked")
    private static <V> void encodeComponent(DataComponentType<V> type, Object value, RegistryFriendlyByteBuf buf) {
        ((StreamCodec<? super RegistryFriendlyByteBuf, V>) type.streamCodec()).encode(buf, (V) value);
    }

    @SuppressWarnings("unchecked")
    private static <V, T> DataResult<T> encodeComponent(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codecOrThrow().encodeStart(ops, (V) value);
    }

    private final Item item;
    private int count;
    /** This stack's changes over the item's default components; an empty Optional means removed. */
    private final Map<DataComponentType<?>, Optional<Object>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    /**
     * This reads only the item's default and ignores a max stack size component set on this stack,
     * which the game's version reads.
     */
    public int getMaxStackSize() { return isEmpty() ? 0 : getItem().getDefaultMaxStackSize(); }

    /**
     * This takes the item's rarity as it is, while the game reads the stack's rarity component and
     * raises it for enchanted stacks.
     */
    public Rarity getRarity() { return getItem().getRarity(); }

    // ---- comparisons ----

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return getItemHolder().is(tag); }

    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    public boolean is(java.util.function.Predicate<Holder<Item>> predicate) { return predicate.test(getItemHolder()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.effectiveComponents().equals(b.effectiveComponents());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- copies ----

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.patch.putAll(patch);
        return c;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(count);
        return c;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        setCount(0);
        return c;
    }

    // ---- data components ----

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        Optional<Object> changed = patch.get(type);
        if (changed != null) return (T) changed.orElse(null);
        return getItem().getDefaultComponent(type);
    }

    @Override
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    @Override
    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    /** Sets a component; returns the previous value. */
    public <T> T set(DataComponentType<T> type, T value) {
        T previous = get(type);
        if (this != EMPTY) patch.put(type, Optional.ofNullable(value));
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (this != EMPTY) patch.put(type, Optional.empty());
        return previous;
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    /** The item's default components merged with this stack's changes. */
    public Map<DataComponentType<?>, Object> effectiveComponents() {
        Map<DataComponentType<?>, Object> all = new LinkedHashMap<>();
        if (isEmpty()) return all;
        all.putAll(getItem().defaultComponents());
        patch.forEach((type, value) -> {
            if (value.isPresent()) all.put(type, value.get()); else all.remove(type);
        });
        return all;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentMap getComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        effectiveComponents().forEach((type, value) -> builder.set((DataComponentType) type, value));
        return builder.build();
    }

    // ---- names and ticking ----

    public void inventoryTick(Level level, Entity owner, EquipmentSlot slot) {
        // Nothing counts down a pickup animation timer here, while the game's stack does so on
        // each tick before calling the item.
        if (!isEmpty() && level instanceof ServerLevel serverLevel) {
            getItem().inventoryTick(this, serverLevel, owner, slot);
        }
    }

    /** Attribute lines of the tooltip: the stand-in adds none. */
    public void addAttributeTooltips(Consumer<Component> consumer, TooltipDisplay display, Player player) {
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
