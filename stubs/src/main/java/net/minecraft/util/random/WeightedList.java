// Stand-in for Minecraft's WeightedList (net.minecraft.util.random.WeightedList): values with integer weights, picked at random by weight.
package net.minecraft.util.random;

import net.minecraft.util.RandomSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class WeightedList<E> {
    private final List<Weighted<E>> items;
    private final int totalWeight;

    private WeightedList(List<Weighted<E>> items) {
        this.items = List.copyOf(items);
        int total = 0;
        // The total is an int with no overflow check, and negative weights are accepted; Minecraft
        // rejects negative weights and totals above Integer.MAX_VALUE with an exception.
        for (Weighted<E> w : items) total += w.weight();
        this.totalWeight = total;
    }

    public static <E> WeightedList<E> of() { return new WeightedList<>(List.of()); }

    public static <E> WeightedList<E> of(E value) { return new WeightedList<>(List.of(new Weighted<>(value, 1))); }

    @SafeVarargs
    public static <E> WeightedList<E> of(Weighted<E>... items) { return new WeightedList<>(List.of(items)); }

    public static <E> WeightedList<E> of(List<Weighted<E>> items) { return new WeightedList<>(items); }

    public static <E> Builder<E> builder() { return new Builder<>(); }

    public boolean isEmpty() { return items.isEmpty(); }

    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight <= 0) return Optional.empty();
        int pick = random.nextInt(totalWeight);
        for (Weighted<E> w : items) {
            pick -= w.weight();
            if (pick < 0) return Optional.of(w.value());
        }
        return Optional.empty();
    }

    public record Weighted<E>(E value, int weight) {
    }

    public static final class Builder<E> {
        private final List<Weighted<E>> items = new ArrayList<>();

        public Builder<E> add(E value) { return add(value, 1); }

        public Builder<E> add(E value, int weight) {
            items.add(new Weighted<>(value, weight));
            return this;
        }

        public WeightedList<E> build() { return new WeightedList<>(items); }
    }
}
