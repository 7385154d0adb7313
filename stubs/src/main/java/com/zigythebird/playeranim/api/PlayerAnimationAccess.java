// Stand-in for PlayerAnimator's PlayerAnimationAccess (com.zigythebird.playeranim.api.PlayerAnimationAccess): each avatar's animation layers, made once per avatar by the registered factories and kept.
package com.zigythebird.playeranim.api;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public final class PlayerAnimationAccess {
    private static final Map<Avatar, Map<Identifier, IAnimation>> LAYERS = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    /** The avatar's layer with that id, or null when no factory was registered for it. */
    public static IAnimation getPlayerAnimationLayer(Avatar avatar, Identifier id) {
        PlayerAnimationFactory.FactoryHolder.Entry entry = PlayerAnimationFactory.ANIMATION_DATA_FACTORY.get(id);
        if (entry == null) return null;
        return LAYERS.computeIfAbsent(avatar, a -> new HashMap<>()).computeIfAbsent(id, i -> entry.factory().invoke(avatar));
    }
}
