package com.fenrolor.leklai.client.event.hudelement;

import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.event.CombatInputEvent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.cooldown.ClientSkillCooldowns;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * The skill bar: the skills bound to slots 1-9, above the hotbar, while the player is in combat stance.
 * Each slot shows the skill icon, its key, a flash when the key is pressed, a red tint when the class
 * resource can't pay for it, and the remaining cooldown as a shade falling from the top plus the seconds left.
 */
@Environment(EnvType.CLIENT)
public final class SkillHudOverlayRenderer implements HudElement {
    /**
     * Package-private, for SkillCooldownGridRenderer.
     */
    static final int SLOT_SIZE = 18;
    static final int ICON_SIZE = 16;
    private static final int SLOT_GAP = 2;
    /** Distance from the bottom of the screen to the bottom of the bar (clear of hotbar, bars and charge HUD). */
    private static final int BOTTOM_OFFSET = 78;
    /** Alpha change per tick while fading in or out. */
    private static final float FADE_PER_TICK = 0.15f;

    private static final int BG_COLOR = 0xB0101018;
    private static final int BORDER_COLOR = 0xFF3A3A48;
    private static final int PRESSED_BORDER_COLOR = 0xFFFFD700;
    private static final int EMPTY_SLOT_COLOR = 0x60202028;
    private static final int COOLDOWN_SHADE = 0xA0000000;
    private static final int NO_RESOURCE_TINT = 0x60FF2020;
    private static final int KEY_COLOR = 0xFFB0B0C0;

