package com.fenrolor.leklai.client.util;

import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Represents a single frame of an avatar trail.
 * Stores position and animation state to render a ghost behind the player.
 */
public final class AvatarTrail {

    /**
     * A frame is removed once tick() has run this many times.
     */
    public static final int MAX_AGE = 12;

    public final double x, y, z;
    public final float bodyRot, yRot, xRot;
    public final float walkAnimationPos, walkAnimationSpeed;
    public final boolean isCrouching;
    public final PlayerSkin skin;

    public final boolean showHat, showJacket, showLeftPants, showRightPants;
    public final boolean showLeftSleeve, showRightSleeve, showCape;

    /**
     * Optional per-bone poses recorded with this trail frame; null when none were recorded.
     */
    public final @Nullable BoneSnapshot boneSnapshot;

    /**
     * The only mutable field; tick() advances it and shouldRemove() reads it.
     */
    public int age = 0;

    public AvatarTrail(double x, double y, double z,
                       float bodyRot, float yRot, float xRot,
                       float walkAnimationPos, float walkAnimationSpeed,
                       boolean isCrouching, PlayerSkin skin,
                       boolean showHat, boolean showJacket,
                       boolean showLeftPants, boolean showRightPants,
                       boolean showLeftSleeve, boolean showRightSleeve,
                       boolean showCape,
                       @Nullable BoneSnapshot boneSnapshot) {
        this.x = x; this.y = y; this.z = z;
        this.bodyRot = bodyRot; this.yRot = yRot; this.xRot = xRot;
        this.walkAnimationPos = walkAnimationPos; this.walkAnimationSpeed = walkAnimationSpeed;
        this.isCrouching = isCrouching; this.skin = skin;
        this.showHat = showHat; this.showJacket = showJacket;
        this.showLeftPants = showLeftPants; this.showRightPants = showRightPants;
        this.showLeftSleeve = showLeftSleeve; this.showRightSleeve = showRightSleeve;
        this.showCape = showCape;
        this.boneSnapshot = boneSnapshot;
    }

    public void tick() { age++; }

    public boolean shouldRemove() { return age >= MAX_AGE; }

    /**
     * Invisible for the first 2 ticks, then fades linearly from 0.4 to 0 over 10 ticks. For
     * example, totalAge 7 gives fadeAge 5 and alpha 0.4 - 0.2 = 0.2. Alpha reaches 0 at age 12,
     * which equals MAX_AGE, so a frame is fully transparent by the time it is removed.
     */
    public float getAlpha(float partialTick) {
        float totalAge = age + partialTick;
        if (totalAge < 2.0f) return 0.0f;
        float fadeAge = totalAge - 2.0f;
        return Math.max(0.0f, 0.4f - (fadeAge / 10.0f) * 0.4f);
    }

    /**
     * Allocates a new Vec3 on every call.
     */
    public net.minecraft.world.phys.Vec3 getPosition() {
        return new net.minecraft.world.phys.Vec3(x, y, z);
    }

    // ── Skeletal bone pose (position + rotation for one bone) ───────────────

    /**
     * Stores the pose for a single bone at the time the trail was recorded.
     */
    public record BonePose(
            float x, float y, float z,          // position
            float xRot, float yRot, float zRot   // rotation
    ) {}

    /**
     * Snapshot of all 6 skeletal bone poses.
     */
    public record BoneSnapshot(
            BonePose head,
            BonePose body,
            BonePose rightArm,
            BonePose leftArm,
            BonePose rightLeg,
            BonePose leftLeg
    ) {}
}
