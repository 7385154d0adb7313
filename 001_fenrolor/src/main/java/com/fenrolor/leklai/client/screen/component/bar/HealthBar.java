/*
 * Draws animated HUD bars for the player's health, a vehicle's health, a class resource and
 * armour, each from its own nested class with its own static animation state. Each public render
 * call first advances that state, then draws the bar. The state is a progress value eased toward
 * the real ratio, glow and shake timers restarted when the tracked value changes, and a label
 * alpha that brightens and then fades back. Drawing stacks a textured frame, an optional glow
 * border, a gradient fill whose width follows the eased progress, a highlight line and a scaled
 * label. Timers drop by fixed steps per call, so each render method is meant to run once per
 * frame, and because the state is static one set of values is shared by every caller. The resource
 * bar also spawns floating text particles for changes and draws them after the bar.
 */
package com.fenrolor.leklai.client.screen.component.bar;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.plateau.common.NumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

@Environment(EnvType.CLIENT)
public final class HealthBar {
    /**
     * Frame sprite used by every bar here, drawn at BAR_WIDTH by BAR_HEIGHT with the fill inset 2
     * pixels inside it.
     */
    private static final Identifier HEALTHBAR_TEXTURE = Leklai.id("hud/healthbar");
    /**
     * Texture handed to GuiUtils.renderAnimatedFluidBar over the filled part of the health,
     * vehicle and resource bars.
     */
    private static final Identifier WATER_CAUSTIC = Leklai.id("textures/vfx/water_caustic.png");
    /**
     * Brightness multiplier for the far end of each gradient, so the fill darkens to about 13% of
     * its start colour across its width.
     */
    private static final float GRADIENT_DIM_FACTOR = 0.133F;
    /**
     * Seconds of glow after a change, counted down in 0.016 steps, so it lasts about 188 rendered
     * frames.
     */
    private static final float GLOW_DURATION = 3.0F;
    /**
     * Shake length in seconds; at 0.016 per frame that is about 32 frames.
     */
    private static final float SHAKE_DURATION = 0.5F;
    /**
     * Largest pixel offset on each axis at the start of a shake; it shrinks linearly as the shake
     * timer runs down.
     */
    private static final float SHAKE_INTENSITY = 2.0F;
    /**
     * Per-frame lerp factor for the label alpha, shared by all four bars.
     */
    private static final float TEXT_FADE_SPEED = 0.02f;
    private static final int BAR_WIDTH = 78;
    private static final int BAR_HEIGHT = 8;
    /**
     * Eased fill ratio that trails the real health ratio; being static, it persists between
     * frames.
     */
    private static float animatedHealthProgress = 0f;
    private static float healthGlowTimer = 0f;
    private static float healthShakeTimer = 0f;
    private static float portalTime = 0f;
    /**
     * Whole-number health from the previous frame; starting at 0 means the first frame with
     * positive health counts as a rise, which glows but does not shake.
     */
    private static int lastHealth = 0;
    /**
     * Current label alpha and the value it eases toward; 0.3 is the dim resting level, and 1.0 is
     * set on a change.
     */
    private static float textFadeAlpha = 0.3f;
    private static float targetTextAlpha = 0.3f;
    /**
     * Reads health from the player, advances the animation state, then draws the bar at a randomly
     * shaken position; the fill is full width whenever health is at or above maximum, whatever the
     * eased progress.
     */
    public static void render(GuiGraphicsExtractor context, Player player, int x, int y, Font textRenderer) {
        float currentHealth = player.getHealth();
        float maxHealth = player.getMaxHealth();
        updateAnimations(currentHealth, maxHealth);
        int colorStart = 0xFFFF0000;
        int colorEnd = ARGB.scaleRGB(colorStart, GRADIENT_DIM_FACTOR);
        float shakeOffsetX = 0;
        float shakeOffsetY = 0;
        if (healthShakeTimer > 0) {
            float shakeRatio = healthShakeTimer / SHAKE_DURATION;
            // Random offset in plus or minus SHAKE_INTENSITY, scaled by the shake left; e.g. with
            // 0.25 s left the ratio is 0.5, the offset stays within 1 pixel, and the int cast then
            // truncates it toward zero.
            shakeOffsetX = (float) ((Math.random() - 0.5) * 2 * SHAKE_INTENSITY * shakeRatio);
            shakeOffsetY = (float) ((Math.random() - 0.5) * 2 * SHAKE_INTENSITY * shakeRatio);
        }
        renderHealthBar(context, x + (int) shakeOffsetX, y + (int) shakeOffsetY, animatedHealthProgress,
                currentHealth >= maxHealth, colorStart, colorEnd, player, textRenderer);
    }
    private static void updateAnimations(float currentHealth, float maxHealth) {
        // Guarding the maximum avoids division by zero; a zero or negative maximum targets an
        // empty bar.
        float targetProgress = maxHealth > 0 ? currentHealth / maxHealth : 0;
        // Moves 5% of the remaining distance per frame; e.g. easing from 1.0 toward 0.5 reads
        // 0.975 after one frame and about 0.55 after 45.
        animatedHealthProgress = Mth.lerp(0.05f, animatedHealthProgress, targetProgress);
        // Compares truncated health, so changes inside one whole point trigger neither glow nor
        // shake; e.g. 19.6 falling to 19.2 reads 19 both times.
        if ((int) currentHealth != lastHealth) {
            // Only a drop shakes the bar, while any change, up or down, restarts the glow and
            // brightens the label.
            if ((int) currentHealth < lastHealth) {
                healthShakeTimer = SHAKE_DURATION;
            }
            healthGlowTimer = GLOW_DURATION;
            lastHealth = (int) currentHealth;
            targetTextAlpha = 1.0f;
        }
        // Timers tick down by a fixed step per rendered frame
        if (healthGlowTimer > 0) {
            healthGlowTimer -= 0.016f;
        }
        if (healthShakeTimer > 0) {
            healthShakeTimer -= 0.016f;
        }
        updateTextFadeAnimation(healthGlowTimer);
        // Advances the animation time passed to renderAnimatedFluidBar.
        portalTime += 0.001f;
    }

