// Stand-in for Minecraft's Item (net.minecraft.world.item.Item): a kind of item with its id, default components, stack size and rarity; use hooks do nothing unless overridden.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Item form of each block, filled by {@link BlockItem}. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final int DEFAULT_MAX_STACK_SIZE = 64;

    private final Map<DataComponentType<?>, Object> components;
    private final int maxStackSize;
    private final Rarity rarity;
    private final String descriptionId;

    public Item(Properties properties) {
        this.components = new LinkedHashMap<>(properties.components);
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.descriptionId = properties.effectiveDescriptionId();
    }

    @Override
    public Item asItem() { return this; }

    public Holder<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }

    /** The components every stack of this item starts with. */
    public Map<DataComponentType<?>, Object> defaultComponents() { return components; }

    @SuppressWarnings("unchecked")
    public <T> T getDefaultComponent(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public Rarity getRarity() { return rarity; }
    public String getDescriptionId() { return descriptionId; }
    public Component getName() { return Component.translatable(descriptionId); }
    /**
     * Any item-name component the stack carries is ignored here; Minecraft reads the name from the
     * stack.
     */
    public Component getName(ItemStack stack) { return getName(); }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    /**
     * Minecraft's default starts eating, equipping or blocking when the held stack has such
     * components; here every item passes unless overridden.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) { return false; }

    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, EquipmentSlot slot) { }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? descriptionId : id.toString();
    }

    /** Settings an item is built from. */
    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private int maxStackSize = DEFAULT_MAX_STACK_SIZE;
        private Rarity rarity = Rarity.COMMON;
        private ResourceKey<Item> id;
        private String descriptionId;

        public Properties() {
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties durability(int durability) {
            // The durability value is dropped; Minecraft also stores it as maximum damage with
            // damage zero, besides capping the stack at one.
            this.maxStackSize = 1;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        Properties useBlockDescriptionPrefix() {
            if (descriptionId == null && id != null) {
                descriptionId = "block." + id.identifier().getNamespace() + "." + id.identifier().getPath().replace('/', '.');
            }
            return this;
        }

        String effectiveDescriptionId() {
            if (descriptionId != null) return descriptionId;
            if (id == null) throw new NullPointerException("Item id not set");
            return "item." + id.identifier().getNamespace() + "." + id.identifier().getPath().replace('/', '.');
        }
    }

    /** What a tooltip may look up (registries, map data). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };

        default net.minecraft.core.HolderLookup.Provider registries() { return null; }

        default float tickRate() { return 20.0F; }

        static TooltipContext of(Level level) {
            // A level's context still reports 20 ticks per second here; Minecraft reports the
            // level's current tick rate.
            return level == null ? EMPTY : new TooltipContext() {
                @Override
                public net.minecraft.core.HolderLookup.Provider registries() { return level.registryAccess(); }
            };
        }
    }
}
