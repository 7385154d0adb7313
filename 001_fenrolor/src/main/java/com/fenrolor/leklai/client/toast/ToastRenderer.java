package com.fenrolor.leklai.client.toast;

import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.plateau.client.v1.ui.core.RenderHelper;
import com.fenrolor.plateau.common.TextUtil;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;

/**
 * Renders toast notifications with category-based styles and smooth animations.
 * Supports vertical toast stacking and configurable scale/position.
 */
public final class ToastRenderer {
    private static final int TOAST_WIDTH = 200;
    private static final int TOAST_SPACING = 2;
    private static final int PROGRESS_BAR_HEIGHT = 2;
    private static final int TEXT_PADDING = 8;
    private static final int ACCENT_WIDTH = 3;

    private ToastRenderer() {
    }

    /**
     * Render all active toasts.
     */
    public static void renderToasts(GuiGraphicsExtractor context, int screenWidth, float deltaTime) {
        // Stateless renderer: all toast state lives in ToastManager and ToastNotification.
        Minecraft client = Minecraft.getInstance();
        // With no player, update() is skipped too, so animations pause; the visible-phase timer
        // still counts, because it runs on wall-clock time.
        if (client.player == null) return;

        // Scale the frame delta down for toast animation timing
        ToastManager.getInstance().update(deltaTime * 0.05f);

        List<ToastNotification> toasts = ToastManager.getInstance().getActiveToasts();
        if (toasts.isEmpty()) return;

        // Render all toasts together
        renderToastList(context, client.font, toasts, screenWidth);
    }

    /**
     * Render a list of toasts with vertical spacing
     *
     * @param context     Render context
     * @param font        Font renderer
     * @param toasts      List of toasts to render
     * @param screenWidth Screen width for X positioning
     */
    private static void renderToastList(GuiGraphicsExtractor context, Font font, List<ToastNotification> toasts, int screenWidth) {
        float toastScale = LeklaiClientConfig.getInstance().toastScale;
        int currentY = LeklaiClientConfig.getInstance().toastYOffset;
        // Everything up to popMatrix is drawn in scaled space; no early return may come between
        // the push and the pop.
        context.pose().pushMatrix();
        context.pose().scale(toastScale);

        // The pose is scaled, so screen values are divided by the scale. At scale 2, a 1000 px
        // screen becomes 500 and a 20 px Y offset becomes 10, which keeps the configured offsets
        // in screen pixels.
        int scaledScreenWidth = (int) (screenWidth / toastScale);
        int scaledCurrentY = (int) (currentY / toastScale);
        // Walks backwards, so the last toast in the list sits at the configured Y offset and
        // earlier ones stack below it.
        for (int i = toasts.size() - 1; i >= 0; i--) {
            ToastNotification toast = toasts.get(i);
            // Hidden toasts take no space, so the stack closes up around them.
            if (!toast.isVisible()) continue;

            int toastX = calculateToastX(scaledScreenWidth, toast.getSlideOffset(), toastScale);
            int toastHeight = toast.getStyle().category.height;

            renderSingleToast(context, font, toast, toastX, scaledCurrentY, toastHeight);
            // Each slot uses its own category height, so a mixed stack keeps uneven rows with a 2
            // px gap between them.
            scaledCurrentY += toastHeight + TOAST_SPACING;
        }

        context.pose().popMatrix();
    }

    /**
     * Calculate toast X position based on configured side, slide animation, scale, and configurable margin
     *
     * @param scaledScreenWidth Screen width already divided by toastScale by caller
     * @param slideOffset       Animation offset (0 = final position, >0 = off-screen)
     * @param scale             Toast scale factor (used to rescale margin)
     * @return X coordinate in scaled matrix space
     */
    private static int calculateToastX(int scaledScreenWidth, float slideOffset, float scale) {
        // Margin and slide offset are divided by the scale so both stay in screen pixels. At scale
        // 1, with width 800, margin 10 and offset 0, a right-side toast starts at 800 - 200 - 10 =
        // 590.
        float scaledMargin = LeklaiClientConfig.getInstance().toastMargin / scale;
        float scaledSlideOffset = slideOffset / scale;
        // On the left side the offset is subtracted so the toast slides in from the left edge; on
        // the right side it is added.
        if (LeklaiClientConfig.getInstance().toastPositionLeft)
            return (int) (scaledMargin - scaledSlideOffset);
        else
            return (int) (scaledScreenWidth - TOAST_WIDTH - scaledMargin + scaledSlideOffset);
    }

