package com.fenrolor.leklai.client.event.hudelement;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.LeklaiScreen;
import com.fenrolor.leklai.client.util.ClickableHudElement;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;
import org.lwjgl.glfw.GLFW;

/**
 * Clickable HUD icons that open the Leklai screen on one of its tabs, in a row at the bottom-left corner.
 * <p>
 * Right Alt toggles the overlay mode: the mouse is freed (no screen opens) so the icons and the other
 * {@link ClickableHudElement}s (e.g. the dungeon panel's buttons) can be clicked. In overlay mode each left
 * click is offered to the registered clickable elements until one takes it. Opening any screen, or a click
 * that opens one, leaves overlay mode.
 */
@Environment(EnvType.CLIENT)
public final class IconOverlayRenderer implements HudElement, ClickableHudElement {
    /**
     * All icon layout sizes are in GUI-scaled pixels.
     */
    private static final int ICON_SIZE = 16;
    private static final int ICON_GAP = 3;
    private static final int MARGIN = 4;
    private static final int TOGGLE_KEY = GLFW.GLFW_KEY_RIGHT_ALT;

    private static final int BG_COLOR = 0xA0101018;
    private static final int BORDER_COLOR = 0xFF3A3A48;
    private static final int HOVER_BORDER_COLOR = 0xFFFFD700;
    /** Alpha of the icons outside overlay mode. */
    private static final float IDLE_ALPHA = 0.45f;

    /** The icons, left to right: the tab each opens, with the tab's own label and icon. */
    private static final List<Icon> ICONS = List.of(
            new Icon(LeklaiScreen.TAB_CHARACTER, "Character", Leklai.id("overlay/codex")),
            new Icon(LeklaiScreen.TAB_SKILLS, "Skills", Leklai.id("overlay/skills")),
            new Icon(LeklaiScreen.TAB_BINDINGS, "Bindings", Leklai.id("overlay/binding")),
            new Icon(LeklaiScreen.TAB_PLAYERCLASS, "Classes", Leklai.id("hud/icon_class")),
            new Icon(LeklaiScreen.TAB_PARTY, "Party", Leklai.id("overlay/party")),
            new Icon(LeklaiScreen.TAB_LIFESKILL, "Lifeskills", Leklai.id("hud/icon_lifeskill")));

    /**
     * Overlay state is static, so it is shared by every instance and survives the element being
     * re-created. It changes only from the render-thread calls below.
     */
    private static boolean overlayMode = false;
    /**
     * Previous-frame key and button states, so only the press edge acts and a held key or button
     * does nothing more.
     */
    private static boolean toggleKeyWasDown = false;
    private static boolean leftButtonWasDown = false;
    /** Index of the icon under the mouse in overlay mode, or -1. */
    private static int hoveredIcon = -1;

    public static boolean isOverlayMode() {
        return overlayMode;
    }

    /** Leaves overlay mode, giving the mouse back to the game when no screen is open. */
    public static void exitOverlayMode(Minecraft client) {
        // No-op outside overlay mode, so calling this every frame without a player never grabs the
        // mouse again and again.
        if (!overlayMode) return;
        overlayMode = false;
        hoveredIcon = -1;
        if (client != null && client.screen == null) {
            client.mouseHandler.grabMouse();
        }
    }

