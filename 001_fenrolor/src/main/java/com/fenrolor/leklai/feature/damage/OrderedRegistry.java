package com.fenrolor.leklai.feature.damage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Ordered list of entries with positional insertion:
 * <ul>
 *   <li>{@link #register}       — append to end</li>
 *   <li>{@link #registerAfter}  — insert immediately after an anchor entry</li>
 *   <li>{@link #registerBefore} — insert immediately before an anchor entry</li>
 * </ul>
 * Every registration is recorded in {@link DamageDebugStore}.
 */
public final class OrderedRegistry<T> {
    private final List<T> entries = new ArrayList<>();
    private final String source;
    private final Function<T, String> namer;

    public OrderedRegistry(String source, Function<T, String> namer) {
        this.source = source;
        this.namer  = namer;
    }

    /** Appends to the end. */
    public void register(T entry) {
        entries.add(entry);
        // The logged position is the index of the entry just appended.
        DamageDebugStore.recordDetail(source, "Registered '%s' at position %d",
                namer.apply(entry), entries.size() - 1);
    }

    /**
     * Inserts immediately AFTER the anchor.
     * If the anchor is not found, appends to the end.
     */
    public void registerAfter(T anchor, T entry) {
        // Matches by equals on the first occurrence, so with duplicate anchors the entry goes
        // after the earliest one.
        int idx = entries.indexOf(anchor);
        if (idx < 0) {
            // A missing anchor appends here, while registerBefore prepends. The two fallbacks
            // place the entry at opposite ends.
            entries.add(entry);
            DamageDebugStore.recordDetail(source,
                    "Registered '%s' (anchor '%s' not found, appended)",
                    namer.apply(entry), namer.apply(anchor));
        } else {
            entries.add(idx + 1, entry);
            DamageDebugStore.recordDetail(source,
                    "Registered '%s' after '%s'",
                    namer.apply(entry), namer.apply(anchor));
        }
    }

    /**
     * Inserts immediately BEFORE the anchor.
     * If the anchor is not found, falls back to {@link List#addFirst}.
     */
    public void registerBefore(T anchor, T entry) {
        // Matches by equals on the first occurrence. Any later copies of the anchor are ignored.
        int idx = entries.indexOf(anchor);
        if (idx < 0) {
            entries.addFirst(entry);
            DamageDebugStore.recordDetail(source,
                    "Registered '%s' (anchor '%s' not found, prepended)",
                    namer.apply(entry), namer.apply(anchor));
        } else {
            entries.add(idx, entry);
            DamageDebugStore.recordDetail(source,
                    "Registered '%s' before '%s'",
                    namer.apply(entry), namer.apply(anchor));
        }
    }

    /** Unmodifiable snapshot of the entries in order. */
    public List<T> entries() { return List.copyOf(entries); }
}
