// Stand-in for Minecraft's RandomSource (net.minecraft.util.RandomSource): a seeded random number source (over java.util.Random).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return new JavaRandom(new Random()); }

    static RandomSource create(long seed) { return new JavaRandom(new Random(seed)); }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    default int nextInt(int min, int maxExclusive) {
        if (min >= maxExclusive) throw new IllegalArgumentException("bound - origin is non positive");
        return min + nextInt(maxExclusive - min);
    }

    default int nextIntBetweenInclusive(int min, int max) { return nextInt(max - min + 1) + min; }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default double triangle(double mode, double deviation) { return mode + deviation * (nextDouble() - nextDouble()); }

    default float triangle(float mode, float deviation) { return mode + deviation * (nextFloat() - nextFloat()); }

    /** The plain implementation behind {@link #create}. */
    final class JavaRandom implements RandomSource {
        /**
         * Shared use from several threads works here, as java.util.Random synchronises its seed;
         * Minecraft's own legacy random source throws when it detects concurrent use.
         */
        private final Random random;

        JavaRandom(Random random) { this.random = random; }

        @Override public RandomSource fork() { return new JavaRandom(new Random(random.nextLong())); }
        @Override public void setSeed(long seed) { random.setSeed(seed); }
        @Override public int nextInt() { return random.nextInt(); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
    }
}
