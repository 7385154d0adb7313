/*
 * Describes which animation a cast plays, at what speed and with how many fade-in ticks. A null id
 * means no animation. The factories default speed to 1.0 and fade-in to 4.
 */
package com.fenrolor.leklai.feature.skill.plan;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record AnimationSpec(@Nullable Identifier id, float speed, int fadeInTicks) {

    public static AnimationSpec none() {
        return new AnimationSpec(null, 1.0f, 4);
    }

    public static AnimationSpec of(Identifier id) {
        return new AnimationSpec(id, 1.0f, 4);
    }

    public static AnimationSpec of(Identifier id, float speed) {
        return new AnimationSpec(id, speed, 4);
    }

    public static AnimationSpec of(Identifier id, float speed, int fadeInTicks) {
        return new AnimationSpec(id, speed, fadeInTicks);
    }

    public boolean hasAnimation() {
        return id != null;
    }
}
