/*
 * Checks how a dungeon mob's death pays out. A party of two enters the test dungeon, and both
 * players hurt one zombie there. Each player's experience and class experience gain is then
 * compared against their values before the fight. The HUD's objective counter shows that the
 * player kill advanced it, while a second zombie dying of fall damage did not. Both players leave
 * and the game settles, so no instance stays open for later tests.
 */
package com.fenrolor.nawalo.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.command.PartyCommandTest;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.nawalo.common.command.DungeonCommandTest;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

class DungeonMobDeathEventTest {
    private static long exp(ServerPlayer player) {
        return LeklaiEntityComponents.LIVING_LEVEL.get(player).getExperience();
    }

    private static long classExp(ServerPlayer player) {
        return LeklaiEntityComponents.PLAYER_CLASS.get(player).getClassExperience();
    }

    @Test
    void aKillsExpIsSharedByDamageAndOnlyPlayerKillsCountTowardsTheQuota() {
        TestGame game = new TestGame();
        ServerPlayer[] p = PartyCommandTest.party(game, "KdAlice", "KdBob");
        ServerPlayer alice = p[0], bob = p[1];
        DungeonCommandTest.enter(game, "test", alice, bob);
        ServerLevel dungeon = alice.level();
        // Baselines are taken after entering, so the assertions below compare only what the kill
        // added, whatever the players held before.
        long aliceExp = exp(alice), bobExp = exp(bob), aliceClass = classExp(alice), bobClass = classExp(bob);

        Mob zombie = DungeonMobStatOverrideTest.appear(dungeon, EntityType.ZOMBIE, alice.getX() + 2, alice.getY(), alice.getZ());
        float health = zombie.getMaxHealth();
        // Bob deals a quarter of the maximum health first, so his share of the kill rests on that
        // quarter.
        zombie.hurtServer(dungeon, dungeon.damageSources().playerAttack(bob), health / 4);
        // Alice's hit is for the full maximum health, more than remains, so it kills the zombie
        // with her as the killer.
        zombie.hurtServer(dungeon, dungeon.damageSources().playerAttack(alice), health);
        // zombie warrior: 15 EXP and 10 class EXP, a quarter to Bob, the rest to Alice
        assertEquals(List.of(11L, 4L, 8L, 3L), List.of(exp(alice) - aliceExp, exp(bob) - bobExp,
                classExp(alice) - aliceClass, classExp(bob) - bobClass));
        assertEquals(List.of("OBJECTIVE", "Slay the Horde", "1 / 5"), DungeonCommandTest.hud());

        Mob fallen = DungeonMobStatOverrideTest.appear(dungeon, EntityType.ZOMBIE, alice.getX() - 2, alice.getY(), alice.getZ());
        // Fall damage names no player, so this death has no player killer and the counter stays at
        // 1 / 5.
        fallen.hurtServer(dungeon, dungeon.damageSources().fall(), 1000);
        assertEquals(List.of("OBJECTIVE", "Slay the Horde", "1 / 5"), DungeonCommandTest.hud());
        // Each player leaves and settle runs, so the instance is closed before another test uses
        // the game.
        game.run(alice, "dungeon leave");
        game.run(bob, "dungeon leave");
        DungeonCommandTest.settle(game);
    }
}
