package com.fenrolor.leklai.client.event.animation;

import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import java.util.Map;

/**
 * Reads an animation controller's live bones (by bone name). Animation controllers get it through
 * {@code AnimationControllerMixin}; {@link PalAnimHelper} snapshots these bones before a fade.
 */
public interface BoneAccessor {
    /**
     * Bones keyed by bone name. PalAnimHelper only reads this map to take snapshots.
     */
    Map<String, PlayerAnimBone> getActiveBones();
}