    private static void enterOverlayMode(Minecraft client) {
        overlayMode = true;
        // Seeds the button state with the current one, so a button already held when overlay mode
        // starts is not taken as a click.
        leftButtonWasDown = client.mouseHandler.isLeftPressed();
        client.mouseHandler.releaseMouse();
    }

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, @NonNull DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            exitOverlayMode(client);
            return;
        }
        // Input is handled before the hideGui return, so the key edge tracking stays current while
        // the HUD is hidden.
        handleInput(client);
        if (client.options.hideGui) return;

        int y = iconY(graphics.guiHeight());
        hoveredIcon = overlayMode ? iconAt(mouseGuiX(client), mouseGuiY(client), graphics.guiHeight()) : -1;
        float alpha = overlayMode ? 1.0f : IDLE_ALPHA;
        for (int i = 0; i < ICONS.size(); i++) {
            int x = iconX(i);
            boolean hovered = i == hoveredIcon;
            // The background and frame sit one pixel outside the 16-pixel icon on every side.
            graphics.fill(x - 1, y - 1, x + ICON_SIZE + 1, y + ICON_SIZE + 1, SkillHudOverlayRenderer.fade(BG_COLOR, alpha));
            graphics.outline(x - 1, y - 1, ICON_SIZE + 2, ICON_SIZE + 2,
                    SkillHudOverlayRenderer.fade(hovered ? HOVER_BORDER_COLOR : BORDER_COLOR, alpha));
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ICONS.get(i).sprite(), x, y, ICON_SIZE, ICON_SIZE);
        }
        if (hoveredIcon >= 0) {
            Component label = Component.literal(ICONS.get(hoveredIcon).label());
            // The label starts at the left margin, 3 pixels above the row.
            graphics.text(client.font, label, MARGIN, y - client.font.lineHeight - 3, 0xFFFFFFFF, true);
        }
    }

    /** Right Alt toggles overlay mode; in overlay mode a new left press is offered to the clickable elements. */
    private static void handleInput(Minecraft client) {
        // Only overlayMode is cleared here, without grabMouse, because the screen owns the mouse.
        // The next Right Alt press then re-seeds the button state.
        if (client.screen != null) {
            // A screen took over the mouse: overlay mode ends without grabbing it back.
            overlayMode = false;
            hoveredIcon = -1;
            toggleKeyWasDown = false;
            return;
        }
        boolean toggleDown = InputConstants.isKeyDown(client.getWindow(), TOGGLE_KEY);
        if (toggleDown && !toggleKeyWasDown) {
            if (overlayMode) exitOverlayMode(client);
            else enterOverlayMode(client);
        }
        toggleKeyWasDown = toggleDown;

        if (!overlayMode) return;
        boolean leftDown = client.mouseHandler.isLeftPressed();
        if (leftDown && !leftButtonWasDown) {
            // Iterates a copy, so a handler that registers or unregisters elements cannot disturb
            // the loop. Elements are asked in registration order, and the first that returns true
            // takes the click.
            for (ClickableHudElement element : List.copyOf(ClickableHudElement.REGISTERED)) {
                if (element.handleClick(client)) break;
            }
        }
        // Updated whether or not an element took the click, so one press is offered only once.
        leftButtonWasDown = leftDown;
    }

    /** Opens the Leklai screen on the hovered icon's tab. */
    @Override
    public boolean handleClick(Minecraft client) {
        if (!overlayMode) return false;
        int icon = iconAt(mouseGuiX(client), mouseGuiY(client), client.getWindow().getGuiScaledHeight());
        if (icon < 0) return false;
        // Cleared directly rather than through exitOverlayMode, so the mouse is not grabbed just
        // before the screen opens.
        overlayMode = false;
        hoveredIcon = -1;
        client.setScreen(new LeklaiScreen(ICONS.get(icon).tab()));
        return true;
    }

    private static int iconX(int index) {
        // For example, index 2 gives 4 + 2 * 19 = 42.
        return MARGIN + index * (ICON_SIZE + ICON_GAP);
    }

    private static int iconY(int guiHeight) {
        // For example, a GUI height of 240 gives a row top of 220.
        return guiHeight - MARGIN - ICON_SIZE;
    }

    /** Index of the icon at the GUI point, or -1. */
    private static int iconAt(double x, double y, int guiHeight) {
        int top = iconY(guiHeight);
        // The bounds are half-open: the row top + 16 is already outside.
        if (y < top || y >= top + ICON_SIZE) return -1;
        for (int i = 0; i < ICONS.size(); i++) {
            int left = iconX(i);
            // The 3-pixel gaps between icons return -1.
            if (x >= left && x < left + ICON_SIZE) return i;
        }
        return -1;
    }

    private static double mouseGuiX(Minecraft client) {
        // Window pixels are scaled to GUI pixels. For example, xpos 960 on a 1920-pixel window
        // with a GUI width of 480 gives 240.
        return client.mouseHandler.xpos() * client.getWindow().getGuiScaledWidth() / (double) client.getWindow().getScreenWidth();
    }

    private static double mouseGuiY(Minecraft client) {
        return client.mouseHandler.ypos() * client.getWindow().getGuiScaledHeight() / (double) client.getWindow().getScreenHeight();
    }

    private record Icon(Identifier tab, String label, Identifier sprite) {
    }
}