    /**
     * Render a single toast based on its category
     *
     * @param context Render context
     * @param font    Font renderer
     * @param toast   Toast to render
     * @param x       X position
     * @param y       Y position
     * @param height  Toast height
     */
    private static void renderSingleToast(GuiGraphicsExtractor context, Font font, ToastNotification toast, int x, int y, int height) {
        ToastCategory category = toast.getStyle().category;

        // A category with no case here is silently not drawn.
        switch (category) {
            case COMBAT -> renderCombatToast(context, font, toast, x, y, height);
            case LIFESKILL -> renderCompactToast(context, font, toast, x, y, height, true);
            case SYSTEM -> renderCompactToast(context, font, toast, x, y, height, false);
        }
    }

    /**
     * Combat toast - floating panel with glow and type-colored border
     */
    private static void renderCombatToast(GuiGraphicsExtractor context, Font font, ToastNotification toast, int x, int y, int height) {
        // Every colour below multiplies its base alpha by the toast alpha, so the whole toast
        // fades together.
        float alpha = toast.getAlpha();
        int typeColor = toast.getTypeColor();

        // Ambient glow behind the panel
        GuiUtils.glowBorderPulse(context, x, y, TOAST_WIDTH, height, typeColor, (int) (50 * alpha), 4);

        // Floating panel with type-tinted border
        RenderHelper.floatingPanel(context, x, y, TOAST_WIDTH, height,
                ARGB.color((int) (120 * alpha), 0, 0, 0),
                ARGB.color((int) (210 * alpha), 8, 6, 14),
                ARGB.color((int) (160 * alpha), ARGB.red(typeColor), ARGB.green(typeColor), ARGB.blue(typeColor)));

        // Thin progress bar in type color at panel base
        renderProgressBar(context, x, y, TOAST_WIDTH, height, toast.getRemainingProgress(), typeColor, alpha);

        // Content
        int contentWidth = TOAST_WIDTH - TEXT_PADDING * 2;
        renderContent(context, font, toast, x, y, TOAST_WIDTH, height,
                x + TEXT_PADDING, contentWidth,
                ARGB.color((int) (255 * alpha), 226, 232, 240),
                ARGB.color((int) (255 * alpha), ARGB.red(typeColor), ARGB.green(typeColor), ARGB.blue(typeColor)));

        // Combo badge
        if (toast.getComboCount() > 1) {
            renderComboBadge(context, font, toast, x, y, typeColor);
        }
    }

    /**
     * Compact toast - used by LIFESKILL and SYSTEM categories
     * Subtle dark panel with type-colored left/top edge accent bar.
     *
     * <p>Left accent (true): A colored 3px bar on the left edge (LIFESKILL).
     * <p>Top accent (false): A colored 2px line on the top edge (SYSTEM).
     */
    private static void renderCompactToast(GuiGraphicsExtractor context, Font font, ToastNotification toast,
                                           int x, int y, int height, boolean leftAccent) {
        float alpha = toast.getAlpha();
        int typeColor = toast.getTypeColor();
        int accentColor = ARGB.color((int) (220 * alpha), ARGB.red(typeColor), ARGB.green(typeColor), ARGB.blue(typeColor));

        // Flat dark panel with a single-pixel structural border
        RenderHelper.rectangle(context, x, y, TOAST_WIDTH, height, ARGB.color((int) (195 * alpha), 14, 14, 18));
        context.outline(x, y, TOAST_WIDTH, height, ARGB.color((int) (90 * alpha), 60, 60, 68));

        // Accent: left bar or top line
        int textX;
        if (leftAccent) {
            context.fill(x, y, x + ACCENT_WIDTH, y + height, accentColor);
            // Text starts 5 px after the 3 px bar: 8 px in, leaving a content width of 200 - 8 - 4
            // = 188. With the top line it starts 6 px in, giving 190.
            textX = x + ACCENT_WIDTH + 5;
        } else {
            context.fill(x, y, x + TOAST_WIDTH, y + 2, accentColor);
            textX = x + 6;
        }

        // Progress bar
        renderProgressBar(context, x, y, TOAST_WIDTH, height, toast.getRemainingProgress(), typeColor, alpha * 0.8f);

        // Content
        int contentWidth = TOAST_WIDTH - (textX - x) - 4;
        renderContent(context, font, toast, x, y, TOAST_WIDTH, height,
                textX, contentWidth,
                ARGB.color((int) (255 * alpha), 220, 224, 230),
                ARGB.color((int) (255 * alpha), ARGB.red(typeColor), ARGB.green(typeColor), ARGB.blue(typeColor)));

        // Combo badge
        if (toast.getComboCount() > 1) {
            renderComboBadge(context, font, toast, x, y, typeColor);
        }
    }