    private static void updateTextFadeAnimation(float glowTimer) {
        // Starting from 0.3, the alpha gets within 0.01 of 1.0 after about 210 frames, so that
        // check, not the 0.9-second glow condition, decides when the fade back to 0.3 begins.
        textFadeAlpha = Mth.lerp(TEXT_FADE_SPEED, textFadeAlpha, targetTextAlpha);
        // Once fully visible and the glow has run for a while, start fading the text back out
        if(targetTextAlpha==1f && Math.abs(textFadeAlpha-1f)<0.01f && glowTimer < GLOW_DURATION-0.9f ){
            targetTextAlpha = 0.3f;
        }
        textFadeAlpha = Mth.clamp(textFadeAlpha, 0f, 1f);
    }


    /**
     * The inner area is 74 by 4 pixels inside the 78 by 8 frame; the glow border is drawn before
     * the gradient so the fill sits on top of it.
     */
    private static void renderHealthBar(GuiGraphicsExtractor gui, int x, int y, float progress, boolean isMaxLevel,
                                        int colorStart, int colorEnd, Player player, Font textRenderer) {
        gui.blitSprite(RenderPipelines.GUI_TEXTURED, HEALTHBAR_TEXTURE, x, y, BAR_WIDTH, BAR_HEIGHT);
        int finalWidth = 74;
        // E.g. progress 0.5 gives (int)(74 * 0.5) = 37 pixels; isMaxLevel snaps to full width even
        // while the eased progress is still catching up.
        int progressWidth = isMaxLevel ? finalWidth : (int) (finalWidth * progress);
        if (progressWidth > 0) {
            if (healthGlowTimer > 0) {
                int glowAlpha = GuiUtils.calculateGlowStrength(healthGlowTimer, GLOW_DURATION);
                GuiUtils.glowBorderPulse(gui, x + 2, y + 2, progressWidth, BAR_HEIGHT - 4,
                        colorStart, glowAlpha, 3);
            }
            gui.fillGradient(x + 2, y + 2, x + 2 + progressWidth, y + 2 + BAR_HEIGHT - 4, colorStart, colorEnd);
            GuiUtils.renderAnimatedFluidBar(gui, x + 2, y + 2, progressWidth, BAR_HEIGHT - 4,
                    WATER_CAUSTIC, portalTime, 0.4f);
        }
        // Faint white one-pixel highlight along the top inner edge, drawn whether or not any fill
        // is shown.
        gui.fill(x + 1, y + 1, x + BAR_WIDTH - 1, y + 2, ARGB.colorFromFloat(0.25F, 1.0F, 1.0F, 1.0F));
        // The label adds absorption to current health, so it can exceed the maximum; e.g. 20 plus
        // 4 absorption shows "24/20".
        String healthText = formatHealthValue(player.getHealth() + player.getAbsorptionAmount()) + "/" + formatHealthValue(player.getMaxHealth());
        // Push and pop confine the translate and 0.6 scale to the label, so later drawing is not
        // shrunk.
        gui.pose().pushMatrix();
        gui.pose().translate(x + 4, y + 3);
        gui.pose().scale(0.6f);
        gui.text(textRenderer, healthText, 0, 0, ARGB.colorFromFloat(textFadeAlpha, 1.0F, 1.0F, 1.0F));
        gui.pose().popMatrix();
    }

