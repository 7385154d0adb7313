package com.fenrolor.leklai.client.event.hudelement;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerShieldScoreComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

import org.jspecify.annotations.NonNull;

/**
 * The Forward-Guard shield score: a thin bar under the crosshair, shown while the player guards, while
 * the score is below full and during a guard break (then it blinks red). The fill eases towards the
 * synced score; the bar fades out once the score is full again and the player stops guarding.
 */
@Environment(EnvType.CLIENT)
public final class ShieldScoreHudRenderer implements HudElement {
    private static final int BAR_WIDTH = 40;
    private static final int BAR_HEIGHT = 3;
    /** Distance from the screen centre to the top of the bar. */
    private static final int OFFSET_Y = 10;
    private static final float FADE_PER_TICK = 0.1f;
    /** Part of the gap to the target fill closed per tick. */
    private static final float FILL_LERP_PER_TICK = 0.3f;

    private static final int BG_COLOR = 0xC0000000;
    private static final int FILL_COLOR = 0xFF4FA3FF;
    private static final int LOW_COLOR = 0xFFFFB347;
    private static final int BROKEN_COLOR = 0xFFFF4040;

    /**
     * Per-instance animation state that eases across frames.
     */
    private float alpha = 0.0f;
    private float shownFill = 1.0f;
    private float blinkTicks = 0.0f;

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, @NonNull DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.options.hideGui) return;

        PlayerShieldScoreComponent shield = LeklaiEntityComponents.PLAYER_SHIELD_SCORE.getNullable(client.player);
        if (shield == null) return;
        PlayerCCResistanceComponent status = LeklaiEntityComponents.CC_CONTROLLER.getNullable(client.player);
        boolean guarding = status != null && status.isForwardGuard();

        // Deltas are in ticks of real time, so the easing speed does not depend on the frame rate.
        float delta = tickCounter.getRealtimeDeltaTicks();
        float fill = fillRatio(shield.getCurrentShieldScore(), shield.getMaxShieldScore());
        boolean broken = shield.isGuardBroken();
        boolean show = guarding || broken || fill < 1.0f;

        // At 0.1 per tick, a full fade takes 10 ticks.
        alpha = SkillHudOverlayRenderer.approach(alpha, show ? 1.0f : 0.0f, delta * FADE_PER_TICK);
        // The step is capped at 1, so a long frame cannot overshoot. For example, a fill of 0.5
        // from 1.0 over 1 tick gives 0.85.
        shownFill += (fill - shownFill) * Math.min(1.0f, delta * FILL_LERP_PER_TICK);
        // Resets whenever the guard is not broken, so each break starts with the red shown.
        blinkTicks = broken ? blinkTicks + delta : 0.0f;
        // State is updated before this return, so the bar keeps easing while invisible.
        if (alpha <= 0.01f) return;

        int x = (graphics.guiWidth() - BAR_WIDTH) / 2;
        int y = graphics.guiHeight() / 2 + OFFSET_Y;
        graphics.fill(x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, SkillHudOverlayRenderer.fade(BG_COLOR, alpha));

        // For example, 40 * 0.5 gives 20 pixels.
        int fillWidth = Math.round(BAR_WIDTH * Mth.clamp(shownFill, 0.0f, 1.0f));
        if (fillWidth > 0) {
            // The colour follows the synced fill, not the eased one.
            graphics.fill(x, y, x + fillWidth, y + BAR_HEIGHT, SkillHudOverlayRenderer.fade(fill < 0.25f ? LOW_COLOR : FILL_COLOR, alpha));
        }
        // Red shows for 5 ticks, then hides for 5, starting shown.
        if (broken && ((int) (blinkTicks / 5.0f)) % 2 == 0) {
            graphics.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, SkillHudOverlayRenderer.fade(BROKEN_COLOR, alpha));
        }
    }

    /** Score as a part (0..1) of the maximum. */
    private static float fillRatio(double score, double max) {
        // A max of zero or less gives an empty bar instead of dividing by it.
        if (max <= 0.0) return 0.0f;
        return (float) Mth.clamp(score / max, 0.0, 1.0);
    }
}