    /**
     * Renders a "xN" combo count badge in the top-right corner of the toast.
     * Dark backdrop with type-colored text.
     */
    private static void renderComboBadge(GuiGraphicsExtractor context, Font font, ToastNotification toast, int x, int y, int typeColor) {
        float alpha = toast.getAlpha();
        String badge = "x" + toast.getComboCount();
        int textW = font.width(badge);
        // The badge's right edge sits 5 px inside the toast; its backdrop reaches 2 px further on
        // each side.
        int badgeX = x + TOAST_WIDTH - textW - 5;
        int badgeY = y + 4;
        RenderHelper.rectangle(context, badgeX - 2, badgeY - 1, textW + 4, font.lineHeight + 2, ARGB.color((int) (160 * alpha), 0, 0, 0));
        context.text(font, badge, badgeX, badgeY,
                ARGB.color((int) (255 * alpha), ARGB.red(typeColor), ARGB.green(typeColor), ARGB.blue(typeColor)), true);
    }

    /**
     * Draws a thin progress bar at the bottom of a toast.
     */
    private static void renderProgressBar(GuiGraphicsExtractor context, int x, int y, int width, int height,
                                          float progress, int typeColor, float alpha) {
        RenderHelper.progressBar(context, x, y + height - PROGRESS_BAR_HEIGHT,
                width, PROGRESS_BAR_HEIGHT, progress,
                ARGB.color((int) (200 * alpha), ARGB.red(typeColor), ARGB.green(typeColor), ARGB.blue(typeColor)),
                ARGB.color((int) (80 * alpha), 40, 40, 40));
    }

    /**
     * Renders title + wrapped body text centered within the toast.
     */
    private static void renderContent(GuiGraphicsExtractor context, Font font, ToastNotification toast,
                                      int x, int y, int width, int height,
                                      int bodyX, int bodyWidth,
                                      int bodyColor, int titleColor) {
        Component title = toast.getTitle();
        int lineHeight = font.lineHeight;
        int titleBlockHeight = title != null ? lineHeight + 2 : 0;
        // Example with a 9 px line height and a title on a 50 px toast: 50 - 2 + 9 - 11 = 46,
        // which allows 5 lines.
        int availableHeight = height - PROGRESS_BAR_HEIGHT + lineHeight - titleBlockHeight;

        List<String> lines = TextUtil.wrapText(font, toast.getMessage().getString(), bodyWidth);
        // At least one line is always kept, even when the toast is too short for any.
        int maxLines = Math.max(1, availableHeight / lineHeight);
        if (lines.size() > maxLines) {
            lines = lines.subList(0, maxLines);
            String lastLine = lines.get(maxLines - 1);
            // Characters are trimmed until the line plus "..." fits the width or the line is
            // empty.
            while (font.width(lastLine + "...") > bodyWidth && !lastLine.isEmpty())
                lastLine = lastLine.substring(0, lastLine.length() - 1);
            lines.set(maxLines - 1, lastLine + "...");
        }

        int totalHeight = titleBlockHeight + lines.size() * lineHeight;
        // The title and body are centred vertically in the height above the progress bar. The
        // title is also centred horizontally, while body lines start at bodyX.
        int currentY = y + (height - PROGRESS_BAR_HEIGHT - totalHeight) / 2;

        if (title != null) {
            String titleText = title.getString();
            int tw = font.width(titleText);
            context.text(font, titleText, x + (width - tw) / 2, currentY, titleColor, true);
            currentY += titleBlockHeight;
        }

        for (String line : lines) {
            context.text(font, line, bodyX, currentY, bodyColor, true);
            currentY += lineHeight;
        }
    }
}
