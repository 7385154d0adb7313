/*
 * Drives the client HUD mixin's handlers with a recording graphics object and checks which sprites
 * and texts each handler draws and whether it cancels the vanilla draw. Hearts, armor, the class
 * resource bar with the air row, and vehicle health are covered in that order on one woven Gui.
 * Both config switches are then turned off, and the same handlers must draw nothing, cancel
 * nothing and leave the air row's y alone. The switches live on a shared config instance and are
 * set back to true in a finally block.
 */
package com.fenrolor.leklai.mixin.config.changewidgetspritedraw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.RecordingGraphics;
import com.fenrolor.leklai.client.RecordingGraphics.Drawn;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** With fixHeartScreen / showResourceBar, Gui's hearts, armor, vehicle health and air row give way to Leklai's bars. */
class GuiMixinTest {
    /**
     * Appends a cancellable callback after the given arguments, since the handler takes it last,
     * and reports whether the handler cancelled it; three arguments become four, with the callback
     * at index 3.
     */
    private static boolean cancelled(Gui gui, String handler, Object... args) {
        CallbackInfo ci = new CallbackInfo(handler, true);
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = ci;
        WovenMixin.call(gui, handler, all);
        return ci.isCancelled();
    }

    @Test
    void heartsArmorVehicleAndAirGiveWayToLeklaisBars() {
        TestGame game = new TestGame();
        game.join("GuiAlice");
        LocalPlayer player = game.client.player;
        Gui gui = WovenMixin.weave(GuiMixin.class, new Gui(game.client));
        player.setHealth(15.0F);
        player.setAbsorptionAmount(4.0F);

        // Hearts: the red bar at the hearts' place with health + absorption / max, one heart icon before it.
        RecordingGraphics g = new RecordingGraphics();
        // The arguments follow Gui.renderHearts' parameters: x 20, y 200, a max of 20.0, 15 health
        // and 4 absorption, so the text reads 15 + 4 over 20, that is 19/20.
        assertTrue(cancelled(gui, "rendernewHealthbar", g, player, 20, 200, 10, 0, 20.0F, 15, 15, 4, false), "vanilla hearts are not drawn");
        assertTrue(g.sprites.contains(new Drawn("leklai:hud/healthbar", 20, 200)), g.sprites.toString());
        assertTrue(g.textStrings().contains("19/20"), g.textStrings().toString());
        // The heart icon sits 6 to the left of the bar and 1 above it, at 14, 199 for a bar at 20,
        // 200.
        assertEquals(List.of("minecraft:hud/heart/container", "minecraft:hud/heart/full"),
                g.sprites.stream().filter(d -> d.x() == 14 && d.y() == 199).map(Drawn::what).toList());

        // Armor: a bar one row up, only when there is armor.
        g = new RecordingGraphics();
        // Without armor the vanilla row is still cancelled, but nothing is drawn in its place.
        assertTrue(cancelled(gui, "renderNewArmor", g, player, 190, 1, 10, 20));
        assertEquals(List.of(), g.sprites, "no armor, no bar");
        // With 7 armor, the same call draws the bar one row of 10 above y 190, at 20, 180, with
        // the armor icon at 14, 179 and the text 7.
        player.getAttribute(Attributes.ARMOR).setBaseValue(7.0);
        cancelled(gui, "renderNewArmor", g, player, 190, 1, 10, 20);
        assertTrue(g.sprites.containsAll(List.of(new Drawn("leklai:hud/healthbar", 20, 180), new Drawn("minecraft:hud/armor_full", 14, 179))));
        assertTrue(g.textStrings().contains("7"));

        // Class resource bar under the air row (which moves up by a row); level with the air row while riding.
        var classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        g = new RecordingGraphics();
        // The resource handler draws without cancelling, so the air bubbles still go through
        // vanilla; with a first argument of 0 the bar lands at y 200, 10 below the 190 passed in.
        assertFalse(cancelled(gui, "renderNewResourceBar", g, player, 0, 190, 300), "the air bubbles are still drawn");
        assertTrue(g.sprites.contains(new Drawn("leklai:hud/healthbar", 222, 200)), g.sprites.toString());
        assertTrue(g.textStrings().contains((long) classComponent.getCurrentResource() + "/" + (long) classComponent.getMaxResource()));
        // The air row moves up one row, from 190 to 180, which leaves room for the bar under it.
        assertEquals(180, WovenMixin.call(gui, "adjustAirBubblesY", 190));
        // With a first argument of 10, the bar is drawn level with the air row at y 190.
        cancelled(gui, "renderNewResourceBar", g, player, 10, 190, 300);
        assertTrue(g.sprites.contains(new Drawn("leklai:hud/healthbar", 222, 190)));

        // Vehicle health: nothing to replace on foot; riding a living mount, a bar where the food row is.
        g = new RecordingGraphics();
        // On foot there is no vehicle health to replace, so vanilla is not cancelled.
        assertFalse(cancelled(gui, "renderNewVehicleHealth", g));
        // The mount is created without being added to the level; its 11.5 health over the zombie's
        // max of 20 gives the text 11.5/20.
        Mob mount = EntityType.ZOMBIE.create(game.client.level, EntitySpawnReason.COMMAND);
        mount.setHealth(11.5F);
        player.startRiding(mount);
        assertTrue(cancelled(gui, "renderNewVehicleHealth", g));
        // The bar takes the food row's place, 13 right of the screen centre and 39 above the
        // bottom.
        assertTrue(g.sprites.contains(new Drawn("leklai:hud/healthbar", g.guiWidth() / 2 + 13, g.guiHeight() - 39)), g.sprites.toString());
        assertTrue(g.textStrings().contains("11.5/20"), g.textStrings().toString());

        // Both switched off: the game draws its own.
        LeklaiClientConfig config = LeklaiClientConfig.getInstance();
        // With both switches off, each handler must leave vanilla alone and draw nothing, and the
        // air row keeps its y.
        config.fixHeartScreen = false;
        config.showResourceBar = false;
        try {
            g = new RecordingGraphics();
            assertFalse(cancelled(gui, "rendernewHealthbar", g, player, 20, 200, 10, 0, 20.0F, 15, 15, 4, false));
            assertFalse(cancelled(gui, "renderNewVehicleHealth", g));
            cancelled(gui, "renderNewResourceBar", g, player, 0, 190, 300);
            assertEquals(190, WovenMixin.call(gui, "adjustAirBubblesY", 190));
            assertEquals(List.of(), g.sprites);
        } finally {
            // True is written back rather than a saved value, so both switches are expected to be
            // on when the test starts.
            config.fixHeartScreen = true;
            config.showResourceBar = true;
        }
    }
}
