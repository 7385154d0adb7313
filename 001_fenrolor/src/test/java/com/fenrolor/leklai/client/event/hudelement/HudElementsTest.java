/*
 * Draws the mod's registered HUD elements into a RecordingGraphics inside a test game and checks
 * what they chose to draw, with and without a player. The second test drives the icon overlay by
 * holding keys and the mouse button around draw calls, since the overlay reads input while it
 * draws. The config flag, overlay mode, screen and input are restored in finally blocks, so a
 * failed assertion does not leave them changed.
 */
package com.fenrolor.leklai.client.event.hudelement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.RecordingGraphics;
import com.fenrolor.leklai.client.screen.LeklaiScreen;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The HUD elements LeklaiClient registers, drawn each frame with a player in a level; the icon overlay mode. */
class HudElementsTest {
    /**
     * With no elements given, draws every registered element. Otherwise it draws only the given
     * ones. Each call records into a fresh RecordingGraphics using the client's delta tracker.
     */
    private static RecordingGraphics draw(Minecraft client, HudElement... elements) {
        RecordingGraphics graphics = new RecordingGraphics();
        for (HudElement e : elements.length > 0 ? List.of(elements) : HudElementRegistry.getElements().values()) {
            e.extractRenderState(graphics, client.getDeltaTracker());
        }
        return graphics;
    }

    @Test
    void everyHudElementDrawsWithAPlayerAndNothingWithout() {
        TestGame game = new TestGame();
        RecordingGraphics graphics = draw(game.client);
        assertEquals(List.of(), graphics.texts, "no player yet: nothing to show");
        assertEquals(List.of(), graphics.sprites);

        game.join("HudAlice");
        game.tick(1);
        // Turns on the flag that shows the CC debug panel. The finally block turns it off again.
        LeklaiClientConfig.getInstance().ccVisualDebug = true;
        try {
            graphics = draw(game.client);
        } finally {
            LeklaiClientConfig.getInstance().ccVisualDebug = false;
        }
        // The six screen icons in a row at the bottom left (16 px, 3 px apart, 4 px margin), and the CC debug panel.
        List<RecordingGraphics.Drawn> icons = graphics.sprites.stream().filter(s -> s.what().matches("leklai:(overlay|hud/icon).*")).toList();
        assertEquals(6, icons.size(), graphics.sprites.toString());
        // Icon i sits at x = 4 + 19·i (16 wide plus 3 apart), so the sixth is at 99. y = guiHeight
        // − 20 puts the 16-pixel icon 4 above the bottom.
        for (int i = 0; i < 6; i++) assertEquals(List.of(4 + i * 19, graphics.guiHeight() - 20), List.of(icons.get(i).x(), icons.get(i).y()));
        assertTrue(graphics.textStrings().containsAll(List.of("CC Debug", "Self", " Active: none")), graphics.textStrings().toString());
        assertFalse(graphics.textStrings().contains("1"), "the skill bar stays hidden out of combat stance");
    }

    @Test
    void rightAltFreesTheMouseAndAClickedIconOpensItsTab() {
        TestGame game = new TestGame();
        game.join("HudBob");
        Minecraft client = game.client;
        HudElement icons = HudElementRegistry.getElement(Leklai.id("icon_overlay"));
        client.mouseHandler.grabMouse();
        try {
            // The key is held around a single draw and then released. The overlay reads it while
            // drawing, so this counts as one press.
            client.getWindow().setKeyHeld(GLFW.GLFW_KEY_RIGHT_ALT, true);
            draw(client, icons);
            client.getWindow().setKeyHeld(GLFW.GLFW_KEY_RIGHT_ALT, false);
            assertTrue(IconOverlayRenderer.isOverlayMode());
            assertFalse(client.mouseHandler.isMouseGrabbed());

            // Hovering the sixth icon (Lifeskills) names it; a left press opens the screen there and ends overlay mode.
            double scale = client.getWindow().getScreenWidth() / (double) client.getWindow().getGuiScaledWidth();
            // The sixth icon's centre: x = 4 + 5·19 + 8 = 107, and y = guiHeight − 20 + 8 =
            // guiHeight − 12.
            client.mouseHandler.setCursorPos((4 + 5 * 19 + 8) * scale, (client.getWindow().getGuiScaledHeight() - 12) * scale);
            assertTrue(draw(client, icons).textStrings().contains("Lifeskills"));
            client.mouseHandler.setButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
            draw(client, icons);
            client.mouseHandler.setButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
            assertFalse(IconOverlayRenderer.isOverlayMode());
            RecordingGraphics page = new RecordingGraphics();
            // Renders the opened screen into its own recording to see which tab it shows.
            client.screen.extractRenderState(page, 0, 0, 0);
            assertTrue(client.screen instanceof LeklaiScreen && page.textStrings().contains("Lumber"), "opened on the lifeskill tab");
            client.setScreen(null);

            // Pressed twice more, Right Alt enters and leaves overlay mode, giving the mouse back to the game.
            for (int press = 0; press < 2; press++) {
                client.getWindow().setKeyHeld(GLFW.GLFW_KEY_RIGHT_ALT, true);
                draw(client, icons);
                client.getWindow().setKeyHeld(GLFW.GLFW_KEY_RIGHT_ALT, false);
                draw(client, icons);
            }
            assertFalse(IconOverlayRenderer.isOverlayMode());
            assertTrue(client.mouseHandler.isMouseGrabbed());
        } finally {
            client.getWindow().setKeyHeld(GLFW.GLFW_KEY_RIGHT_ALT, false);
            client.mouseHandler.setButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
            // Leaves overlay mode and closes any screen even when an assertion failed.
            IconOverlayRenderer.exitOverlayMode(client);
            client.setScreen(null);
        }
    }
}