    private float alpha = 0.0f;

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, @NonNull DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.options.hideGui) return;

        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(client.player);
        boolean show = stance != null && stance.isInCombatStance();
        // At 0.15 per tick, a full fade takes about 7 ticks.
        alpha = approach(alpha, show ? 1.0f : 0.0f, tickCounter.getRealtimeDeltaTicks() * FADE_PER_TICK);
        // The fade is updated before the class check, so it keeps moving even without a component.
        if (alpha <= 0.01f) return;

        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.getNullable(client.player);
        if (classComponent == null) return;

        int count = LeklaiKeyBindings.SKILL_SLOT_COUNT;
        int x0 = (graphics.guiWidth() - barWidth(count)) / 2;
        // y0 is the top of the bar.
        int y0 = graphics.guiHeight() - BOTTOM_OFFSET - SLOT_SIZE;
        for (int slot = 0; slot < count; slot++) {
            renderSlot(graphics, client.font, classComponent, slot, slotX(x0, slot), y0);
        }
    }

    /** Width of a bar of {@code count} slots. */
    static int barWidth(int count) {
        // For example, 9 slots give 9 * 18 + 8 * 2 = 178. A count of zero or less gives 0.
        return count <= 0 ? 0 : count * SLOT_SIZE + (count - 1) * SLOT_GAP;
    }

    /** Left edge of slot {@code slot} of a bar starting at {@code x0}. */
    static int slotX(int x0, int slot) {
        // For example, slot 3 gives x0 + 60.
        return x0 + slot * (SLOT_SIZE + SLOT_GAP);
    }

    private void renderSlot(GuiGraphicsExtractor graphics, Font font, PlayerClassComponent classComponent, int slot, int x, int y) {
        Identifier skillId = classComponent.getBoundSkill(slot);
        // An unbound slot, or one whose skill is not registered, draws as an empty slot.
        Skill skill = skillId != null ? SkillRegistry.getSkill(skillId) : null;
        boolean pressed = CombatInputEvent.isKeyVisuallyPressed(slot);

        graphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, fade(skill != null ? BG_COLOR : EMPTY_SLOT_COLOR, alpha));
        graphics.outline(x, y, SLOT_SIZE, SLOT_SIZE, fade(pressed ? PRESSED_BORDER_COLOR : BORDER_COLOR, alpha));

        int iconX = x + 1;
        int iconY = y + 1;
        if (skill != null) {
            drawSkillIcon(graphics, font, skill, iconX, iconY, ICON_SIZE, alpha);
            // A level below 1 is read as 1 for both cost and cooldown.
            int level = Math.max(1, classComponent.getSkillLevel(skillId));
            // The tint is drawn before the cooldown shade, so the shade lies over it.
            if (classComponent.getCurrentResource() < skill.getResourceCost(level)) {
                graphics.fill(iconX, iconY, iconX + ICON_SIZE, iconY + ICON_SIZE, fade(NO_RESOURCE_TINT, alpha));
            }
            float remaining = ClientSkillCooldowns.getRemainingSeconds(skillId);
            if (isCoolingDown(remaining)) {
                drawCooldown(graphics, font, iconX, iconY, ICON_SIZE, cooldownFraction(remaining, skill.getCooldown(level)), remaining, alpha);
            }
        }

        // The key name is cut to 16 pixels and drawn at the slot's bottom-right.
        String key = fitText(font, LeklaiKeyBindings.getKeybindDisplayName(slot), SLOT_SIZE - 2);
        graphics.text(font, key, x + SLOT_SIZE - font.width(key) - 1, y + SLOT_SIZE - font.lineHeight + 1,
                fade(pressed ? PRESSED_BORDER_COLOR : KEY_COLOR, alpha), true);
    }

    /** Whether a remaining time from {@link ClientSkillCooldowns} still counts as a cooldown (it reports 0.05s once over). */
    static boolean isCoolingDown(float remainingSeconds) {
        // The limit is strict: exactly 0.05 does not count.
        return remainingSeconds > 0.05f;
    }

    /** Part (0..1) of the cooldown still to run; 1 when the full length is unknown. */
    static float cooldownFraction(float remainingSeconds, float totalSeconds) {
        // Non-positive remaining time gives 0 before the total is checked. For example, 3 of 10
        // gives 0.3.
        if (remainingSeconds <= 0.0f) return 0.0f;
        if (totalSeconds <= 0.0f) return 1.0f;
        return Mth.clamp(remainingSeconds / totalSeconds, 0.0f, 1.0f);
    }

    /** Seconds left as shown on a cooldown: whole seconds from 1s up, tenths below. */
    static String formatSeconds(float remainingSeconds) {
        // For example, 2.3 gives "3" and 0.42 gives "0.4".
        return remainingSeconds >= 1.0f
                ? Integer.toString(Mth.ceil(remainingSeconds))
                : String.format(Locale.ROOT, "%.1f", remainingSeconds);
    }

    /** The skill's icon sprite, or its first two letters when it has none. */
    static void drawSkillIcon(GuiGraphicsExtractor graphics, Font font, Skill skill, int x, int y, int size, float alpha) {
        Identifier icon = skill.getIcon();
        if (icon != null) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, icon, x, y, size, size);
            return;
        }
        String name = skill.getName().getString();
        // A one-letter name is used as is. Locale.ROOT keeps the case mapping independent of the
        // user's locale.
        String abbr = (name.length() >= 2 ? name.substring(0, 2) : name).toUpperCase(Locale.ROOT);
        graphics.text(font, abbr, x + (size - font.width(abbr)) / 2, y + (size - font.lineHeight) / 2 + 1,
                fade(0xFFEEDDAA, alpha), false);
    }

    /** Shade over the part of the icon still cooling down (falling from the top) and the seconds left. */
    static void drawCooldown(GuiGraphicsExtractor graphics, Font font, int x, int y, int size, float fraction, float remainingSeconds, float alpha) {
        // Covers the bottom rows, so the top edge moves down as time runs out. For example, 16 *
        // 0.3 gives 5 rows.
        int shadeHeight = Math.round(size * fraction);
        if (shadeHeight > 0) {
            graphics.fill(x, y + size - shadeHeight, x + size, y + size, fade(COOLDOWN_SHADE, alpha));
        }
        String seconds = formatSeconds(remainingSeconds);
        graphics.text(font, seconds, x + (size - font.width(seconds)) / 2, y + (size - font.lineHeight) / 2 + 1,
                fade(0xFFFFFFFF, alpha), true);
    }

    /** {@code text} cut (with no ellipsis) to fit {@code maxWidth} pixels. */
    static String fitText(Font font, @Nullable String text, int maxWidth) {
        if (text == null) return "";
        String result = text;
        // Drops one character at a time from the end. The result is empty if even one character is
        // too wide.
        while (!result.isEmpty() && font.width(result) > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /** The colour with its alpha multiplied by {@code alpha}. */
    static int fade(int color, float alpha) {
        return ARGB.multiplyAlpha(color, alpha);
    }

    /**
     * Moves towards the target by step without passing it. For example, 0.95 towards 1 by 0.15
     * gives 1.
     */
    static float approach(float value, float target, float step) {
        if (value < target) return Math.min(target, value + step);
        return Math.max(target, value - step);
    }
}
