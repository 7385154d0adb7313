/*
 * Keeps the playback clock for a preview timeline: a tick position held between 0 and
 * totalDuration, a playing flag, and a generation counter. The counter rises whenever the position
 * jumps through replay, reset or a seek that moves it, so readers can tell a jump from normal
 * advance. tick() moves forward by one while playing and stops at the end.
 */
package com.fenrolor.leklai.client.animprev;

import java.util.Objects;

public final class AnimPreviewRuntime {
    private final AnimPreviewTimeline timeline;
    private int previewTick;
    private int generation;
    private boolean playing;

    public AnimPreviewRuntime(AnimPreviewTimeline timeline) {
        this.timeline = Objects.requireNonNull(timeline, "timeline");
    }

    /**
     * Pressing play at or past the end restarts from tick 0 with a new generation, instead of
     * stopping again at once.
     */
    public void play() {
        if (this.previewTick >= this.timeline.totalDuration()) {
            this.replay();
            return;
        }
        this.playing = true;
    }

    public void pause() {
        this.playing = false;
    }

    public void replay() {
        ++this.generation;
        this.previewTick = 0;
        this.playing = true;
    }

    public void reset() {
        ++this.generation;
        this.previewTick = 0;
        this.playing = false;
    }

    /**
     * Clamps to the timeline, so seek(55) on a 40-tick timeline lands on 40. Seeking to the
     * current tick leaves the generation untouched, and the playing flag is never changed here.
     */
    public void seek(int tick) {
        int clamped = Math.max(0, Math.min(tick, this.timeline.totalDuration()));
        if (clamped != this.previewTick) {
            ++this.generation;
            this.previewTick = clamped;
        }
    }

    /**
     * On a 40-tick timeline the position reaches 40 after 40 playing calls, and the next call
     * stops playback there. An empty timeline stops and resets to 0.
     */
    public void tick() {
        if (!this.playing) {
            return;
        }
        if (this.timeline.totalDuration() <= 0) {
            this.playing = false;
            this.previewTick = 0;
            return;
        }
        if (this.previewTick >= this.timeline.totalDuration()) {
            this.playing = false;
            this.previewTick = this.timeline.totalDuration();
            return;
        }
        ++this.previewTick;
    }

    public AnimPreviewTimeline timeline() {
        return this.timeline;
    }

    public int previewTick() {
        return this.previewTick;
    }

    public boolean playing() {
        return this.playing;
    }

    public int generation() {
        return this.generation;
    }
}