    /**
     * Whole values print without decimals and others with one; e.g. 20.0 gives "20" and 7.5 gives
     * "7.5".
     */
    private static String formatHealthValue(float value) {
        if (value == (int) value) {
            return String.format("%.0f", value);
        } else {
            return String.format("%.1f", value);
        }
    }

    /**
     * Same animation and drawing as the player bar, but fed health values by the caller, in a tan
     * colour with a heart icon, and with its own copy of every state field.
     */
    public static class VehicleHealth {

        private static final Identifier VEHICLE_HEART_TEXTURE = Identifier.withDefaultNamespace("hud/heart/vehicle_full");
        private static float animatedVehicleProgress = 0f;
        private static float vehicleGlowTimer = 0f;
        private static float vehicleShakeTimer = 0f;
        private static float portalTime = 0f;
        private static int lastVehicleHealth = 0;
        private static float textFadeAlpha = 0.3f;
        private static float targetTextAlpha = 0.3f;

        public static void render(GuiGraphicsExtractor gui, int x, int y, float currentHealth, float maxHealth, Font textRenderer) {
            // With a non-positive maximum nothing is drawn and the timers stop advancing until a
            // positive maximum is passed again.
            if(maxHealth<=0) return;
             // Health is truncated before tracking, and the progress target uses the truncated
             // value too; e.g. 7.9 of 10 targets 0.7.
             updateAnimations((int) currentHealth, maxHealth);
            int colorStart = 0xFFD4A574;
            int colorEnd = ARGB.scaleRGB(colorStart, GRADIENT_DIM_FACTOR);
            float shakeOffsetX = 0;
            float shakeOffsetY = 0;
            if (vehicleShakeTimer > 0) {
                float shakeRatio = vehicleShakeTimer / SHAKE_DURATION;
                shakeOffsetX = (float) ((Math.random() - 0.5) * 2 * SHAKE_INTENSITY * shakeRatio);
                shakeOffsetY = (float) ((Math.random() - 0.5) * 2 * SHAKE_INTENSITY * shakeRatio);
            }
            renderVehicleBar(gui, x + (int) shakeOffsetX, y + (int) shakeOffsetY, animatedVehicleProgress, currentHealth >= maxHealth,
                    colorStart, colorEnd, currentHealth, maxHealth, textRenderer);
            // The icon sits 6 pixels left of and 1 pixel above the unshaken position, so it stays
            // still while the bar shakes.
            gui.blitSprite(RenderPipelines.GUI_TEXTURED,VEHICLE_HEART_TEXTURE, x - 6, y -1, 9,9);
        }

