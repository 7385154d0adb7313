/*
 * Checks the character screen that the class-selector key opens. The key opens the screen on the
 * class tab. Clicking each of the six tab buttons, 80 px apart in a 24 px bar, shows that tab's
 * page alone, filling the screen below the bar. Each check draws the screen into a recording
 * graphics object and searches the text drawn for a phrase from that page. A second key press
 * while a screen is open leaves it open, and the test drains that press afterwards.
 */
package com.fenrolor.leklai.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.RecordingGraphics;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** K opens the character screen on the class tab; each of its six tabs builds its page. */
class LeklaiScreenTest {
    /**
     * Draws one frame with the mouse at 200, 150 and returns the recorder holding what was drawn.
     */
    private static RecordingGraphics draw(LeklaiScreen screen) {
        RecordingGraphics graphics = new RecordingGraphics();
        screen.extractRenderState(graphics, 200, 150, 0.05f);
        return graphics;
    }

    /**
     * Matches any drawn string containing the phrase, since the page text may carry more around
     * it.
     */
    private static boolean drawsText(RecordingGraphics graphics, String part) {
        return graphics.textStrings().stream().anyMatch(t -> t.contains(part));
    }

    @Test
    void kOpensTheClassTabAndEveryTabBuildsItsPage() {
        TestGame game = new TestGame();
        game.join("ScreenAlice");
        // One tick lets the joined player's data reach the client before the key is pressed.
        game.tick(1);

        // Simulates a press of the bound key; the client acts on it during the next tick.
        KeyMapping.click(LeklaiKeyBindings.CLASS_SELECTOR.getKey());
        game.tick(1);
        LeklaiScreen screen = assertInstanceOf(LeklaiScreen.class, game.client.screen);
        assertTrue(drawsText(draw(screen), "leklai.novice.name - Level 1/10"), "opens on the class tab with the class summary");

        // The tab bar (80 px per tab) switches pages; each page fills the screen below the 24 px bar.
        List<String> pageTexts = List.of("48 Stat Points", "Points: 0 | Learned: 4", "Binding Slots", "Not in a party.",
                "Lumber", "leklai.novice.name - Level 1/10");
        // Tab i's button spans x from 80 × i, so x = 80 × i + 10 and y = 10 land inside the
        // button; the sixth tab returns to the class summary.
        for (int tab = 0; tab < pageTexts.size(); tab++) {
            assertTrue(screen.mouseClicked(new MouseButtonEvent(tab * 80 + 10, 10, new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0)), false));
            RecordingGraphics graphics = draw(screen);
            assertTrue(drawsText(graphics, pageTexts.get(tab)), "tab " + tab + " draws " + pageTexts.get(tab) + ": " + graphics.textStrings());
            // The screen holds only the shown page, so the first child is that page.
            GuiEventListener page = screen.children().getFirst();
            assertEquals(1, screen.children().size(), "only the shown tab's page is on the screen");
            if (page instanceof BaseComponent<?> root) {
                // A component page must sit at y 24, the full width, and the height minus the 24
                // px bar.
                assertEquals(List.of(0, 24, screen.width, screen.height - 24), List.of(root.x(), root.y(), root.width(), root.height()));
            }
        }

        // While a screen is open the key is left alone: the open screen stays.
        KeyMapping.click(LeklaiKeyBindings.CLASS_SELECTOR.getKey());
        game.tick(1);
        assertSame(screen, game.client.screen);
        // Closes the screen, then drains the queued press so it cannot open the screen again in a
        // later test.
        game.client.setScreen(null);
        while (LeklaiKeyBindings.CLASS_SELECTOR.consumeClick()) {
            // the unhandled press is dropped, as closing a screen does
        }
    }
}
