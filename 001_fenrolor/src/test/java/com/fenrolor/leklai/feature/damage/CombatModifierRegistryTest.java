/*
 * Tests outgoing damage modifiers through DamageUtil.calculateDamage, called with target,
 * attacker, source, amount and a flag left false. Rain lowers what players deal and night raises
 * what monsters deal. A knocked-down target takes a larger bonus than a stiffened one, and the two
 * bonuses do not stack. Weather and time are set directly on the overworld's level data.
 */
package com.fenrolor.leklai.feature.damage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent.CCType;
import com.fenrolor.leklai.common.util.LivingEntityUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/** The outgoing damage modifiers' rules, through DamageUtil.calculateDamage (what the damage hook calls). */
class CombatModifierRegistryTest {

    @Test
    void rainWeakensPlayersAndNightStrengthensMonsters() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Rain");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        // At yaw 180 the zombie at z=2 faces -Z, toward alice at the origin, so her hits come from
        // the front.
        zombie.setYHeadRot(180);
        alice.setPos(0, 64, 0);
        DamageSources sources = zombie.level().damageSources();

        game.server.overworld().getLevelData().setRaining(true);
        // In rain alice's 4 becomes 2 and her 1.5 becomes 0.1, while the zombie's hit on her stays
        // 4.
        assertEquals(2.0f, DamageUtil.calculateDamage(zombie, alice, sources.playerAttack(alice), 4.0f, false), 1e-4f);
        assertEquals(0.1f, DamageUtil.calculateDamage(zombie, alice, sources.playerAttack(alice), 1.5f, false), 1e-4f);
        assertEquals(4.0f, DamageUtil.calculateDamage(alice, zombie, sources.mobAttack(zombie), 4.0f, false), 1e-4f);

        game.server.overworld().getLevelData().setRaining(false);
        // Day time 14000 is night: the zombie's 4 doubles to 8, and alice's hit, with rain now
        // off, is back to 4.
        game.server.overworld().getLevelData().setDayTime(14000);
        assertEquals(8.0f, DamageUtil.calculateDamage(alice, zombie, sources.mobAttack(zombie), 4.0f, false), 1e-4f);
        assertEquals(4.0f, DamageUtil.calculateDamage(zombie, alice, sources.playerAttack(alice), 4.0f, false), 1e-4f);
    }

    @Test
    void aDownedPlayerTakesTheDownBonusInsteadOfTheBackAttack() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("DownA");
        ServerPlayer bob = game.join("DownB");
        // Bob faces +Z at yaw 0, and alice stands 2 blocks along -Z, behind him.
        bob.setPos(0, 64, 0);
        bob.setYHeadRot(0);
        alice.setPos(0, 64, -2);
        DamageSources sources = bob.level().damageSources();

        assertTrue(LivingEntityUtil.CC.apply(bob, alice, CCType.STIFFNESS));
        // Stiffened, bob takes 4 x 1.25 = 5.
        assertEquals(4.0f * 1.25f, DamageUtil.calculateDamage(bob, alice, sources.playerAttack(alice), 4.0f, false), 1e-4f);

        assertTrue(LivingEntityUtil.CC.apply(bob, alice, CCType.KNOCKDOWN));
        // Knocked down, he takes 4 x 1.5 = 6, not 4 x 1.25 x 1.5 = 7.5, so the down bonus replaces
        // the other.
        assertEquals(4.0f * 1.5f, DamageUtil.calculateDamage(bob, alice, sources.playerAttack(alice), 4.0f, false), 1e-4f);
    }
}
