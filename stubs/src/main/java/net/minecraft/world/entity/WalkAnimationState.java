// Stand-in for Minecraft's WalkAnimationState (net.minecraft.world.entity.WalkAnimationState): limb-swing speed eased toward a target and the swing position it accumulates.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void update(float targetSpeed, float factor, float positionScale) {
        this.speedOld = speed;
        this.speed += (targetSpeed - speed) * factor;
        this.position += speed * positionScale;
    }

    public float speed() { return speed; }

    public float speed(float partialTick) { return Mth.lerp(partialTick, speedOld, speed); }

    public float position() { return position; }

    public float position(float partialTick) { return position - speed * (1.0F - partialTick); }
}
