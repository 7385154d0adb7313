/*
 * Checks that skill hitboxes leave line boxes in the debug box renderer while skillVisualDebug is
 * on. Each count fires the after-solid-features level render event into a recording frame and
 * counts vertices in the translucent lines buffer. Boxes made by HitboxShape.findTargets live 20
 * ticks. A box keyed through setKeyedOBB stays until clearKeyedOBB. The setting is a shared config
 * value, so it is forced off in finally.
 */
package com.fenrolor.leklai.client.renderer.level;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.RecordingLevelRender;
import com.fenrolor.leklai.common.util.physic.OBB;
import com.fenrolor.leklai.feature.skill.HitColor;
import com.fenrolor.leklai.feature.skill.hitbox.HitboxShape;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** With skillVisualDebug on, skill hitboxes are drawn as line boxes for their ticks. */
class DebugBoxRendererTest {
    /**
     * Opaque red, with components in the order red, green, blue, alpha.
     */
    private static final HitColor RED = new HitColor(1F, 0F, 0F, 1F);

    /**
     * Draws one frame the way the level renderer's event would and returns only the line vertices;
     * each box edge adds two.
     */
    private static int lineVertices() {
        RecordingLevelRender frame = new RecordingLevelRender();
        LevelRenderEvents.AFTER_SOLID_FEATURES.invoker().afterSolidFeatures(frame);
        return frame.bufferedVertices(RenderTypes.linesTranslucent());
    }

    @Test
    void skillHitboxesShowAsLineBoxesWhileTheDebugSettingIsOn() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("BoxAlice");
        // Places the main camera at the player before any frame is drawn.
        game.client.gameRenderer.getMainCamera().setup(game.client.level, game.client.player, false, 0F);
        LeklaiClientConfig config = LeklaiClientConfig.getInstance();
        config.skillVisualDebug = false;
        // 25 ticks outlast the 20-tick life checked below, so boxes left by earlier tests run out
        // before counting starts.
        game.tick(25);
        HitboxShape.aabb(2F, 0.5F).findTargets(alice, alice.level(), RED);
        config.skillVisualDebug = true;
        try {
            assertEquals(0, lineVertices(), "hitboxes made with the setting off are not kept");

            // A box and an oriented box from skill hitboxes: 12 edges of 2 vertices each.
            HitboxShape.aabb(2F, 0.5F).findTargets(alice, alice.level(), RED);
            HitboxShape.obb(3F, 1F, 1F).findTargets(alice, alice.level(), RED);
            // Two boxes × 12 edges × 2 vertices = 48.
            assertEquals(48, lineVertices());
            // At 19 ticks both boxes are still drawn; the 20th tick removes them.
            game.tick(19);
            assertEquals(48, lineVertices());
            game.tick(1);
            assertEquals(0, lineVertices(), "gone after their 20 ticks");

            // A keyed box stays until its owner clears it.
            Object key = new Object();
            // A box along the path from the origin to z = 2, sized 1 by 1; one box gives 12 × 2 =
            // 24 vertices.
            DebugBoxRenderer.setKeyedOBB(key, OBB.fromPath(Vec3.ZERO, new Vec3(0, 0, 2), 1, 1), RED);
            // 30 ticks is longer than the 20-tick life of hitbox boxes, yet the keyed box remains.
            game.tick(30);
            assertEquals(24, lineVertices());
            DebugBoxRenderer.clearKeyedOBB(key);
            assertEquals(0, lineVertices());

            HitboxShape.aabb(2F, 0.5F).findTargets(alice, alice.level(), RED);
            config.skillVisualDebug = false;
            assertEquals(0, lineVertices(), "nothing is drawn with the setting off");
            // Twenty ticks pass with drawing off, and the box's life still runs out.
            game.tick(20);
            config.skillVisualDebug = true;
            assertEquals(0, lineVertices(), "boxes run out while the setting is off");
        } finally {
            // Turned off in all cases so later tests do not draw debug boxes.
            config.skillVisualDebug = false;
        }
    }
}