        private static void updateAnimations(int currentHealth, float maxHealth) {
            float targetProgress = maxHealth > 0 ? currentHealth / maxHealth : 0;
            animatedVehicleProgress = Mth.lerp(0.05f, animatedVehicleProgress, targetProgress);
            if (currentHealth != lastVehicleHealth) {
                if (currentHealth < lastVehicleHealth) {
                    vehicleShakeTimer = SHAKE_DURATION;
                }
                vehicleGlowTimer = GLOW_DURATION;
                lastVehicleHealth = currentHealth;
                targetTextAlpha = 1.0f;
            }

            if (vehicleGlowTimer > 0) {
                vehicleGlowTimer -= 0.016f;
            }
            if (vehicleShakeTimer > 0) {
                vehicleShakeTimer -= 0.016f;
            }
            textFadeAlpha = Mth.lerp(TEXT_FADE_SPEED, textFadeAlpha, targetTextAlpha);

            if (targetTextAlpha == 1f && Math.abs(textFadeAlpha - 1f) < 0.01f && vehicleGlowTimer < GLOW_DURATION - 0.9f) {
                targetTextAlpha = 0.3f;
            }

            textFadeAlpha = Mth.clamp(textFadeAlpha, 0f, 1f);

            portalTime += 0.001f;
        }
        private static void renderVehicleBar(GuiGraphicsExtractor gui, int x, int y, float progress, boolean isMaxLevel, int colorStart, int colorEnd, float currentHealth, float maxHealth, Font textRenderer) {
            gui.blitSprite(RenderPipelines.GUI_TEXTURED, HEALTHBAR_TEXTURE, x, y, BAR_WIDTH, BAR_HEIGHT);
            int finalWidth = 74;
            int progressWidth = isMaxLevel ? finalWidth : (int) (finalWidth * progress);
            if (progressWidth > 0) {
                if (vehicleGlowTimer > 0) {
                    int glowAlpha = GuiUtils.calculateGlowStrength(vehicleGlowTimer, GLOW_DURATION);
                    GuiUtils.glowBorderPulse(gui, x + 2, y + 2, progressWidth, BAR_HEIGHT - 4,
                            colorStart, glowAlpha, 3);
                }
                gui.fillGradient(x + 2, y + 2, x + 2 + progressWidth, y + 2 + BAR_HEIGHT - 4, colorStart, colorEnd);
                GuiUtils.renderAnimatedFluidBar(gui, x + 2, y + 2, progressWidth, BAR_HEIGHT - 4,
                        WATER_CAUSTIC, portalTime, 0.4f);
            }
            gui.fill(x + 1, y + 1, x + BAR_WIDTH - 1, y + 2, ARGB.colorFromFloat(0.25F, 1.0F, 1.0F, 1.0F));
            // The label uses the raw floats, so it keeps fractions, e.g. "7.5/10", while the
            // progress and change check use whole points.
            String healthText = formatHealthValue(currentHealth) + "/" + formatHealthValue(maxHealth);
            gui.pose().pushMatrix();
            gui.pose().translate(x + 4, y + 3);
            gui.pose().scale(0.6f);
            gui.text(textRenderer, healthText, 0, 0, ARGB.colorFromFloat(textFadeAlpha, 1.0F, 1.0F, 1.0F));
            gui.pose().popMatrix();
        }
    }
    /**
     * Bar for the player's class resource from the PLAYER_CLASS component; its colours come from
     * the resource type, and each change spawns a floating signed number in a static list capped
     * at 10.
     */
    public static class Resource {
        private static float animatedResourceProgress = 0f;
        private static float resourceGlowTimer = 0f;
        private static float portalTime = 0f;
        /**
         * A value of -1 means nothing has been recorded, so the first reading spawns no particle
         * and starts no glow.
         */
        private static float lastResourceAmount = -1f;
        /**
         * Switching resource type also counts as a change and resets the baseline.
         */
        private static ResourceTypeData lastResourceType = null;
        private static float textFadeAlpha = 0.3f;
        private static float targetTextAlpha = 0.3f;

