package com.fenrolor.leklai.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenrolor.leklai.client.renderer.LeklaiParticleRenderTypes;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

/**
 * A floating word over an entity ("critical", "back attack", ...) in its colour, {@code yPos} above the point it
 * was spawned at. It grows in to {@code maxSize}, drifts up and slows down, and fades out over its last ticks.
 * Drawn as camera-facing text through {@code TextParticleGroup}.
 */
@Environment(EnvType.CLIENT)
public class TextParticle extends Particle {
    private static final int LIFETIME = 20;
    private static final int GROW_TICKS = 3;
    private static final float RISE_SPEED = 0.06f;
    private static final float RISE_FRICTION = 0.85f;
    private static final int FULL_BRIGHT = 0xF000F0;

    private final Component text;
    private final int color;
    private final float maxSize;
    /**
     * Added only when drawing, so the ticked position stays at the spawn point.
     */
    private final float yPos;

    public TextParticle(ClientLevel level, double x, double y, double z, Component text, int color, float maxSize, float yPos) {
        super(level, x, y, z);
        this.text = text;
        this.color = color;
        this.maxSize = maxSize;
        this.yPos = yPos;
        this.lifetime = LIFETIME;
        this.hasPhysics = false;
        this.xd = 0.0;
        // Velocity falls to 85% each tick, so the total rise stays under about 0.4 blocks.
        this.yd = RISE_SPEED;
        this.zd = 0.0;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        if (this.age++ >= this.lifetime) {
            remove();
            return;
        }
        this.y += this.yd;
        this.yd *= RISE_FRICTION;
    }

    @NotNull
    @Override
    public ParticleRenderType getGroup() {
        return LeklaiParticleRenderTypes.TEXT_PARTICLE;
    }

    /** Share of the full size at {@code time} ticks: 0 at spawn, growing to 1 over the first ticks. */
    public static float growAt(float time) {
        // Example: at 1.5 ticks the text is at half size.
        return Mth.clamp(time / GROW_TICKS, 0.0f, 1.0f);
    }

    public void extract(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Font font, Camera camera, float partialTick) {
        float time = this.age + partialTick;
        // The same fade as damage numbers: full until the last 6 of the 20 ticks.
        float alpha = ElementalDamageParticle.alphaAt(time, this.lifetime);
        if (alpha <= 0.0f) return;

        var cameraPos = camera.position();
        // The pose stack belongs to the caller, so this push must be matched by the pop below.
        poseStack.pushPose();
        poseStack.translate(
                Mth.lerp(partialTick, this.xo, this.x) - cameraPos.x,
                Mth.lerp(partialTick, this.yo, this.y) + this.yPos - cameraPos.y,
                Mth.lerp(partialTick, this.zo, this.z) - cameraPos.z);
        poseStack.mulPose(camera.rotation());
        // maxSize is given negative: scaled (-size, size, -size) the text stands upright, as name tags are drawn.
        float size = this.maxSize * growAt(time);
        poseStack.scale(-size, size, -size);

        // The fade multiplies the colour's own alpha, so the colour passed in sets the peak
        // opacity.
        font.drawInBatch(text, -font.width(text) / 2.0f, 0.0f, ARGB.multiplyAlpha(color, alpha), true,
                poseStack.last().pose(), bufferSource, Font.DisplayMode.SEE_THROUGH, 0, FULL_BRIGHT);
        poseStack.popPose();
    }
}
