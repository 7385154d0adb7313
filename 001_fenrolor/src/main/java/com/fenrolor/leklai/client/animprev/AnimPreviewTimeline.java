/*
 * Describes one preview as an immutable value: its identifier, its length in ticks, its animation
 * segments sorted by start tick, and its scene definition. animationAt picks the segment in effect
 * at a given tick.
 */
package com.fenrolor.leklai.client.animprev;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.Identifier;

public record AnimPreviewTimeline(
        Identifier identifier,
        int totalDuration,
        List<AnimPreviewSegment> animationSegments,
        AnimSceneDefinition definition
) {
    private static final AnimPreviewSegment EMPTY_SEGMENT = new AnimPreviewSegment(0, null);

    /**
     * Normalises input: a negative duration becomes 0, a null or empty segment list becomes an
     * empty list, any other list is replaced by a sorted copy, and a null definition becomes the
     * defaults.
     */
    public AnimPreviewTimeline {
        Objects.requireNonNull(identifier, "identifier");
        totalDuration = Math.max(0, totalDuration);
        animationSegments = animationSegments == null || animationSegments.isEmpty()
                ? List.of()
                : animationSegments.stream()
                .sorted(Comparator.comparingInt(AnimPreviewSegment::startTick))
                .toList();
        definition = definition == null ? AnimSceneDefinition.defaults() : definition;
    }

    public static AnimPreviewTimeline empty(Identifier skillId) {
        return new AnimPreviewTimeline(skillId, 0, List.of(), AnimSceneDefinition.defaults());
    }

    /**
     * Returns the last segment that starts at or before the tick, with negative ticks treated as
     * 0. With starts 0, 20 and 50, tick 35 gives the 20 segment. A tick before the first start
     * still gets the first segment, and an empty list gives a segment at 0 with
     * AnimationSpec.none().
     */
    public AnimPreviewSegment animationAt(int tick) {
        if (this.animationSegments.isEmpty()) {
            return EMPTY_SEGMENT;
        }
        AnimPreviewSegment current = this.animationSegments.getFirst();
        int clampedTick = Math.max(0, tick);
        for (AnimPreviewSegment segment : this.animationSegments) {
            if (segment.startTick() > clampedTick) {
                break;
            }
            current = segment;
        }
        return current;
    }
}
