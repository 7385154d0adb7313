// Stand-in for PlayerAnimator's PlayerAnimBone (com.zigythebird.playeranimcore.bones.PlayerAnimBone): a named bone's position, rotation (radians) and scale.
package com.zigythebird.playeranimcore.bones;

import org.joml.Vector3f;

public class PlayerAnimBone {
    private final String name;
    public final Vector3f position = new Vector3f();
    public final Vector3f rotation = new Vector3f();
    public final Vector3f scale = new Vector3f(1.0F, 1.0F, 1.0F);

    public PlayerAnimBone(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public float getRotX() { return rotation.x; }

    public float getRotY() { return rotation.y; }

    public float getRotZ() { return rotation.z; }

    public void setRotX(float value) { rotation.x = value; }

    public void setRotY(float value) { rotation.y = value; }

    public void setRotZ(float value) { rotation.z = value; }

    public PlayerAnimBone copyOtherBone(PlayerAnimBone other) {
        position.set(other.position);
        rotation.set(other.rotation);
        scale.set(other.scale);
        return this;
    }
}
