/*
 * Draws a fading charge bar, with the skill name and percentage, near the bottom of the screen
 * while the client skill runtime reports a held skill. Each frame, extractRenderState advances the
 * fade, pulse and progress values kept in instance fields, then renderChargeHud draws from those
 * values. Fading in uses a lerp factor three times larger than fading out. After release the bar
 * keeps drawing and drains until its alpha falls to 0.01.
 */
package com.fenrolor.leklai.client.event.hudelement;

import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientSkillRuntime;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

@Environment(EnvType.CLIENT)
public final class SkillChargeHudRenderer implements HudElement {
    private static final float LERP_SPEED = 0.05f;

    private float smoothProgress = 0.0f;
    private float barAlpha = 0.0f;
    private float textAlpha = 0.0f;
    private float pulseAnimation = 0.0f;
    /**
     * True once a charging frame has been drawn, so the bar keeps fading after release; cleared
     * only when the fade finishes.
     */
    private boolean wasActive = false;

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        ClientSkillRuntime castingManager = ClientSkillRuntime.getInstance();
        float deltaTime = tickCounter.getRealtimeDeltaTicks();

        boolean isCharging = castingManager.isHolding();

        // Wrapping the phase at two pi keeps the float small; only the sine of it is used later.
        pulseAnimation += deltaTime * 0.1f;
        if (pulseAnimation > Math.PI * 2) pulseAnimation -= Mth.TWO_PI;

        float targetAlpha = isCharging ? 1.0f : 0.0f;
        // The lerp factor scales with elapsed ticks: at one tick per frame it is 0.15 while
        // charging and 0.05 otherwise.
        float alphaSpeed = isCharging ? deltaTime * LERP_SPEED * 3 : deltaTime * LERP_SPEED;

        barAlpha = Mth.lerp(alphaSpeed, barAlpha, targetAlpha);
        textAlpha = Mth.lerp(alphaSpeed, textAlpha, targetAlpha);

        if (barAlpha <= 0.01f && !isCharging) {
            wasActive = false;
            return;
        }

        // Not charging and never drawn means nothing was shown, so a leftover alpha alone does not
        // redraw the bar.
        if (!isCharging && !wasActive) return;

        if (isCharging) {
            float currentProgress = castingManager.getChargePercent();
            // While held, progress tracks the charge closely (factor 0.9 per tick); after release
            // it drains toward zero at 0.05.
            smoothProgress = Mth.lerp(deltaTime * 0.9f, smoothProgress, currentProgress);
            wasActive = true;
        } else {
            smoothProgress = Mth.lerp(deltaTime * LERP_SPEED, smoothProgress, 0.0f);
        }

        renderChargeHud(graphics, castingManager, isCharging);
    }

    private void renderChargeHud(GuiGraphicsExtractor context, ClientSkillRuntime castingManager, boolean isCharging) {
        Minecraft client = Minecraft.getInstance();
        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();

        int barWidth = 182;
        int barHeight = 5;
        int x = (screenWidth - barWidth) / 2;
        // Places the bar 62 px above the bottom edge (32 + 5 + 25).
        int y = screenHeight - 32 - barHeight - 25;

        // The alpha byte is shifted into the top of an ARGB int, e.g. barAlpha 0.5 gives 127 <<
        // 24.
        int bgAlpha = ((int) (barAlpha * 255) << 24);
        int progressAlpha = ((int) (barAlpha * 255) << 24);
        int textAlphaInt = (int) (textAlpha * 255);

        context.fill(x - 1, y - 1, x + barWidth + 1, y + barHeight + 1, bgAlpha);
        context.fill(x, y, x + barWidth, y + barHeight, bgAlpha | 0x333333);

        int progressWidth = (int) (barWidth * smoothProgress);
        if (progressWidth > 0 && barAlpha > 0.01f) {
            int r = 255;
            // Colour moves from (255, 200, 50) when empty to white when full; at half progress it
            // is (255, 227, 152).
            int g = (int) (200 + 55 * smoothProgress);
            int b = (int) (50 + 205 * smoothProgress);
            int progressColor = progressAlpha | (r << 16) | (g << 8) | b;

            context.fill(x, y, x + progressWidth, y + barHeight, progressColor);

            int highlightAlpha = ((int) (barAlpha * 64) << 24);
            context.fill(x, y, x + progressWidth, y + 1, highlightAlpha | 0xFFFFFF);

            if (smoothProgress >= 0.99f) {
                // The pulse multiplier swings between 0.4 and 1.0, so the white overlay alpha
                // peaks at 80 times barAlpha.
                float pulse = (float) (0.7f + 0.3f * Math.sin(pulseAnimation * 8.0f));
                int glowAlpha = ((int) (barAlpha * pulse * 80) << 24);
                context.fill(x, y, x + barWidth, y + barHeight, glowAlpha | 0xFFFFFF);
            }
        }

        // Text needs isCharging, so it disappears at release while the bar still fades.
        if (textAlpha > 0.01f && isCharging) {
            Identifier skillId = castingManager.getCurrentSkill();
            Component skillName = Component.literal("Unknown");

            if (skillId != null) {
                Skill skill = SkillRegistry.getSkill(skillId);
                if (skill != null) {
                    skillName = skill.getName();
                }
            }

            int chargeInt = (int) (smoothProgress * 100);
            // The percentage is truncated, so green shows only once smoothProgress reaches 1.0.
            ChatFormatting chargeColor = chargeInt >= 100 ? ChatFormatting.GREEN : ChatFormatting.YELLOW;

            Component chargeText = Component.literal("Charging: ").withStyle(ChatFormatting.YELLOW)
                    .append(skillName.copy().withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(String.format(" %d%%", chargeInt)).withStyle(chargeColor));

            int textWidth = client.font.width(chargeText);
            int textColor = (textAlphaInt << 24) | 0xFFFFFF;

            // Centred horizontally, 14 px above the bar.
            context.text(client.font, chargeText, (screenWidth - textWidth) / 2, y - 14, textColor);
        }
    }
}
