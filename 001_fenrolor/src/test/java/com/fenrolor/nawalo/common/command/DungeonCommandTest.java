/*
 * Tests the dungeon commands end to end and provides helpers that other tests use. hud renders the
 * icon overlay and then the dungeon panel, returning the panel's drawn texts; clickHud replays the
 * Right Alt overlay and a left click at panel coordinates; offeredInstance reads the panel's
 * pending instance id; enter creates an instance and has players join it; settle ticks long enough
 * for Nawalo's static instance state to drain. The tests cover create, join and leave, the party's
 * join window, level and party-size checks, the time limit and respawning, clearing while a member
 * is offline, and pool drafts.
 */
package com.fenrolor.nawalo.common.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.RecordingGraphics;
import com.fenrolor.leklai.client.event.hudelement.IconOverlayRenderer;
import com.fenrolor.leklai.common.command.PartyCommandTest;
import com.fenrolor.nawalo.client.hud.DungeonHudPanel;
import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.component.PlayerDungeonComponent;
import com.fenrolor.nawalo.common.init.cca.NawaloEntityComponents;
import com.fenrolor.nawalo.common.network.server.JoinDungeonPayloadC2S;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

public class DungeonCommandTest {
    // ── the client's dungeon panel, as this client's player sees and clicks it ──

    private static final DeltaTracker FRAME = new DeltaTracker.Timer(0);

    /** The texts the dungeon panel draws this frame (after the overlay icons, as the HUD draws them). */
    public static List<String> hud() {
        RecordingGraphics g = new RecordingGraphics();
        // The overlay is drawn into a throwaway recorder first, so it sees the current keys and
        // mouse before the panel draws, while only the panel's texts are recorded.
        HudElementRegistry.getElement(Leklai.id("icon_overlay")).extractRenderState(new RecordingGraphics(), FRAME);
        HudElementRegistry.getElement(Nawalo.id("dungeon_panel")).extractRenderState(g, FRAME);
        return g.textStrings();
    }

    /**
     * The player clicks the panel at a point of its own (unscaled) layout, as a player does: Right Alt frees the
     * mouse, the mouse goes there, a left click; then the overlay is left again.
     */
    public static void clickHud(double panelX, double panelY) {
        Minecraft mc = Minecraft.getInstance();
        var window = mc.getWindow();
        // Start from a known state: no screen, Right Alt and the left button released, one frame
        // drawn so the overlay sees the release, and the overlay left if it was still on.
        mc.setScreen(null); // no screen open, nothing held, the overlay off
        window.setKeyHeld(GLFW.GLFW_KEY_RIGHT_ALT, false);
        mc.mouseHandler.setButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        hud();
        if (IconOverlayRenderer.isOverlayMode()) IconOverlayRenderer.exitOverlayMode(mc);
        // The panel is 190 wide drawn at half scale, so 95 GUI pixels, with its right edge 8 from
        // the screen's: JOIN's x of 44 gives width - 103 + 22.
        double x = window.getGuiScaledWidth() - 95 - 8 + panelX * 0.5;   // the panel: 190 wide at half scale, 8 from the right
        // Likewise 105 high at half scale rounds down to 52, with the bottom 40 up: a y of 84
        // gives height - 92 + 42.
        double y = window.getGuiScaledHeight() - 52 - 40 + panelY * 0.5; // 105 high, 40 above the bottom
        // The cursor takes screen pixels, so GUI coordinates are scaled by the ratio of screen
        // size to scaled size.
        mc.mouseHandler.setCursorPos(x * window.getScreenWidth() / window.getGuiScaledWidth(),
                y * window.getScreenHeight() / window.getGuiScaledHeight());
        // A frame is drawn after each input change, so the overlay sees every edge: Right Alt
        // down, button down, button up, Right Alt up.
        window.setKeyHeld(GLFW.GLFW_KEY_RIGHT_ALT, true);
        hud();
        mc.mouseHandler.setButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        hud();
        mc.mouseHandler.setButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        window.setKeyHeld(GLFW.GLFW_KEY_RIGHT_ALT, false);
        hud();
        // If the overlay is still on after the release, one more press and release of Right Alt,
        // each seen by a frame, turns it off, so the next test starts outside it.
        if (IconOverlayRenderer.isOverlayMode()) {
            window.setKeyHeld(GLFW.GLFW_KEY_RIGHT_ALT, true);
            hud();
            window.setKeyHeld(GLFW.GLFW_KEY_RIGHT_ALT, false);
            hud();
        }
    }

