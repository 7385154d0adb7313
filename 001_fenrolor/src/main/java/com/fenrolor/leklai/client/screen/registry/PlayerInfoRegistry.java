/*
 * Keeps one global, ordered list of info entries and turns it into display rows and a map of
 * values for the current client. Providers and single entries are added to the list. An ordered
 * addition finds an anchor entry by its key and inserts beside it, or appends to the end when the
 * anchor is absent. It must therefore run after the anchor's entries are added.
 */
package com.fenrolor.leklai.client.screen.registry;

import com.fenrolor.leklai.client.screen.component.ListElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.jspecify.annotations.Nullable;

public final class PlayerInfoRegistry {

    /**
     * Shared mutable state in which list position is display position. Nothing here removes
     * entries, and adding the same provider twice lists its entries twice.
     */
    private static final List<InfoEntry> ENTRIES = new ArrayList<>();

    private PlayerInfoRegistry() {}

    public static void register() {
        register(PlayerInfoProviders.ATTRIBUTES);
        register(PlayerInfoProviders.COMBAT);
        register(PlayerInfoProviders.PRECISION);
        register(PlayerInfoProviders.DEFENSE);
        register(PlayerInfoProviders.ELEMENTAL_DAMAGE);
        register(PlayerInfoProviders.ELEMENTAL_RESISTANCE);
        register(PlayerInfoProviders.RECOVERY);
        register(PlayerInfoProviders.UTILITY);
    }

    public static void register(PlayerInfoProvider provider) {
        ENTRIES.addAll(provider.getEntries());
    }

    public static void register(PlayerInfoProvider provider, PlayerInfoOrder order) {
        int anchorIndex = findIndex(order.anchorKey);
        if (anchorIndex == -1) {
            register(provider);
            return;
        }
        // Example: with entries [A, B, C] and anchor B at index 1, "after" inserts the provider's
        // entries from index 2 and "before" from index 1, keeping their own order.
        int insertAt = order.after ? anchorIndex + 1 : anchorIndex;
        ENTRIES.addAll(insertAt, provider.getEntries());
    }

    public static void entry(ListElement element, @Nullable InfoValueProvider valueProvider) {
        ENTRIES.add(new InfoEntry(element, valueProvider));
    }

    public static void entry(ListElement element, @Nullable InfoValueProvider valueProvider, PlayerInfoOrder order) {
        int anchorIndex = findIndex(order.anchorKey);
        if (anchorIndex == -1) {
            ENTRIES.add(new InfoEntry(element, valueProvider));
            return;
        }
        int insertAt = order.after ? anchorIndex + 1 : anchorIndex;
        ENTRIES.add(insertAt, new InfoEntry(element, valueProvider));
    }

    public static List<ListElement> collectElements() {
        List<ListElement> elements = new ArrayList<>(ENTRIES.size());
        for (InfoEntry entry : ENTRIES) {
            elements.add(entry.element());
        }
        return elements;
    }

    /**
     * A fresh map is built on each call. Entries without a value provider are skipped, and a later
     * provider writing the same key replaces the earlier value.
     */
    public static Map<String, Object> collectValues(Minecraft client) {
        Map<String, Object> values = new HashMap<>();
        for (InfoEntry entry : ENTRIES) {
            if (entry.valueProvider() != null) {
                entry.valueProvider().populate(client, values);
            }
        }
        return values;
    }

    /**
     * Linear scan that returns the first entry whose key matches, so duplicates resolve to the
     * earliest one.
     */
    private static int findIndex(String translationKey) {
        for (int i = 0; i < ENTRIES.size(); i++) {
            if (ENTRIES.get(i).key().equals(translationKey)) return i;
        }
        return -1;
    }

    /**
     * Translatable text yields its translation key and any other text yields its rendered string,
     * which is then what an anchor must match.
     */
    static String extractKey(Component component) {
        if (component.getContents() instanceof TranslatableContents translatable) {
            return translatable.getKey();
        }
        return component.getString();
    }

    public record InfoEntry(ListElement element, @Nullable InfoValueProvider valueProvider) {
        public String key() {
            return extractKey(element.text());
        }
    }
}