  /**
   * Live particles, oldest first, advanced and pruned once per render call.
   */
  private static final List<ResourceParticle> particles = new ArrayList<>();
        private static final float PARTICLE_LIFETIME = 3.0f;
        /**
         * Units are pixels and seconds: particles start rising at 20 to 30 px/s with a sideways
         * speed within 10 px/s, and gravity adds 25 px/s downward each second.
         */
        private static final float GRAVITY = 25.0f;
        private static final float INITIAL_VELOCITY_Y = -30.0f;
        private static final float INITIAL_VELOCITY_X_VARIATION = 20.0f;
        /**
         * Mutable state of one floating number; life counts down in seconds from maxLife.
         */
        private static class ResourceParticle {
            float x, y;
            float velocityX, velocityY;
            float life;
            float maxLife;
            String text;
            int color;
            boolean isGain;
            float scale;
            ResourceParticle(float x, float y, float amount, int color, boolean isGain) {
                this.x = x;
                this.y = y;
                this.maxLife = PARTICLE_LIFETIME;
                this.life = maxLife;
                this.isGain = isGain;
                this.color = color;
                this.scale = 1.0f;

                String prefix = isGain ? "+" : "-";
                // The text is the absolute change truncated to a whole number with a sign, e.g. a
                // change of -12.7 becomes "-" plus 12 as formatted by NumberUtil.
                this.text = prefix + NumberUtil.formatNumber((long) Math.abs(amount));
                Random rand = new Random();
                this.velocityX = (rand.nextFloat() - 0.5f) * INITIAL_VELOCITY_X_VARIATION;
                this.velocityY = INITIAL_VELOCITY_Y + rand.nextFloat() * 10.0f;
            }

            /**
             * Position moves with the old velocity before gravity is added; scale shrinks linearly
             * from 1 to 0.3, e.g. at half life it is 1 + 0.5 * (0.3 - 1) = 0.65.
             */
            void update(float deltaTime) {
                x += velocityX * deltaTime;
                y += velocityY * deltaTime;
                // With a start speed of -30 px/s the particle stops rising after 1.2 s, about 18
                // pixels up, and by 3 s it has fallen to about 22 pixels below its start.
                velocityY += GRAVITY * deltaTime;
                life -= deltaTime;
                float lifeRatio = life / maxLife;
                scale = Mth.lerp(1f - lifeRatio, 1f, 0.3f);
            }

            boolean isAlive() {
                return life > 0;
            }

            // Fades in over the first 30% of the lifetime, then fades out
            int getAlpha() {
                float lifeRatio = life / maxLife;
                if (lifeRatio > 0.7f) {
                    // E.g. lifeRatio 0.85 gives 255 * 0.5 = 127 while fading in, and 0.35 gives
                    // 127 while fading out; a ratio of exactly 1 would be fully transparent.
                    return (int)(255 * ((1.0f - lifeRatio) / 0.3f));
                } else {
                    return (int)(255 * (lifeRatio / 0.7f));
                }
            }

            int getColorWithAlpha() {
                int alpha = getAlpha();
                // Replaces the colour's alpha byte with the computed one; since pruned particles
                // never reach drawing, life stays above 0 and the alpha stays within 0..255.
                return (alpha << 24) | (color & 0x00FFFFFF);
            }
        }
        
        /**
         * If the player has no class component or resource type, the method returns before any
         * state changes, so particles are neither advanced nor drawn.
         */
        public static void render(GuiGraphicsExtractor gui, Player player, int x, int y, Font textRenderer) {
            PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.getNullable(player);
            if (classComponent == null) return;

            ResourceTypeData resourceType = classComponent.getResourceType();
            
            if (resourceType == null) return;

            float currentResource = classComponent.getCurrentResource();
            float maxResource = classComponent.getMaxResource();

            updateAnimations(currentResource, maxResource, resourceType);
            // Particles advance by a fixed 0.016 s per call after any new one is spawned, so a new
            // particle is drawn first at about 1.5% opacity.
            updateParticles(0.016f);

            int barColor = resourceType.color();
            int glowColor = resourceType.colorGlow();
            // The fill is full width whenever current is at or above maximum, which also holds
            // when both are 0.
            renderResourceBar(gui, x, y, animatedResourceProgress, (currentResource >= maxResource),
                    barColor, glowColor, currentResource, maxResource,
                    textRenderer);
            // Particles are drawn after the bar so they appear on top of it.
            renderParticles(gui, textRenderer);
        }
        
