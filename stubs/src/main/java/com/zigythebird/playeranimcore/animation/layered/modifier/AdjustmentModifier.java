// Stand-in for PlayerAnimator's AdjustmentModifier (com.zigythebird.playeranimcore.animation.layered.modifier.AdjustmentModifier): adds per-part rotation and offset from a source function to the bones.
package com.zigythebird.playeranimcore.animation.layered.modifier;

import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.math.Vec3f;

import java.util.Optional;
import java.util.function.Function;

public class AdjustmentModifier extends AbstractModifier {
    private final Function<String, Optional<PartModifier>> source;
    private AnimationData data;

    public AdjustmentModifier(Function<String, Optional<PartModifier>> source) {
        this.source = source;
    }

    public void setupAnim(AnimationData data) { this.data = data; }

    @Override
    public PlayerAnimBone get3DTransform(PlayerAnimBone bone) {
        PlayerAnimBone out = super.get3DTransform(bone);
        source.apply(bone.getName()).ifPresent(part -> {
            out.rotation.add(part.rotation().x(), part.rotation().y(), part.rotation().z());
            out.position.add(part.offset().x(), part.offset().y(), part.offset().z());
        });
        return out;
    }

    public record PartModifier(Vec3f rotation, Vec3f offset) {
    }
}
