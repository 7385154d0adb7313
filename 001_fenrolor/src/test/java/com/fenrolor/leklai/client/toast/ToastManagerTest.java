package com.fenrolor.leklai.client.toast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.RecordingGraphics;
import com.fenrolor.leklai.client.screen.LeklaiScreen;
import com.fenrolor.leklai.common.network.client.SendToastPayloadS2C;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Show_toast payloads go to ToastManager; the toast HUD element slides them in, stacks repeats and drops them when done. */
class ToastManagerTest {
    /** A frame that took a whole tick. */
    private static final DeltaTracker FRAME = new DeltaTracker() {
        // Every frame counts as one whole tick, so the animation advances the same amount each
        // frame.
        @Override public float getGameTimeDeltaTicks() { return 1F; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return 1F; }
        @Override public float getRealtimeDeltaTicks() { return 1F; }
    };

    /**
     * Finds a toast by its message text; returns null when no active toast has it.
     */
    private static ToastNotification find(String message) {
        return ToastManager.getInstance().getActiveToasts().stream()
                .filter(t -> t.getMessage().getString().equals(message)).findFirst().orElse(null);
    }

    private static List<String> drawFrames(HudElement hud, int frames) {
        RecordingGraphics graphics = new RecordingGraphics();
        for (int i = 0; i < frames; i++) {
            // Cleared before each frame, so only the last frame's text is returned.
            graphics.clear();
            hud.extractRenderState(graphics, FRAME);
        }
        return graphics.textStrings();
    }

    @Test
    void aToastFromTheServerSlidesInStacksRepeatsAndGoesWhenItsTimeIsUp() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("ToastAlice");
        HudElement hud = HudElementRegistry.getElement(Leklai.id("toast_hud"));

        SendToastPayloadS2C.sendLifeskillLevelUp(alice, "Toastmaking", 7);
        // The message carries section-sign formatting codes, and matching uses the full string.
        ToastNotification toast = find("§7Reached level §b7");
        assertEquals("Toastmaking", toast.getTitle().getString());
        assertFalse(toast.isVisible(), "not drawn before its first frame");

        List<String> texts = drawFrames(hud, 1);
        assertTrue(texts.containsAll(List.of("Toastmaking", "§7Reached level §b7")), texts.toString());

        // The same title again merges into it: new message, combo badge, still one toast.
        SendToastPayloadS2C.sendLifeskillLevelUp(alice, "Toastmaking", 8);
        // The same object as before: the repeat was merged into it, not added.
        assertEquals(toast, find("§7Reached level §b8"));
        assertEquals(2, toast.getComboCount());
        assertTrue(drawFrames(hud, 1).contains("x2"));

        // Nothing is drawn (nor animated) while a screen is open or toasts are switched off.
        game.client.setScreen(new LeklaiScreen(null));
        // With a screen open, the HUD element draws nothing.
        assertEquals(List.of(), drawFrames(hud, 1));
        game.client.setScreen(null);
        LeklaiClientConfig.getInstance().enableToastNotifications = false;
        try {
            assertEquals(List.of(), drawFrames(hud, 1));
        } finally {
            // The config is a shared instance, so toasts are switched back on even when the
            // assertion fails.
            LeklaiClientConfig.getInstance().enableToastNotifications = true;
        }

        // Slid in (0.5 s), shown for the style's 4 s of game time from the last refresh, faded out (1 s) and dropped; a frame of
        // one tick advances the animation by 1/400 s.
        drawFrames(hud, 250);
        // 250 frames × 1/400 s = 0.625 s, which is past the 0.5 s slide-in, so the alpha is full.
        assertEquals(1F, toast.getAlpha());
        // 4 s is 80 ticks counted from the merge. After 79 of them the toast is still fully shown.
        game.tick(79);
        drawFrames(hud, 1);
        assertEquals(1F, toast.getAlpha(), "still within its 4 s");
        game.tick(1);
        // The 80th tick ends the display time; 410 frames = 1.025 s, which covers the 1 s
        // fade-out.
        drawFrames(hud, 410);
        assertTrue(toast.isExpired());
        assertEquals(null, find("§7Reached level §b8"));
    }

    @Test
    void atMostFiveToastsAreKeptTheOldestGoingFirst() {
        TestGame game = new TestGame();
        ServerPlayer bob = game.join("ToastBob");
        // Six toasts go in while five are kept, so the first one is dropped.
        for (int i = 1; i <= 6; i++) SendToastPayloadS2C.sendCustom(bob, "Title " + i, "body " + i, ToastStyle.WARNING);
        assertEquals(List.of("body 2", "body 3", "body 4", "body 5", "body 6"),
                ToastManager.getInstance().getActiveToasts().stream().map(t -> t.getMessage().getString()).toList());
    }
}
