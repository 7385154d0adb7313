package com.fenrolor.leklai.client.util;

import com.fenrolor.leklai.client.particle.ElementalDamageParticle;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

/**
 * Spawns elemental damage numbers ({@link ElementalDamageParticle}) over a damaged entity, for the
 * damage the server reports ({@code AddElementalDamagePayloadS2C}).
 */
@Environment(EnvType.CLIENT)
public final class ParticleElementHandler {
    /** Most numbers a breakdown shows; the smallest elements beyond it are added to the last one shown. */
    private static final int MAX_BREAKDOWN_LINES = 4;
    /** Height between stacked numbers of one breakdown. */
    private static final double LINE_SPACING = 0.28;
    /** Height of the first number above the entity's head. */
    private static final double HEAD_OFFSET = 0.35;
    /** Random horizontal spread, so numbers of quick hits don't cover each other. */
    private static final double JITTER = 0.35;
    /** Smaller amounts are not shown. */
    private static final float MIN_SHOWN_DAMAGE = 0.05f;

    /**
     * Used only for the sideways jitter.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    private ParticleElementHandler() {
    }

    /** One number for the whole hit, in its element's colour. */
    public static void showElementalDamage(Entity entity, ElementType element, float damage) {
        // Amounts below the threshold are skipped rather than drawn as 0.
        if (damage < MIN_SHOWN_DAMAGE) return;
        double[] base = basePosition(entity);
        spawn(base[0], base[1], base[2], element, damage);
    }

    /**
     * One number per element, largest on top, stacked over the entity. At most
     * {@value #MAX_BREAKDOWN_LINES} lines: the remaining (smallest) elements are added to the last line.
     */
    public static void showElementalDamageSmart(Entity entity, Map<ElementType, Float> elementalDamage) {
        List<Map.Entry<ElementType, Float>> lines = breakdown(elementalDamage);
        if (lines.isEmpty()) return;
        double[] base = basePosition(entity);
        for (int i = 0; i < lines.size(); i++) {
            // Largest on top: the first line gets the highest offset.
            double y = base[1] + (lines.size() - 1 - i) * LINE_SPACING;
            spawn(base[0], y, base[2], lines.get(i).getKey(), lines.get(i).getValue());
        }
    }

    /** The lines a breakdown shows, largest first, merged down to {@value #MAX_BREAKDOWN_LINES}. */
    static List<Map.Entry<ElementType, Float>> breakdown(Map<ElementType, Float> elementalDamage) {
        List<Map.Entry<ElementType, Float>> sorted = new ArrayList<>();
        for (Map.Entry<ElementType, Float> e : elementalDamage.entrySet()) {
            // Null and too-small amounts are dropped here, so they add nothing to the merged
            // remainder.
            if (e.getValue() != null && e.getValue() >= MIN_SHOWN_DAMAGE) sorted.add(Map.entry(e.getKey(), e.getValue()));
        }
        // Largest damage first. Ties go by enum ordinal, so the order does not depend on the map's
        // iteration order.
        sorted.sort((a, b) -> {
            int byDamage = Float.compare(b.getValue(), a.getValue());
            return byDamage != 0 ? byDamage : Integer.compare(a.getKey().ordinal(), b.getKey().ordinal());
        });
        if (sorted.size() <= MAX_BREAKDOWN_LINES) return sorted;
        List<Map.Entry<ElementType, Float>> lines = new ArrayList<>(sorted.subList(0, MAX_BREAKDOWN_LINES));
        float rest = 0.0f;
        // The fifth and later amounts are summed into the fourth line. For example, 10, 8, 5, 3,
        // 2, 1 becomes 10, 8, 5, 6.
        for (Map.Entry<ElementType, Float> e : sorted.subList(MAX_BREAKDOWN_LINES, sorted.size())) rest += e.getValue();
        Map.Entry<ElementType, Float> last = lines.get(MAX_BREAKDOWN_LINES - 1);
        // The merged line keeps the fourth element, so it is drawn in that element's colour.
        lines.set(MAX_BREAKDOWN_LINES - 1, Map.entry(last.getKey(), last.getValue() + rest));
        return lines;
    }

    /** Above the entity's head, spread a little sideways. */
    private static double[] basePosition(Entity entity) {
        // The offset is at most ±0.175 on x and z. The height starts from the top of the bounding
        // box.
        return new double[]{
                entity.getX() + (RANDOM.nextDouble() - 0.5) * JITTER,
                entity.getY() + entity.getBbHeight() + HEAD_OFFSET,
                entity.getZ() + (RANDOM.nextDouble() - 0.5) * JITTER
        };
    }

    private static void spawn(double x, double y, double z, ElementType element, float damage) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        // Without a loaded level, nothing is spawned.
        if (level == null) return;
        client.particleEngine.add(new ElementalDamageParticle(level, x, y, z, element, damage));
    }
}
