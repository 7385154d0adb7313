/*
 * Tests the element data the mod ships and the affinity table, by sending damage through the
 * damage hook with the incoming helper from LivingEntityDamageMixinTest. A hit is split by its
 * source's element shares. Each share is scaled by the target's element and level through
 * ElementalAffinityTable, and resistance attributes apply. Vanilla fire and burning arrows count
 * as fire. The table is also called directly to check that levels are clamped.
 */
package com.fenrolor.leklai.feature.damage;

import static com.fenrolor.leklai.mixin.core.damage.LivingEntityDamageMixinTest.damageNumbers;
import static com.fenrolor.leklai.mixin.core.damage.LivingEntityDamageMixinTest.incoming;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.core.LeklaiDamageTypes;
import com.fenrolor.leklai.feature.skill.damage.SkillDamageProfile;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * The element data the mod ships (item_element, mob_element, the element damage tags) and the affinity table, through the
 * damage hook.
 */
class ElementalAffinityTableTest {

    @Test
    void aTridentHitOnABlazeSplitsByTheTridentsDataAndWaterDoublesOnFire() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Trident");
        Mob blaze = game.spawn(EntityType.BLAZE, 0, 64, 2);
        // The held trident gives the player's attack the trident's element split.
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIDENT));

        float taken = incoming(blaze, blaze.level().damageSources().playerAttack(alice), 10.0f);

        // trident: 70% water, 30% neutral; blaze: fire Lv.3, where water does x2.0 and neutral x1.0
        assertEquals(7.0f * 2.0f + 3.0f, taken, 1e-4f);
    }

    @Test
    void immuneElementsVanishAndLevelsStayWithinOneToFour() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Immune");
        Mob blaze = game.spawn(EntityType.BLAZE, 0, 64, 2);
        var fireSkill = HybridSkillDamageSource.ofSkill(alice.level(), LeklaiDamageTypes.SKILL_ATTACK, alice,
                SkillDamageProfile.elementalMelee(1.0f, 0.0f, ElementType.FIRE, 1.0f));

        // A pure fire skill does nothing to a blaze, so an immune element vanishes.
        assertEquals(0.0f, incoming(blaze, fireSkill, 10.0f), 1e-4f);
        // Level 0 counts as level 1 (x1.75), and level 9 counts as level 4 (x2.50).
        assertEquals(1.75f, ElementalAffinityTable.getMultiplier(ElementType.WATER, ElementType.ELECTRIC, 0), 1e-4f);
        assertEquals(2.50f, ElementalAffinityTable.getMultiplier(ElementType.WATER, ElementType.ELECTRIC, 9), 1e-4f);
        // A neutral target takes fire at x1.00, whatever the level.
        assertEquals(1.00f, ElementalAffinityTable.getMultiplier(ElementType.FIRE, ElementType.NEUTRAL, 2), 1e-4f);
    }

    @Test
    void fireFromTheWorldIsFireDamageByItsTag() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Burn");
        // A fire resistance of 0.5 halves the 5 fire damage to 2.5.
        alice.getAttribute(ElementType.FIRE.resistance).setBaseValue(0.5);
        // Clears earlier particles so damageNumbers lists only this hit.
        Minecraft.getInstance().particleEngine.clearParticles();

        assertEquals(2.5f, incoming(alice, alice.level().damageSources().source(DamageTypes.IN_FIRE), 5.0f), 1e-4f);
        // The one number shown carries the element and the final amount.
        assertEquals(List.of("FIRE 2.50"), damageNumbers());
    }

    @Test
    void anArrowTakesItsBowsElementsAndBurnsAsFire() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Arrow");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        @SuppressWarnings({"unchecked", "rawtypes"})
        AbstractArrow arrow = new AbstractArrow((EntityType) EntityType.ITEM, alice.level()) {
            @Override
            public ItemStack getWeaponItem() {
                return new ItemStack(Items.BOW);
            }
        };
        var shot = zombie.level().damageSources().arrow(arrow, alice);

        assertEquals(10.0f, incoming(zombie, shot, 10.0f), 1e-4f); // the bow: all neutral, which undead take as is
        // Setting the arrow on fire makes the same shot count as all fire.
        arrow.igniteForSeconds(5);
        assertEquals(12.5f, incoming(zombie, shot, 10.0f), 1e-4f); // burning: all fire, x1.25 on undead Lv.1
    }
}
