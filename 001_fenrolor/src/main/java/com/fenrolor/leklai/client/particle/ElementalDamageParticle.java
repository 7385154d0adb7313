package com.fenrolor.leklai.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenrolor.leklai.client.event.tooltip.ElementalTooltipHelper;
import com.fenrolor.leklai.client.renderer.LeklaiParticleRenderTypes;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

/**
 * A floating damage number for one element: the element's icon and the amount in the element's colour.
 * It pops in large, settles to its size, drifts up and slows down, and fades out over its last ticks.
 * Drawn as camera-facing text through {@code ElementalDamageParticleGroup}.
 */
@Environment(EnvType.CLIENT)
public class ElementalDamageParticle extends Particle {
    /**
     * 24-tick life: grows from pop size over the first 4 ticks, fades over the last 6.
     */
    private static final int LIFETIME = 24;
    private static final int FADE_TICKS = 6;
    private static final int POP_TICKS = 4;
    private static final float POP_SCALE = 1.5f;
    /** World size of one font pixel. */
    private static final float TEXT_SCALE = 0.025f;
    private static final float RISE_SPEED = 0.08f;
    private static final float RISE_FRICTION = 0.85f;
    /**
     * Packed light with block and sky both at full, so the number ignores world lighting.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    private final ElementType element;
    private final float damage;

    public ElementalDamageParticle(ClientLevel level, double x, double y, double z, ElementType element, float damage) {
        super(level, x, y, z);
        this.element = element;
        this.damage = damage;
        this.lifetime = LIFETIME;
        this.hasPhysics = false;
        this.xd = 0.0;
        // Velocity falls to 85% each tick, so the total rise stays under 0.08 / 0.15, about 0.53
        // blocks.
        this.yd = RISE_SPEED;
        this.zd = 0.0;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // age is compared before the increment, so the particle ticks through age = lifetime
        // before removal.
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
        return LeklaiParticleRenderTypes.ELEMENTAL_DAMAGE_PARTICLE;
    }

    /** Size factor at {@code time} ticks: POP_SCALE at spawn, easing down to 1 over the first ticks. */
    public static float scaleAt(float time) {
        // Negative time is clamped to 0. Example: time 2 gives t 0.5, eased 0.75, scale 1.125.
        if (time >= POP_TICKS) return 1.0f;
        float t = Math.max(0.0f, time) / POP_TICKS;
        float eased = 1.0f - (1.0f - t) * (1.0f - t);
        return Mth.lerp(eased, POP_SCALE, 1.0f);
    }

    /** Opacity at {@code time} ticks of a {@code lifetime}-tick particle: 1, then falling to 0 over the last ticks. */
    public static float alphaAt(float time, int lifetime) {
        // Also used by TextParticle. Example: lifetime 24 at time 21 leaves 3 ticks, alpha 0.5.
        float left = lifetime - time;
        if (left >= FADE_TICKS) return 1.0f;
        return Mth.clamp(left / FADE_TICKS, 0.0f, 1.0f);
    }

    /** The number as shown: one decimal below 10, whole numbers with separators above. */
    public static String formatDamage(float damage) {
        // Locale.ROOT keeps a dot decimal and comma grouping for every player. 3.14 shows "3.1"
        // and 12345.6 shows "12,346"; 9.96 is below 10 yet shows "10.0".
        return damage < 10.0f
                ? String.format(Locale.ROOT, "%.1f", damage)
                : String.format(Locale.ROOT, "%,d", Math.round(damage));
    }

    public void extract(SubmitNodeCollector collector, Camera camera, float partialTick) {
        float time = this.age + partialTick;
        float alpha = alphaAt(time, this.lifetime);
        if (alpha <= 0.0f) return;

        Font font = Minecraft.getInstance().font;
        FormattedCharSequence text = Component.empty()
                .append(ElementalTooltipHelper.createIconText(element.icon))
                .append(Component.literal(" " + formatDamage(damage)).withColor(element.tooltipColor()))
                .getVisualOrderText();

        var cameraPos = camera.position();
        // A new stack each frame, so nothing needs popping; the position is camera-relative.
        PoseStack poseStack = new PoseStack();
        poseStack.translate(
                Mth.lerp(partialTick, this.xo, this.x) - cameraPos.x,
                Mth.lerp(partialTick, this.yo, this.y) - cameraPos.y,
                Mth.lerp(partialTick, this.zo, this.z) - cameraPos.z);
        // The camera rotation turns the text to face the viewer.
        poseStack.mulPose(camera.rotation());
        float scale = TEXT_SCALE * scaleAt(time);
        // Y is negated because font coordinates grow downward; this keeps the text upright.
        poseStack.scale(scale, -scale, scale);

        // Only the fade goes into this colour; the element colour is already on the text
        // component.
        int color = ARGB.color(alpha, 0xFFFFFF);
        // Centred by shifting left half the text width; SEE_THROUGH keeps it visible through
        // blocks.
        collector.submitText(poseStack, -font.width(text) / 2.0f, 0.0f, text, true,
                Font.DisplayMode.SEE_THROUGH, FULL_BRIGHT, color, 0, 0);
    }
}
