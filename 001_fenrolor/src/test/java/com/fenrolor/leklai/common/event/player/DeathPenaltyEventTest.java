/*
 * Tests the death penalty. A player killed by a zombie keeps their level but loses a share of
 * their current exp and gets a toast on the client. A bee, another player, a fall, or a config
 * switch set to off each leave the exp unchanged, and a player with no exp has nothing to lose.
 * dieAndRespawn returns the new player entity, so each test reassigns its player variable and
 * reads components from the respawned entity.
 */
package com.fenrolor.leklai.common.event.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.toast.ToastManager;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

class DeathPenaltyEventTest {
    /**
     * Unlike the lifeskill test's helper, this reads toasts of every style.
     */
    private static List<String> toastTexts() {
        return ToastManager.getInstance().getActiveToasts().stream()
                .map(t -> (t.getTitle() == null ? "" : t.getTitle().getString()) + " | " + t.getMessage().getString())
                .toList();
    }

    /** The player dies of {@code source} and respawns; returns the new player entity. */
    private static ServerPlayer dieAndRespawn(TestGame game, ServerPlayer player, DamageSource source) {
        // 10000 damage kills the player whatever their max health.
        player.hurtServer(player.level(), source, 10_000);
        // Components are read from the entity returned here, not from the dead one.
        return game.respawn(player);
    }

    @Test
    void killedByAMonsterTheClientPlayerLosesAShareOfItsExpAndIsToldSo() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("DeathAlice");
        // 600 exp makes level 2 with 52 exp left, as noted, which sets the base the penalty is
        // taken from.
        game.console("leklai level base add 600 DeathAlice"); // level 2, 52 exp
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 0);

        alice = dieAndRespawn(game, alice, alice.damageSources().mobAttack(zombie));

        var level = LeklaiEntityComponents.LIVING_LEVEL.get(alice);
        assertEquals(2, level.getLevel());
        // 10% of 52 is 5.2. Rounding down takes 5, leaving 47.
        assertEquals(52 - 5, level.getExperience()); // 10% of 52, rounded down
        // The second argument prints every toast's text if the check fails. The killer is named by
        // the zombie's translation key.
        assertTrue(toastTexts().contains("§cDeath Penalty | §7Lost §c5 EXP §8• §7entity.minecraft.zombie"), toastTexts().toString());
    }

    @Test
    void otherKillersNoExpAndTheSwitchLeaveTheExpAlone() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("DeathBea");
        ServerPlayer bob = game.join("DeathBob");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 0);

        alice = dieAndRespawn(game, alice, alice.damageSources().mobAttack(zombie)); // no exp yet: nothing to lose
        assertEquals(0, LeklaiEntityComponents.LIVING_LEVEL.get(alice).getExperience());

        game.console("leklai level base add 600 DeathBea");
        // A bee is a mob as well, yet this death, the one killed by another player, and the fall
        // all leave the 52 exp in place.
        alice = dieAndRespawn(game, alice, alice.damageSources().mobAttack(game.spawn(EntityType.BEE, 0, 64, 0)));
        alice = dieAndRespawn(game, alice, alice.damageSources().playerAttack(bob));
        alice = dieAndRespawn(game, alice, alice.damageSources().fall());
        LeklaiServerConfig config = LeklaiServerConfig.getInstance();
        // The config is one shared instance. The finally block turns the switch back on so later
        // tests see the penalty active even if the death throws.
        config.enableDeathPenalty = false;
        try {
            alice = dieAndRespawn(game, alice, alice.damageSources().mobAttack(zombie));
        } finally {
            config.enableDeathPenalty = true;
        }
        assertEquals(52, LeklaiEntityComponents.LIVING_LEVEL.get(alice).getExperience());
    }
}
