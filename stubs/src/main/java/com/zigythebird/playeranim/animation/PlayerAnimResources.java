// Stand-in for PlayerAnimator's PlayerAnimResources (com.zigythebird.playeranim.animation.PlayerAnimResources): the loaded animations by id (no resource files are read here; the map is filled by whoever loads them).
package com.zigythebird.playeranim.animation;

import com.zigythebird.playeranimcore.animation.Animation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class PlayerAnimResources {
    private static final Map<Identifier, Animation> ANIMATIONS = new HashMap<>();

    private PlayerAnimResources() {
    }

    public static Animation getAnimation(Identifier id) {
        return ANIMATIONS.get(id);
    }

    public static Map<Identifier, Animation> getAnimations() { return ANIMATIONS; }
}
