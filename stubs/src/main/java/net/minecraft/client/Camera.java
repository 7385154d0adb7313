// Stand-in for Minecraft's Camera (net.minecraft.client.Camera): position, rotation (JOML quaternion), forward vector and followed entity; its cull frustum is a 70° perspective at the window's aspect.
package net.minecraft.client;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class Camera {
    private static final Vector3fc FORWARDS = new Vector3f(0.0F, 0.0F, -1.0F);
    private static final float FOV_DEGREES = 70.0F;
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private Level level;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(FORWARDS);
    private boolean detached;

    /** Follows the entity in the level and moves to its eye at the partial tick. */
    public void setup(Level level, Entity entity, boolean detached, float partialTick) {
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        setRotation(entity.getYRot(), entity.getXRot());
        // The camera sits at the eye even when detached; Minecraft pulls a detached camera back
        // from the eye, up to four blocks, stopping before blocks.
        setPosition(entity.getEyePosition(partialTick));
    }

    public void update(DeltaTracker deltaTracker) {
        if (entity != null) {
            setup(level, entity, detached, deltaTracker.getGameTimeDeltaPartialTick(true));
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.rotation.rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0.0F);
        FORWARDS.rotate(rotation, forwards);
    }

    protected void setPosition(Vec3 pos) {
        this.position = pos;
    }

    public Vec3 position() { return position; }

    public Quaternionf rotation() { return rotation; }

    public Vector3fc forwardVector() { return forwards; }

    public float xRot() { return xRot; }

    public float yRot() { return yRot; }

    public Entity entity() { return entity; }

    public boolean isDetached() { return detached; }

    /**
     * A fixed 70° field of view and 1024 far plane are used, unlike Minecraft, which takes the FOV
     * setting and render distance.
     */
    public Frustum getCullFrustum() {
        var window = Minecraft.getInstance().getWindow();
        float aspect = (float) window.getScreenWidth() / Math.max(1, window.getScreenHeight());
        Matrix4f projection = new Matrix4f().perspective(FOV_DEGREES * Mth.DEG_TO_RAD, aspect, 0.05F, 1024.0F);
        Matrix4f view = new Matrix4f().rotation(new Quaternionf(rotation).conjugate());
        Frustum frustum = new Frustum(view, projection);
        frustum.prepare(position.x, position.y, position.z);
        return frustum;
    }
}