    /**
     * Button centres in the panel's own unscaled layout, as clickHud expects.
     */
    public static final double[] JOIN = {44, 84}, LEAVE = {146, 84};

    /** The instance the client's panel offers to join. */
    public static int offeredInstance() {
        try {
            // The field is static, so it is read with a null target.
            var field = DungeonHudPanel.class.getDeclaredField("pendingInstanceId");
            field.setAccessible(true);
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The players (the first one this client's) go into a new instance of the dungeon: create, wait, join. */
    public static void enter(TestGame game, String dungeonId, ServerPlayer... players) {
        // Only the first player runs the command; 50 ticks cover the preparation, as the first
        // test shows READY after 50.
        game.run(players[0], "dungeon create " + dungeonId);
        game.tick(50);
        int instance = offeredInstance();
        // Every player, the first included, joins by payload with the offered id, not by clicking,
        // so only this client's panel needs to have seen the offer.
        for (ServerPlayer player : players) game.clientSend(player, new JoinDungeonPayloadC2S(instance));
    }

    /**
     * Nawalo keeps its instances in static maps that outlive a game: the test lets pending ones be generated and their
     * join window close, and cleared ones decay, before the next game starts.
     */
    public static void settle(TestGame game) {
        // 2000 ticks outlast both the 1800-tick join window and the clearing of an emptied
        // instance seen in these tests.
        game.tick(2000);
    }

    public static PlayerDungeonComponent dungeon(ServerPlayer player) {
        return NawaloEntityComponents.PLAYER_DUNGEON.get(player);
    }

    private static String last(ServerPlayer player) {
        // Throws if the player has no messages, since getLast on an empty list fails.
        return TestGame.messages(player).getLast();
    }

    @Test
    void aDungeonIsPreparedShownOnTheHudJoinedWithAClickAndLeft() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("DgAlice");
        // The player starts at block (10, 70, -4); leaving returns them to that block's centre,
        // (10.5, 70, -3.5).
        alice.teleportTo(10, 70, -4);

        assertEquals(1, game.run(alice, "dungeon create test"));
        assertEquals("Dungeon instance is being prepared — watch the HUD to join.", last(alice));
        // The preparing state shows at once, before any tick.
        assertEquals(List.of("PREPARING DUNGEON", "Test"), hud().subList(0, 2));
        game.tick(50);
        List<String> ready = hud();
        assertEquals(List.of("DUNGEON READY", "Test"), ready.subList(0, 2));
        assertTrue(ready.contains("JOIN") && ready.contains("DECLINE"));

        clickHud(JOIN[0], JOIN[1]);
        assertEquals(Nawalo.DUNGEON_WORLD, alice.level().dimension());
        assertEquals(Nawalo.id("test"), dungeon(alice).getDungeonId());
        var instance = alice.level();
        BlockPos floor = alice.blockPosition().below();
        // The block under the joined player is solid, so a room was built for them.
        assertFalse(instance.getBlockState(floor).isAir()); // no structure pool is shipped: the fallback room
        assertEquals(List.of("OBJECTIVE", "Slay the Horde", "0 / 5"), hud());
        // A second create is refused while the player is inside.
        assertEquals(0, game.run(alice, "dungeon create test"));
        assertEquals("You are already in a dungeon.", last(alice));

        assertEquals(1, game.run(alice, "dungeon leave"));
        assertEquals(Level.OVERWORLD, alice.level().dimension());
        assertEquals(new Vec3(10.5, 70, -3.5), alice.position());
        assertFalse(dungeon(alice).isInDungeon());
        assertEquals(List.of(), hud());
        // Leaving starts a cooldown that blocks a new create, reported in seconds.
        assertEquals(0, game.run(alice, "dungeon create test"));
        assertEquals("Cooldown: 5s remaining.", last(alice));
        assertEquals(0, game.run(alice, "dungeon leave"));
        assertEquals("You are not in a dungeon.", last(alice));
        // The floor block is gone only after ticks, since clearing is spread over several ticks.
        game.tick(150); // the empty instance is cleared a few chunks a tick
        assertTrue(instance.getBlockState(floor).isAir());
        settle(game);
    }

    @Test
    void thePartyIsInvitedAndTheJoinWindowClosesAfterNinetySeconds() {
        TestGame game = new TestGame();
        ServerPlayer[] p = PartyCommandTest.party(game, "WnAlice", "WnBob");
        ServerPlayer bob = p[1];
        ServerPlayer carol = game.join("WnCarol");

        game.run(p[0], "dungeon create test");
        game.tick(50);
        int instance = offeredInstance();
        // Carol is outside the party, so the offered id does not let her in.
        game.clientSend(carol, new JoinDungeonPayloadC2S(instance)); // not in the party
        assertFalse(dungeon(carol).isInDungeon());

        // Counted after the 50 preparation ticks: 1799 + 1 = 1800 ticks, 90 seconds at 20 ticks a
        // second, is when the offer leaves the HUD.
        game.tick(1799);
        assertEquals("DUNGEON READY", hud().getFirst());
        game.tick(1);
        assertEquals(List.of(), hud());
        // Once the window has closed, even a party member's join is refused.
        game.clientSend(bob, new JoinDungeonPayloadC2S(instance));
        assertFalse(dungeon(bob).isInDungeon());
        settle(game);
    }

    @Test
    void createChecksTheDungeonTheLevelAndThePartySize() {
        // This game lists the elite and sprint dungeons besides test, as the list check shows.
        TestGame game = new TestGame("nawalo_dungeons");
        ServerPlayer[] p = PartyCommandTest.party(game, "ElAlice", "ElBob", "ElCarol");
        ServerPlayer alice = p[0];

        game.run(alice, "dungeon list");
        assertTrue(TestGame.messages(alice).containsAll(List.of(
                " nawalo:elite  Lv.5  2-2p", " nawalo:sprint  Lv.1  1-2p", " nawalo:test  Lv.1  1-4p")));
        game.run(alice, "dungeon info elite");
        // Only the last 7 messages are compared, the lines the info command just printed.
        assertEquals(List.of("=== nawalo:elite ===", "Level req: 5", "Group: 2-2", "Cooldown: 60s", "Pool: nawalo:test_spawn",
                "Mob pool:", "  [zombie_warrior] minecraft:zombie → Lv.3 | 15xp | 10cxp"), TestGame.messages(alice).subList(
                TestGame.messages(alice).size() - 7, TestGame.messages(alice).size()));
        assertEquals(0, game.run(alice, "dungeon info nowhere"));
        assertEquals("Unknown dungeon: nawalo:nowhere", last(alice));
        assertEquals(0, game.run(alice, "dungeon create nowhere"));
        assertEquals("Unknown dungeon: nawalo:nowhere", last(alice));

        // The level check comes before the party check: a three-member party is refused first for
        // level.
        assertEquals(0, game.run(alice, "dungeon create nawalo:elite"));
        assertEquals("Requires level 5 (you are 1).", last(alice));
        game.console("leklai level base set 5 ElAlice");
        // Bare ids resolve in the nawalo namespace, as nawalo:elite and elite name the same
        // dungeon.
        assertEquals(0, game.run(alice, "dungeon create elite"));
        assertEquals("Party must be 2-2 players (currently 3).", last(alice));
        // With one member gone the party is 2, within 2-2, and create succeeds.
        game.run(p[2], "party leave");
        assertEquals(1, game.run(alice, "dungeon create elite"));
        game.run(alice, "party disband");
        // A player with no party is refused separately from a party of the wrong size.
        assertEquals(0, game.run(alice, "dungeon create elite"));
        assertEquals("This dungeon requires a party of at least 2.", last(alice));
        settle(game);
    }

    @Test
    void theTimeLimitSendsPlayersBackAndDyingInsideRespawnsInTheDungeon() {
        TestGame game = new TestGame("nawalo_dungeons");
        ServerPlayer alice = game.join("TlAlice");
        alice.teleportTo(-20, 65, 7);
        game.run(alice, "dungeon create sprint");
        game.tick(50);
        clickHud(JOIN[0], JOIN[1]);
        // The spot where the player arrives on joining is later expected as the respawn point.
        Vec3 spawn = alice.position();
        assertEquals(Nawalo.DUNGEON_WORLD, alice.level().dimension());

        alice.teleportTo(spawn.x + 6, spawn.y, spawn.z - 3);
        // The player dies away from the arrival point, so the respawn check below is not just
        // where they died.
        alice.kill(alice.level());
        ServerPlayer respawned = game.respawn(alice);
        assertEquals(Nawalo.DUNGEON_WORLD, respawned.level().dimension());
        assertEquals(spawn, respawned.position());

        // After 199 more ticks the player is still inside; the 200th ends the run.
        game.tick(199);
        assertTrue(dungeon(respawned).isInDungeon());
        game.tick(1);
        assertFalse(dungeon(respawned).isInDungeon());
        assertEquals(Level.OVERWORLD, respawned.level().dimension());
        // The return point is the centre of the block where the player stood before creating.
        assertEquals(new Vec3(-19.5, 65, 7.5), respawned.position());
        assertEquals(List.of(), hud());
        settle(game);
    }

    @Test
    void aTimedOutInstanceIsClearedThoughAMemberIsOffline() {
        TestGame game = new TestGame("nawalo_dungeons");
        ServerPlayer[] p = PartyCommandTest.party(game, "TlCara", "TlDan");
        enter(game, "sprint", p[0], p[1]);
        var instance = p[0].level();
        BlockPos floor = p[0].blockPosition().below();
        // The second member goes offline while still in the instance.
        game.disconnect(p[1]);
        // 201 ticks pass the time limit, sending the online member home.
        game.tick(201);
        assertEquals(Level.OVERWORLD, p[0].level().dimension());
        game.tick(200);
        // 200 more ticks are enough to clear the instance, though one of its members was never
        // sent home.
        assertTrue(instance.getBlockState(floor).isAir());
        settle(game);
    }

    @Test
    void poolDraftsBecomeTemplatePoolJsonWhilePiecesNeedStructureFiles() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("PlAlice");

        assertEquals(1, game.run(alice, "dungeon pool add crypt hall 5"));
        assertEquals("[pool:crypt] + nawalo:hall  weight=5  (total: 1 pieces)", last(alice));
        game.run(alice, "dungeon pool add crypt stairs");
        game.run(alice, "dungeon pool list crypt");
        // The first two messages come from the two add commands, so the listing starts at index 2;
        // stairs got a weight of 1 when none was given.
        assertEquals(List.of("=== pool: crypt ===", "  [0] nawalo:hall  w=5", "  [1] nawalo:stairs  w=1"),
                TestGame.messages(alice).subList(2, 5));

        int before = TestGame.messages(alice).size();
        assertEquals(1, game.run(alice, "dungeon pool save crypt"));
        // The JSON begins two messages after the save, and the file path is printed just before
        // it.
        String json = String.join("\n", TestGame.messages(alice).subList(before + 2, TestGame.messages(alice).size()));
        assertEquals("File path: data/nawalo/worldgen/template_pool/crypt.json", TestGame.messages(alice).get(before + 1));
        var pool = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        assertEquals("minecraft:empty", pool.get("fallback").getAsString());
        assertEquals(2, pool.getAsJsonArray("elements").size());
        var first = pool.getAsJsonArray("elements").get(0).getAsJsonObject();
        assertEquals(5, first.get("weight").getAsInt());
        assertEquals("nawalo:hall", first.getAsJsonObject("element").get("location").getAsString());

        // no structure files are shipped: validation and placing say so
        assertEquals(0, game.run(alice, "dungeon pool validate crypt"));
        assertTrue(TestGame.messages(alice).contains("  x nawalo:hall — structure not found on disk"));
        // Both pieces are missing, so two issues are counted and the command returns 0.
        assertEquals("2 issue(s) found — see above.", last(alice));
        assertEquals(0, game.run(alice, "dungeon piece hall"));
        assertEquals("Not found: nawalo:hall", last(alice));
        assertEquals(0, game.run(alice, "dungeon pieces"));
        assertEquals("No nawalo structures found.", last(alice));

        game.run(alice, "dungeon pool clear crypt");
        assertEquals("Cleared pool: crypt", last(alice));
        // Saving a cleared pool is refused, returning 0.
        assertEquals(0, game.run(alice, "dungeon pool save crypt"));
        assertEquals("Pool 'crypt' has no pieces. Add some first with /dungeon pool add", last(alice));
    }
}
