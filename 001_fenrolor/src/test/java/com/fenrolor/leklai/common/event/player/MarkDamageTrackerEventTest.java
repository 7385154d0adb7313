/*
 * Tests the damage tracker on mobs. Only damage from players is recorded, and each player's share
 * is their damage divided by the mob's max health. A killing blow counts only the health the mob
 * had left, so the shares add up to the whole.
 */
package com.fenrolor.leklai.common.event.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.component.cca.MobDamageTrackerComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/** Damage contribution tracking: set up when a mob loads, added to when damage is dealt (Plateau's DAMAGE_DEALT). */
class MarkDamageTrackerEventTest {

    @Test
    void eachPlayersShareOfAMobIsTrackedUpToItsRemainingHealth() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("TrackA");
        ServerPlayer bob = game.join("TrackB");
        // A zombie has 20 max health, which is the denominator of every share below.
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        var sources = zombie.level().damageSources();

        zombie.hurtServer(game.server.overworld(), sources.playerAttack(alice), 5.0f);
        // Alice's 5 leaves 15 health, so only 15 of Bob's 40 count: 5/20 = 0.25 and 15/20 = 0.75.
        zombie.hurtServer(game.server.overworld(), sources.playerAttack(bob), 40.0f);

        MobDamageTrackerComponent tracker = LeklaiEntityComponents.DMG_TRACKER.get(zombie);
        assertTrue(zombie.isDeadOrDying());
        assertEquals(0.25f, tracker.getDamagePercentage(alice), 1e-6f);
        assertEquals(0.75f, tracker.getDamagePercentage(bob), 1e-6f); // the killing blow counts only the health left
    }

    @Test
    void damageFromMobsAndTheWorldEarnsNoShare() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("TrackC");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        Mob skeleton = game.spawn(EntityType.SKELETON, 0, 64, -2);
        var sources = zombie.level().damageSources();

        // Neither a skeleton's attack nor fall damage has a player source, so both add nothing to
        // the tracker.
        zombie.hurtServer(game.server.overworld(), sources.mobAttack(skeleton), 5.0f);
        zombie.hurtServer(game.server.overworld(), sources.fall(), 5.0f);
        assertTrue(LeklaiEntityComponents.DMG_TRACKER.get(zombie).getAllDamage().isEmpty());

        zombie.hurtServer(game.server.overworld(), sources.playerAttack(alice), 5.0f);
        // Alice's 5 damage after the 10 from other sources is still measured against the full 20.
        assertEquals(5.0f / 20.0f, LeklaiEntityComponents.DMG_TRACKER.get(zombie).getDamagePercentage(alice), 1e-6f);
    }
}