        private static void updateAnimations(float currentResource, float maxResource, ResourceTypeData resourceType) {
            float targetProgress = maxResource > 0 ? currentResource / maxResource : 0;
            animatedResourceProgress = Mth.lerp(0.05f, animatedResourceProgress, targetProgress);
            
            // Exact float comparison, so any change, however small, moves the baseline.
            if (currentResource != lastResourceAmount || resourceType != lastResourceType) {
                // A negative last amount means nothing has been recorded yet
                if (lastResourceAmount >= 0) {
                    float change = currentResource - lastResourceAmount;
                    // Changes of 0.1 or less still glow but spawn no particle; e.g. a change of
                    // 0.05 brightens the label without showing a number.
                    if (Math.abs(change) > 0.1f) {
                        spawnResourceParticle(change, resourceType);
                    }
                    
                    // A type switch with an unchanged amount gives a change of 0, so it only moves
                    // the baseline.
                    if (Math.abs(change) > 0) {
                        resourceGlowTimer = GLOW_DURATION;
                        targetTextAlpha = 1.0f;
                    }
                }
                lastResourceAmount = currentResource;
                lastResourceType = resourceType;
            }

            if (resourceGlowTimer > 0) {
                resourceGlowTimer -= 0.016f;
            }

            textFadeAlpha = Mth.lerp(TEXT_FADE_SPEED, textFadeAlpha, targetTextAlpha);

            if (targetTextAlpha == 1f && Math.abs(textFadeAlpha - 1f) < 0.01f && resourceGlowTimer < GLOW_DURATION - 0.9f) {
                targetTextAlpha = 0.3f;
            }

            textFadeAlpha = Mth.clamp(textFadeAlpha, 0f, 1f);


            portalTime += 0.001f;
        }

        private static void spawnResourceParticle(float amount, ResourceTypeData resourceType) {
            Minecraft client = Minecraft.getInstance();
            // Particles start at the centre of the resource bar, placed relative to the screen size
            int barCenterX = client.getWindow().getGuiScaledWidth() / 2 + 91 - 39;
            int barCenterY = client.getWindow().getGuiScaledHeight() - 49 + 4;

            // Gains use the resource type's colour and losses a fixed light red.
            boolean isGain = amount > 0;
            int particleColor = isGain 
                    ? resourceType.color()
                    : 0xFFFF4444;

            ResourceParticle particle = new ResourceParticle(barCenterX, barCenterY, amount, particleColor, isGain);
            particles.add(particle);

            // New particles are appended, so removing the first entry discards the oldest and
            // holds the list at 10.
            if (particles.size() > 10) {
                particles.removeFirst();
            }
        }

        private static void updateParticles(float deltaTime) {
            // One pass both advances each particle and removes those whose life has reached 0 or
            // below, before anything is drawn.
            particles.removeIf(particle -> {
                particle.update(deltaTime);
                return !particle.isAlive();
            });
        }

