package com.fenrolor.leklai.client.event.hud;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.system.skill.Skill;
import com.fenrolor.leklai.system.skill.SkillCastingManager;
import com.fenrolor.leklai.system.skill.SkillRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders a small charge indicator overlay above the hotbar.
 * - Hidden by default
 * - Quick fade-in when charging starts
 * - Smooth fill animation
 * - Slower fade-out when released/cancelled
 */
@Environment(EnvType.CLIENT)
public final class SkillChargeHudRenderer implements HudElement {
    // Animation smoothing factor
    private static final float LERP_SPEED = 0.05f;

    /**
     * This state lives on the single registered instance and carries from frame to frame. It is
     * what allows the fade-out to continue after release.
     */
    private float smoothProgress = 0f;
    private float barAlpha = 0f;
    private float textAlpha = 0f;
    private float pulseAnimation = 0f;
    private boolean wasActive = false;

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();

        // Don't render if player is not in-game
        if (client.player == null) return;

        SkillCastingManager castingManager = SkillCastingManager.getInstance();
        float deltaTime = tickCounter.getGameTimeDeltaPartialTick(true);

        // Check if charging
        boolean isCharging = castingManager.isHolding();

        // Update pulse animation
        pulseAnimation += deltaTime * 0.1f;
        // The phase is wrapped by one full turn so the float stays small and precise. The sine it
        // feeds is unchanged by this.
        if (pulseAnimation > Math.PI * 2) {
            pulseAnimation -= Mth.TWO_PI;
        }

        // Fade in/out animation for the indicator
        float targetAlpha = isCharging ? 1f : 0f;
        // Fading in is 3x faster than fading out. With a deltaTime of 1, alpha moves 15% of the
        // gap per frame while charging and 5% after release.
        float alphaSpeed = isCharging ? deltaTime * LERP_SPEED * 3f : deltaTime * LERP_SPEED; // Fast fade in, slow fade out
        barAlpha = Mth.lerp(alphaSpeed, barAlpha, targetAlpha);
        textAlpha = Mth.lerp(alphaSpeed, textAlpha, targetAlpha);

        // Don't render if fully hidden
        if (barAlpha <= 0.01f && !isCharging) {
            wasActive = false;
            return;
        }

        // Only update fill when charging
        if (!isCharging && !wasActive) return;

        // Update charge progress with smooth lerp when charging
        if (isCharging) {
            float currentProgress = castingManager.getChargePercent();
            // Fast lerp during charging to show input freshly
            smoothProgress = Mth.lerp(deltaTime * 0.9f, smoothProgress, currentProgress);
            wasActive = true;
        } else {
            // When cancelled, gradually reset progress
            smoothProgress = Mth.lerp(LERP_SPEED * deltaTime, smoothProgress, 0f);
        }

        // Render HUD
        renderChargeHud(graphics, castingManager, isCharging);
    }

    private void renderChargeHud(GuiGraphicsExtractor context, SkillCastingManager castingManager, boolean isCharging) {
        Minecraft client = Minecraft.getInstance();
        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();

        // Position above the hotbar
        int barWidth = 182; // Same width as hotbar
        int barHeight = 5;
        int x = (screenWidth - barWidth) / 2;
        // The bar sits 62 px above the bottom: 32 for the hotbar, the bar's own 5, and a 25 px
        // gap. On a 240 px screen, y is 178.
        int y = screenHeight - 32 - barHeight - 25; // 25 pixels above hotbar

        // Background with fade
        int bgAlpha = (int) (barAlpha * 255);
        int progressAlpha = (int) (barAlpha * 255);
        int textAlphaInt = (int) (textAlpha * 255);

        // Draw background (dark semi-transparent)
        context.fill(x - 1, y - 1, x + barWidth + 1, y + barHeight + 1,
                (bgAlpha << 24));

        // Draw inner background (darker)
        context.fill(x, y, x + barWidth, y + barHeight,
                (bgAlpha << 24) | 0x333333);

        // Draw progress bar fill
        int progressWidth = (int) (barWidth * smoothProgress);
        if (progressWidth > 0 && barAlpha > 0.01f) {
            // Color gradient based on progress
            int r = 255;
            // The colour runs from (255, 200, 50) when empty to white when full. A progress of 0.5
            // gives (255, 227, 152).
            int g = (int) (200 + 55 * smoothProgress);
            int b = (int) (50 + 205 * smoothProgress);
            int progressColor = (progressAlpha << 24) | (r << 16) | (g << 8) | b;

            context.fill(x, y, x + progressWidth, y + barHeight, progressColor);

            // Highlight top row
            int highlightAlpha = (int) (barAlpha * 64);
            context.fill(x, y, x + progressWidth, y + 1,
                    (highlightAlpha << 24) | 0xFFFFFF);

            // Pulsing glow when ready
            if (smoothProgress >= 0.99f) {
                // The pulse swings between 0.4 and 1.0, which puts the glow alpha at up to 80 *
                // barAlpha.
                float pulse = (float) (0.7f + 0.3f * Math.sin(pulseAnimation * 8f));
                int glowAlpha = (int) (barAlpha * pulse * 80);
                context.fill(x, y, x + barWidth, y + barHeight,
                        (glowAlpha << 24) | 0xFFFFFF);
            }
        }

        // Draw skill name and percentage text above the bar
        if (textAlpha > 0.01f && isCharging) {
            Identifier skillId = castingManager.getCurrentSkill();
            // Shown when there is no current skill id, or when the id is not registered.
            Component skillName = Component.literal("Unknown");

            if (skillId != null) {
                Skill skill = SkillRegistry.getSkill(skillId);
                if (skill != null) {
                    skillName = skill.getName();
                }
            }

            // Percentage text
            int chargeInt = (int) (smoothProgress * 100);
            // The cast truncates, so GREEN appears only once smoothProgress reaches 1.0. A value
            // of 0.995 shows as 99.
            ChatFormatting chargeColor = chargeInt >= 100 ?
                    ChatFormatting.GREEN : ChatFormatting.YELLOW;

            // Build text
            Component chargeText = Component.literal("Charging: ")
                    .withStyle(ChatFormatting.YELLOW)
                    .append(skillName.copy().withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(String.format(" %d%%", chargeInt))
                            .withStyle(chargeColor));

            int textWidth = client.font.width(chargeText);
            int textColor = (textAlphaInt << 24) | 0xFFFFFF;

            context.text(client.font, chargeText,
                    (screenWidth - textWidth) / 2, y - 14,
                    textColor);
        }
    }

    public static void register() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR,
                Leklai.id("skill_charge"), new SkillChargeHudRenderer());
    }
}
