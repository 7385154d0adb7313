package com.fenrolor.leklai.client.screen.registry;

import com.fenrolor.leklai.client.screen.component.ListElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * One static list holds every entry in display order. init appends without clearing, so a second
 * call adds each built-in entry again.
 */
public final class PlayerInfoRegistry {

    /**
     * Header rows carry a null valueProvider and contribute no values to collectValues.
     */
    public record InfoEntry(ListElement element, @Nullable InfoValueProvider valueProvider) {
        /**
         * The anchor key that PlayerInfoOrder refers to comes from the element's text; see
         * extractKey.
         */
        public String key() {
            return extractKey(element.text());
        }
    }

    private static final List<InfoEntry> ENTRIES = new ArrayList<>();

    private PlayerInfoRegistry() {}

    /**
     * Populates the registry from built-in providers.
     */
    public static void init() {
        // Call order here is row order on screen. Anchored registrations must run after this to
        // find these entries as anchors.
        register(PlayerInfoProviders.ATTRIBUTES);
        register(PlayerInfoProviders.COMBAT);
        register(PlayerInfoProviders.PRECISION);
        register(PlayerInfoProviders.DEFENSE);
        register(PlayerInfoProviders.ELEMENTAL_DAMAGE);
        register(PlayerInfoProviders.ELEMENTAL_RESISTANCE);
        register(PlayerInfoProviders.RECOVERY);
        register(PlayerInfoProviders.UTILITY);
    }

    /** Registers all entries from a provider at the end of the list. */
    public static void register(PlayerInfoProvider provider) {
        ENTRIES.addAll(provider.getEntries());
    }

    /** Registers all entries from a provider next to an anchor entry, or at the end if the anchor is missing. */
    public static void register(PlayerInfoProvider provider, PlayerInfoOrder order) {
        // findIndex returns the first match, so a key that appears twice anchors on its earliest
        // entry.
        int anchorIndex = findIndex(order.anchorKey);
        if (anchorIndex == -1) {
            register(provider);
            return;
        }
        // With the anchor at index 3, after inserts at 4 and before inserts at 3, which pushes the
        // anchor below the new entries.
        int insertAt = order.after ? anchorIndex + 1 : anchorIndex;
        ENTRIES.addAll(insertAt, provider.getEntries());
    }

    /** Registers a single ungrouped entry at the end of the list. */
    public static void entry(ListElement element, @Nullable InfoValueProvider valueProvider) {
        ENTRIES.add(new InfoEntry(element, valueProvider));
    }

    /** Registers a single ungrouped entry next to an anchor entry, or at the end if the anchor is missing. */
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
        for (InfoEntry entry : ENTRIES)
            elements.add(entry.element());
        return elements;
    }

    public static Map<String, Object> collectValues(class_310 client) {
        // Providers run in list order, so a later put on the same key overwrites an earlier one.
        Map<String, Object> values = new HashMap<>();
        for (InfoEntry entry : ENTRIES) {
            if (entry.valueProvider() != null)
                entry.valueProvider().populate(client, values);
        }
        return values;
    }

    private static int findIndex(String translationKey) {
        for (int i = 0; i < ENTRIES.size(); i++) {
            if (ENTRIES.get(i).key().equals(translationKey))
                return i;
        }
        return -1;
    }

    /**
     * When the content is a class_2588, its method_11022 value is the key. Any other text falls
     * back to getString, so it matches by its literal string.
     */
    static String extractKey(class_2561 component) {
        if (component.method_10851() instanceof class_2588 trs)
            return trs.method_11022();
        return component.getString();
    }
}
