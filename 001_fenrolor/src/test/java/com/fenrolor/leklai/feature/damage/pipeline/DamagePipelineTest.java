/*
 * Tests the incoming damage pipeline by passing one hit through the damage hook's incoming
 * handler, then checking the amount taken and the per-element damage numbers it produced. Each
 * test sets the attributes involved on players joined to a fresh TestGame, then clears the
 * client's particles right before the checked hit, so the numbers read back come only from that
 * hit.
 */
package com.fenrolor.leklai.feature.damage.pipeline;

import static com.fenrolor.leklai.mixin.core.damage.LivingEntityDamageMixinTest.damageNumbers;
import static com.fenrolor.leklai.mixin.core.damage.LivingEntityDamageMixinTest.incoming;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiDamageTypes;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.HybridSkillDamageSource;
import com.fenrolor.leklai.feature.skill.damage.SkillDamageProfile;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/** The incoming damage pipeline's rules, through the damage hook's incoming handler. */
class DamagePipelineTest {

    @Test
    void aSkillHitSplitsIntoElementsResistedOneByOneAndShownAsABreakdown() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("SplitA");
        ServerPlayer bob = game.join("SplitB");
        // Bob deals the hit, so his flat fire bonus is added to the fire share before Alice's fire
        // resistance is applied.
        bob.getAttribute(ElementType.FIRE.damageFlat).setBaseValue(1.0);
        alice.getAttribute(ElementType.FIRE.resistance).setBaseValue(0.5);
        Minecraft.getInstance().particleEngine.clearParticles();

        // The profile sends 40% of the hit as fire and leaves the rest neutral, so each part meets
        // its own resistance.
        var skill = HybridSkillDamageSource.ofSkill(bob.level(), LeklaiDamageTypes.SKILL_ATTACK, bob,
                SkillDamageProfile.elementalMelee(1.0f, 0.0f, ElementType.FIRE, 0.4f));
        float taken = incoming(alice, skill, 10.0f);

        // neutral 60% of 10; fire 40% of 10 plus Bob's flat fire bonus, halved by Alice's fire resistance
        assertEquals(6.0f + 2.5f, taken, 1e-4f);
        // Each element gets its own number with two decimals, neutral first, and shows the amount
        // after resistance: 6.00 and 2.50, which add up to the 8.5 taken.
        assertEquals(List.of("NEUTRAL 6.00", "FIRE 2.50"), damageNumbers());
    }

    @Test
    void superArmorReducesTheHitAfterItsNumberIsSent() {
        // The world is built with the combat test pack, and the guardian class is set by console
        // command before super armor is switched on.
        TestGame game = new TestGame("combat");
        ServerPlayer alice = game.join("Armor");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        game.console("leklai class set leklai:guardian Armor");
        LeklaiEntityComponents.CC_CONTROLLER.get(alice).setSuperArmor(true);
        Minecraft.getInstance().particleEngine.clearParticles();

        assertEquals(5.0f, incoming(alice, zombie.level().damageSources().mobAttack(zombie), 10.0f), 1e-4f);
        assertEquals(List.of("NEUTRAL 10.00"), damageNumbers());
    }

    @Test
    void resistanceStopsAt95PercentAndFlatReductionCanCancelAnElement() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Cap");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        // A neutral resistance of 1.0 would cancel the hit entirely, but the cap keeps it at 0.95,
        // so 10 becomes 0.5.
        alice.getAttribute(ElementType.NEUTRAL.resistance).setBaseValue(1.0);
        var hit = zombie.level().damageSources().mobAttack(zombie);

        assertEquals(0.5f, incoming(alice, hit, 10.0f), 1e-4f);

        // The 1.0 flat reduction removes more than the 0.5 left after resistance, and the result
        // stops at 0 rather than going negative.
        alice.getAttribute(ElementType.NEUTRAL.flatReduction).setBaseValue(1.0);
        Minecraft.getInstance().particleEngine.clearParticles();
        assertEquals(0.0f, incoming(alice, hit, 10.0f), 1e-4f);
        // An element that is reduced to zero shows no damage number at all.
        assertEquals(List.of(), damageNumbers());
    }
}