        private static void renderParticles(GuiGraphicsExtractor gui, Font textRenderer) {
            for (ResourceParticle particle : particles) {
                // Size is scaled so the text is centred on the particle, e.g. a 20-pixel-wide
                // string at scale 0.5 starts 5 pixels left of x.
                int textWidth = (int)(textRenderer.width(particle.text) * particle.scale);
                int textHeight = (int)(textRenderer.lineHeight * particle.scale);
                int textX = (int)(particle.x - textWidth / 2f);
                int textY = (int)(particle.y - textHeight / 2f);

                // A fixed translucent black, so the outline does not fade with the particle's own
                // alpha.
                int glowColor = 0x40000000;

                // Dark outline drawn at the eight surrounding offsets
                for (int i = -1; i <= 1; i++) {
                    for (int j = -1; j <= 1; j++) {
                        if (i == 0 && j == 0) continue;
                        gui.pose().pushMatrix();
                        // Each outline copy is shifted by one unscaled pixel, because the
                        // translate is applied before the scale.
                        gui.pose().translate(textX + i, textY + j);
                        gui.pose().scale(particle.scale);
                        gui.text(textRenderer, particle.text, 0, 0, glowColor, false);
                        gui.pose().popMatrix();
                    }
                }
                gui.pose().pushMatrix();
                gui.pose().translate(textX, textY);
                gui.pose().scale(particle.scale);
                gui.text(textRenderer, particle.text, 0, 0, particle.getColorWithAlpha(), false);
                gui.pose().popMatrix();
            }
        }

        /**
         * Same layout as the health bar, but the gradient end colour is computed here from
         * barColor and the glow border uses the type's separate glow colour.
         */
        private static void renderResourceBar(GuiGraphicsExtractor gui, int x, int y, float progress, boolean isMaxLevel,
                                              int barColor, int glowColor, float currentResource, float maxResource,
                                              Font textRenderer) {
            gui.blitSprite(RenderPipelines.GUI_TEXTURED, HEALTHBAR_TEXTURE, x, y, BAR_WIDTH, BAR_HEIGHT);

            int finalWidth = 74;
            int progressWidth = isMaxLevel ? finalWidth : (int) (finalWidth * progress);

            if (progressWidth > 0) {
                if (resourceGlowTimer > 0) {
                    int glowAlpha = GuiUtils.calculateGlowStrength(resourceGlowTimer, GLOW_DURATION);
                    GuiUtils.glowBorderPulse(gui, x + 2, y + 2, progressWidth, BAR_HEIGHT - 4,
                            glowColor, glowAlpha, 3);
                }

                int colorEnd = ARGB.scaleRGB(barColor, GRADIENT_DIM_FACTOR);
                gui.fillGradient(x + 2, y + 2, x + 2 + progressWidth, y + 2 + BAR_HEIGHT - 4,
                        barColor, colorEnd);

                GuiUtils.renderAnimatedFluidBar(gui, x + 2, y + 2, progressWidth, BAR_HEIGHT - 4,
                        WATER_CAUSTIC, portalTime, 0.4f);
            }

            gui.fill(x + 1, y + 1, x + BAR_WIDTH - 1, y + 2, ARGB.colorFromFloat(0.25F, 1.0F, 1.0F, 1.0F));

            // Both values are truncated for the label, e.g. 45.8 of 100 is formatted from 45 and
            // 100.
            String resourceText = NumberUtil.formatNumber((long) currentResource) + "/"
                    + NumberUtil.formatNumber((long) maxResource);

            gui.pose().pushMatrix();
            gui.pose().translate(x + 4, y + 3);
            gui.pose().scale(0.6f);
            gui.text(textRenderer, resourceText, 0, 0, ARGB.colorFromFloat(textFadeAlpha, 1.0F, 1.0F, 1.0F));
            gui.pose().popMatrix();
        }
    }

    /**
     * Armour bar measured against a fixed maximum of 20 points and hidden at 0 armour; it has no
     * fluid overlay, so it keeps no animation time.
     */
    public static class Armor {
        private static final Identifier ARMOR_TEXTURE = Identifier.withDefaultNamespace("hud/armor_full");
        private static float animatedArmorProgress = 0f;
        private static float armorGlowTimer = 0f;
        private static float armorShakeTimer = 0f;
        private static int lastArmor = 0;
        private static float textFadeAlpha = 0.3f;
        private static float targetTextAlpha = 0.3f;

