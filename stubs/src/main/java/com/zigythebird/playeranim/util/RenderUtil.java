// Stand-in for PlayerAnimator's RenderUtil (com.zigythebird.playeranim.util.RenderUtil): turns a pose by a bone's rotation (radians, Z then Y then X).
package com.zigythebird.playeranim.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import org.joml.Quaternionf;

public final class RenderUtil {
    private RenderUtil() {
    }

    public static void rotateMatrixAroundBone(PoseStack poseStack, PlayerAnimBone bone) {
        poseStack.mulPose(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
    }
}
