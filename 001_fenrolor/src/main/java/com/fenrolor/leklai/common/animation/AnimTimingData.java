package com.fenrolor.leklai.common.animation;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.init.core.ModRegistryKeys;
import com.fenrolor.leklai.feature.skill.api.SkillPhase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Pure-data timing lookup built from {@link SetEntry} datapack registries.
 *
 * <p>{@link #rebuild} indexes all {@code SetEntry} entries from
 * {@link ModRegistryKeys#SKILL_ANIMATION_TIMING_SETS}; {@link #replaceAll} swaps in a prepared map;
 * {@link #get(Identifier)} looks up a single animation.
 */
public final class AnimTimingData {

    // ── Serialization ────────────────────────────────────────────────────────

    private static final Codec<Notifier.Point> NOTIFIER_POINT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("tick").forGetter(Notifier.Point::tick),
            Codec.STRING.fieldOf("id").forGetter(Notifier.Point::id),
            Codec.INT.optionalFieldOf("snap_to", -1).forGetter(Notifier.Point::snapTo)
    ).apply(i, Notifier.Point::new));

    private static final Codec<Notifier.Range> NOTIFIER_RANGE_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("start").forGetter(Notifier.Range::start),
            Codec.INT.fieldOf("end").forGetter(Notifier.Range::end),
            Codec.INT.optionalFieldOf("step", 1).forGetter(Notifier.Range::step),
            Codec.STRING.fieldOf("id").forGetter(Notifier.Range::id),
            Codec.INT.optionalFieldOf("snap_to", -1).forGetter(Notifier.Range::snapTo)
    ).apply(i, Notifier.Range::new));

    /** Notifier codec: tries {@link Notifier.Point} first, falls back to {@link Notifier.Range}. */
    static final Codec<Notifier> NOTIFIER_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Notifier, T>> decode(DynamicOps<T> ops, T input) {
            // Input with both a tick and an id decodes as a Point even if it also carries range
            // fields.
            var point = NOTIFIER_POINT_CODEC.decode(ops, input);
            if (point.result().isPresent()) {
                return point.map(p -> p.mapFirst(n -> (Notifier) n));
            }
            // When both shapes fail, only the Range decoder's error is reported.
            return NOTIFIER_RANGE_CODEC.decode(ops, input).map(p -> p.mapFirst(n -> (Notifier) n));
        }

        @Override
        public <T> DataResult<T> encode(Notifier input, DynamicOps<T> ops, T prefix) {
            // Exhaustive over the sealed interface; a new permitted type must add a case here.
            return switch (input) {
                case Notifier.Point p -> NOTIFIER_POINT_CODEC.encode(p, ops, prefix);
                case Notifier.Range r -> NOTIFIER_RANGE_CODEC.encode(r, ops, prefix);
            };
        }
    };

    /**
     * Refilled only by rebuild and replaceAll, each of which clears it first, so no entry outlives
     * a reload.
     */
    private static final Map<Identifier, Entry> REGISTRY = new HashMap<>();

    private AnimTimingData() {}

    // ── Inner types ──────────────────────────────────────────────────────────

    /** Inclusive tick range {@code [start, end]}, encoded as a two-element list. */
    public record PhaseRange(int start, int end) {
        /**
         * Exactly two integers are required; start is not checked against end, and a reversed pair
         * contains no tick.
         */
        static final Codec<PhaseRange> CODEC = Codec.INT.listOf()
                .comapFlatMap(
                        l -> l.size() == 2
                                ? DataResult.success(new PhaseRange(l.get(0), l.get(1)))
                                : DataResult.error(() -> "PhaseRange expects [start, end]"),
                        r -> List.of(r.start(), r.end()));

        public boolean contains(int tick) { return tick >= start && tick <= end; }
    }

    /** Sealed base type: either a single-tick {@link Point} or a periodic {@link Range}. */
    public sealed interface Notifier permits Notifier.Point, Notifier.Range {
        String id();

        /**
         * Fires once at exactly {@code tick}. Fields:
         * <ul>
         *   <li>{@code tick}    — single tick to fire at</li>
         *   <li>{@code id}      — handler ID looked up by the consuming layer</li>
         *   <li>{@code snapTo}  — snap target tick; negative means none</li>
         * </ul>
         */
        record Point(int tick, String id, int snapTo) implements Notifier {
            /**
             * snap_to defaults to -1 when absent, which reads as no snap.
             */
            public boolean hasSnap() { return snapTo >= 0; }
        }

        /**
         * Fires every {@code step} ticks from {@code start} to {@code end} inclusive. Fields:
         * <ul>
         *   <li>{@code start}, {@code end} — inclusive bounds</li>
         *   <li>{@code step}              — period in ticks</li>
         *   <li>{@code id}                — handler ID looked up by the consuming layer</li>
         *   <li>{@code snapTo}            — snap target tick; negative means none</li>
         * </ul>
         */
        record Range(int start, int end, int step, String id, int snapTo) implements Notifier {
            public boolean hasSnap() { return snapTo >= 0; }

            /** Returns {@code true} if this range fires during the animation tick {@code t}. */
            public boolean firesAt(int t) {
                // The bounds check runs first, so t - start is never negative and the remainder is
                // the offset within the period.
                return t >= start && t <= end && (t - start) % step == 0;
            }

            /**
             * Counts how many firing instants fall in the half-open interval {@code [from, to)}.
             */
            public int countIn(int from, int to) {
                // With start 2, end 10, step 3 (firing at 2, 5, 8), countIn(4, 9) gives lo 4, hi
                // 8, rem 2, firstFire 5, and (8 - 5) / 3 + 1 = 2.
                int lo = Math.max(from, start);
                // to - 1 turns the exclusive upper bound into an inclusive one to match end.
                int hi = Math.min(to - 1, end);
                if (lo > hi) return 0;
                // lo is at least start here, so rem is non-negative.
                int rem = (lo - start) % step;
                int firstFire = rem == 0 ? lo : lo + (step - rem);
                if (firstFire > hi) return 0;
                return (hi - firstFire) / step + 1;
            }
        }
    }

    // ── SkipBatch ─────────────────────────────────────────────────────────────

    /**
     * Compact descriptor for "{@code count} firings of notifier {@code id} were skipped".
     */
    public record SkipBatch(String id, int count) {}

    /** Timings sub-codec for the nested {@code "timings"} object. */
    private record Timings(int windupEnd, int activeEnd) {
        /**
         * -1 marks a boundary as unset; phaseAt skips any unset boundary.
         */
        static final Timings NONE = new Timings(-1, -1);
        static final Codec<Timings> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("windup_end", -1).forGetter(Timings::windupEnd),
                Codec.INT.optionalFieldOf("active_end", -1).forGetter(Timings::activeEnd)
        ).apply(i, Timings::new));
    }

    // ── Entry ────────────────────────────────────────────────────────────────

    /**
     * Timing data for a single animation. {@code totalEnd} is the animation length in ticks.
     * {@code notifiers} is an ordered list of {@link Notifier} values.
     * {@code phases} maps a freeform phase name to a {@link PhaseRange}.
     */
    public record Entry(
            int windupEnd,
            int activeEnd,
            int totalEnd,
            int skipWindupTicks,
            List<Notifier> notifiers,
            Map<String, PhaseRange> phases
    ) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Timings.CODEC.optionalFieldOf("timings", Timings.NONE)
                        .forGetter(e -> new Timings(e.windupEnd(), e.activeEnd())),
                Codec.INT.optionalFieldOf("animation_length_ticks", 0).forGetter(Entry::totalEnd),
                Codec.INT.optionalFieldOf("skip_windup_ticks", 0).forGetter(Entry::skipWindupTicks),
                NOTIFIER_CODEC.listOf().optionalFieldOf("notifiers", List.of()).forGetter(Entry::notifiers),
                Codec.unboundedMap(Codec.STRING, PhaseRange.CODEC).optionalFieldOf("phases", Map.of()).forGetter(Entry::phases)
        ).apply(i, (timings, totalEnd, skip, notifiers, phases) ->
                new Entry(timings.windupEnd(), timings.activeEnd(), totalEnd, skip, notifiers, phases)));

        public SkillPhase phaseAt(int tick) {
            // Checks run in order, so a tick at or below windupEnd is WINDUP even when activeEnd
            // is lower. With windupEnd 5 and activeEnd 12, ticks up to 5 are WINDUP, 6 to 12 are
            // ACTIVE, and later ticks are RECOVERY. With both unset, every tick is RECOVERY.
            if (windupEnd >= 0 && tick <= windupEnd) return SkillPhase.WINDUP;
            if (activeEnd >= 0 && tick <= activeEnd) return SkillPhase.ACTIVE;
            return SkillPhase.RECOVERY;
        }

        public void forEachFiringAt(int tick, Consumer<Notifier> action) {
            for (Notifier n : notifiers) {
                // The guarded cases must precede the unguarded ones, which absorb non-firing
                // notifiers and keep the switch exhaustive.
                switch (n) {
                    // Several notifiers can fire on the same tick; action is called for each in
                    // list order.
                    case Notifier.Point p when p.tick() == tick -> action.accept(p);
                    case Notifier.Range r when r.firesAt(tick) -> action.accept(r);
                    case Notifier.Point ignored -> {}
                    case Notifier.Range ignored -> {}
                }
            }
        }

        /**
         * Counts notifier firings in the half-open animation-tick interval {@code [fromTick, toTick)},
         * grouped by notifier id in first-seen order.
         */
        public List<SkipBatch> computeSkipped(int fromTick, int toTick) {
            // Insertion order gives the result its first-seen id order.
            Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            for (Notifier n : notifiers) {
                switch (n) {
                    // Points outside the interval fall to default; every Range takes the next
                    // case.
                    case Notifier.Point p when p.tick() >= fromTick && p.tick() < toTick ->
                            counts.merge(p.id(), 1, Integer::sum);
                    case Notifier.Range r -> {
                        int c = r.countIn(fromTick, toTick);
                        if (c > 0) counts.merge(r.id(), c, Integer::sum);
                    }
                    default -> {}
                }
            }
            // The list is empty when nothing fires or when fromTick >= toTick.
            List<SkipBatch> result = new ArrayList<>(counts.size());
            counts.forEach((id, count) -> result.add(new SkipBatch(id, count)));
            return result;
        }

        public boolean isInPhase(int tick, String phaseName) {
            PhaseRange range = phases.get(phaseName);
            return range != null && range.contains(tick);
        }

        /** Returns the name of the phase containing {@code tick}, or {@code null} if none. */
        public @Nullable String phaseNameAt(int tick) {
            for (var e : phases.entrySet()) {
                // If phase ranges overlap, the first match in the map's iteration order wins.
                if (e.getValue().contains(tick)) return e.getKey();
            }
            return null;
        }
    }

    // ── SetEntry ─────────────────────────────────────────────────────────────

    /**
     * The registry-side wrapper. A {@code SetEntry} is one record registered under
     * {@link com.fenrolor.leklai.common.init.core.ModRegistryKeys#SKILL_ANIMATION_TIMING_SETS}.
     * Multiple entries stack — {@link #rebuild} iterates all registered entries and merges their
     * {@code animations} maps.
     */
    public record SetEntry(Map<Identifier, Entry> animations) {

        public static final Codec<SetEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.unboundedMap(Identifier.CODEC, Entry.CODEC).fieldOf("animations").forGetter(SetEntry::animations)
        ).apply(i, SetEntry::new));

    }

    // ── Registry ─────────────────────────────────────────────────────────────

    /** Returns the timing entry for {@code animId}, or {@code null} if not registered. */
    public static @Nullable Entry get(Identifier animId) {
        return REGISTRY.get(animId);
    }

    /**
     * Rebuilds the internal registry from all entries in
     * {@link ModRegistryKeys#SKILL_ANIMATION_TIMING_SETS}. Later entries override earlier ones.
     */
    public static void rebuild(RegistryAccess access) {
        // Cleared first so animations no longer in any set do not linger.
        REGISTRY.clear();
        // Throws if the registry is absent, leaving REGISTRY empty after the clear above.
        Registry<SetEntry> sets = access.lookupOrThrow(ModRegistryKeys.SKILL_ANIMATION_TIMING_SETS);
        for (SetEntry set : sets) {
            // The same id in a later set replaces the earlier Entry whole; fields are not merged.
            REGISTRY.putAll(set.animations());
        }
        Leklai.LOGGER.info("[AnimTimingData] Indexed {} animation timing entries", REGISTRY.size());
    }
    public static void replaceAll(Map<Identifier, Entry> entries) {
        // Same clear-then-fill as rebuild; the caller's map is copied entry by entry.
        REGISTRY.clear();
        REGISTRY.putAll(entries);
    }
    public static void clear() { REGISTRY.clear(); }
}