        public static void render(GuiGraphicsExtractor gui, Player player, int x, int y, Font textRenderer) {
            int armor = player.getArmorValue();
            // Returning before updateAnimations keeps lastArmor unchanged, so armour that drops
            // from 10 to 0 and returns to 10 starts no glow.
            if (armor <= 0) return;

            updateAnimations(armor);
            int colorStart = 0xFFFFFFFF;
            int colorEnd = ARGB.scaleRGB(colorStart, GRADIENT_DIM_FACTOR);
            float shakeOffsetX = 0;
            float shakeOffsetY = 0;
            if (armorShakeTimer > 0) {
                float shakeRatio = armorShakeTimer / SHAKE_DURATION;
                shakeOffsetX = (float) ((Math.random() - 0.5) * 2 * SHAKE_INTENSITY * shakeRatio);
                shakeOffsetY = (float) ((Math.random() - 0.5) * 2 * SHAKE_INTENSITY * shakeRatio);
            }

            renderArmorBar(gui, x + (int) shakeOffsetX, y + (int) shakeOffsetY,
                    animatedArmorProgress, armor >= 20,
                    colorStart, colorEnd, player, textRenderer);
            gui.blitSprite(RenderPipelines.GUI_TEXTURED, ARMOR_TEXTURE, x - 6, y - 1, 9, 9);
        }

        private static void updateAnimations(int currentArmor) {
            // E.g. 14 armour targets 0.7, so the fill settles at (int)(74 * 0.7) = 51 pixels.
            float targetProgress = currentArmor / 20f;
            animatedArmorProgress = Mth.lerp(0.05f, animatedArmorProgress, targetProgress);

            if (currentArmor != lastArmor) {
                if (currentArmor < lastArmor) {
                    armorShakeTimer = SHAKE_DURATION;
                }
                armorGlowTimer = GLOW_DURATION;
                lastArmor = currentArmor;
                targetTextAlpha = 1.0f;
            }

            if (armorGlowTimer > 0) {
                armorGlowTimer -= 0.016f;
            }
            if (armorShakeTimer > 0) {
                armorShakeTimer -= 0.016f;
            }

            textFadeAlpha = Mth.lerp(TEXT_FADE_SPEED, textFadeAlpha, targetTextAlpha);

            if (targetTextAlpha == 1f && Math.abs(textFadeAlpha - 1f) < 0.01f && armorGlowTimer < GLOW_DURATION - 0.9f) {
                targetTextAlpha = 0.3f;
            }

            textFadeAlpha = Mth.clamp(textFadeAlpha, 0f, 1f);
        }

        private static void renderArmorBar(GuiGraphicsExtractor gui, int x, int y, float progress, boolean isMaxLevel,
                                           int colorStart, int colorEnd, Player player,
                                           Font textRenderer) {
            gui.blitSprite(RenderPipelines.GUI_TEXTURED, HEALTHBAR_TEXTURE, x, y, BAR_WIDTH, BAR_HEIGHT);

            int finalWidth = 74;
            int progressWidth = isMaxLevel ? finalWidth : (int) (finalWidth * progress);

            if (progressWidth > 0) {
                if (armorGlowTimer > 0) {
                    int glowAlpha = GuiUtils.calculateGlowStrength(armorGlowTimer, GLOW_DURATION);
                    GuiUtils.glowBorderPulse(gui, x + 2, y + 2, progressWidth, BAR_HEIGHT - 4,
                            colorStart, glowAlpha, 3);
                }
                gui.fillGradient(x + 2, y + 2, x + 2 + progressWidth, y + 2 + BAR_HEIGHT - 4, colorStart, colorEnd);
            }
            gui.fill(x + 1, y + 1, x + BAR_WIDTH - 1, y + 2, ARGB.colorFromFloat(0.25F, 1.0F, 1.0F, 1.0F));
            gui.pose().pushMatrix();
            gui.pose().translate(x + 4, y + 3);
            gui.pose().scale(0.6f);
            // The label reads the armour value again at draw time and shows it alone, without a
            // maximum.
            gui.text(textRenderer, String.valueOf(player.getArmorValue()), 0, 0, ARGB.colorFromFloat(textFadeAlpha, 1.0F, 1.0F, 1.0F));
            gui.pose().popMatrix();
        }
    }
}
