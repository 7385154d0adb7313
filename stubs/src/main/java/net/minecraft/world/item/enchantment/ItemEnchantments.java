// Stand-in for Minecraft's ItemEnchantments (net.minecraft.world.item.enchantment.ItemEnchantments): the enchantments on a stack and their levels.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> enchantments;

    public ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        // This stub takes levels as given, while the game's constructor rejects any level outside
        // 0 to 255.
        this.enchantments = Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }
    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() { return enchantments.entrySet(); }
    public int size() { return enchantments.size(); }
    public boolean isEmpty() { return enchantments.isEmpty(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && other.enchantments.equals(enchantments);
    }

    @Override
    public int hashCode() { return enchantments.hashCode(); }

    /** Builds a changed copy. */
    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

        public Mutable(ItemEnchantments from) {
            enchantments.putAll(from.enchantments);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            // This stub stores levels above 255 as given, while the game clamps them to 255.
            if (level <= 0) enchantments.remove(enchantment); else enchantments.put(enchantment, level);
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) enchantments.merge(enchantment, level, Math::max);
        }

        public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getOrDefault(enchantment, 0); }
    }
}
