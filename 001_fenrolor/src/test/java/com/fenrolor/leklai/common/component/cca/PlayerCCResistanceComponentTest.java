/*
 * Checks crowd control applied from one player onto another through LivingEntityUtil.CC.apply, and
 * how the resistance component reacts. Hard types block soft ones, two points bring immunity, and
 * points and immunity clear after their timer. I-frames and super armor block application, and a
 * respawned entity does not inherit an old timer. The server component is compared with the client
 * player's copy to show the active type reaches the client. The last test weaves the skill-status
 * LivingEntityMixin into the player to call its damage-invulnerability handler directly.
 */
package com.fenrolor.leklai.common.component.cca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent.CCTier;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent.CCType;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.common.util.SkillUtil;
import com.fenrolor.leklai.mixin.core.skillstatus.LivingEntityMixin;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The crowd control rules of a player, applied as skills do (LivingEntityUtil.CC). */
class PlayerCCResistanceComponentTest {

    @Test
    void twoPointsOfCrowdControlMakeThePlayerImmuneForTenSeconds() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("CcA");
        ServerPlayer bob = game.join("CcB");
        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.get(alice);
        // The first player to join is the client's player, so this is alice's component as the
        // client sees it.
        PlayerCCResistanceComponent onClient = LeklaiEntityComponents.CC_CONTROLLER.get(game.client.player);

        assertTrue(LivingEntityUtil.CC.apply(alice, bob, CCType.KNOCKDOWN));
        assertEquals(CCType.KNOCKDOWN, onClient.getActiveCCType());
        assertFalse(LivingEntityUtil.CC.apply(alice, bob, CCType.STUN)); // soft can't override hard
        // Float is accepted over the hard knockdown and takes the total past two points, so bound
        // is refused after it.
        assertTrue(LivingEntityUtil.CC.apply(alice, bob, CCType.FLOAT));
        assertTrue(cc.isImmune());
        assertFalse(LivingEntityUtil.CC.apply(alice, bob, CCType.BOUND));

        // 201 ticks run past the 200-tick immunity. Its end also clears the points, the tier and
        // the client's active type.
        game.tick(201);
        assertFalse(cc.isImmune());
        assertEquals(0.0f, cc.getCCPoints());
        assertEquals(CCTier.NONE, cc.getCurrentTier());
        assertNull(onClient.getActiveCCType());
        assertTrue(LivingEntityUtil.CC.apply(alice, bob, CCType.STUN));
    }

    @Test
    void immunityFromBeforeAnEndReturnEndsWithTheOldEntity() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("CcE");
        ServerPlayer bob = game.join("CcF");
        // The player is aged first, so the timer set below belongs to an age far beyond that of
        // the respawned entity.
        game.tick(600);
        assertTrue(LivingEntityUtil.CC.apply(alice, bob, CCType.KNOCKDOWN));
        assertTrue(LivingEntityUtil.CC.apply(alice, bob, CCType.FLOAT));

        ServerPlayer back = game.respawn(alice, true); // a new entity, its age from 0
        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.get(back);
        // One tick on the new entity is enough: immunity and points from the old one are not
        // carried over.
        game.tick(1);
        assertFalse(cc.isImmune());
        assertEquals(0.0f, cc.getCCPoints());
    }

    @Test
    void iFramesAndSuperArmorBlockCrowdControlAndLonePointsFadeAfterTenSeconds() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("CcC");
        ServerPlayer bob = game.join("CcD");
        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.get(alice);

        // Each protection is turned off again before the next, so each refusal comes from that one
        // flag.
        cc.setIFrame(true);
        assertFalse(LivingEntityUtil.CC.apply(alice, bob, CCType.STUN));
        cc.setIFrame(false);
        cc.setSuperArmor(true);
        assertFalse(LivingEntityUtil.CC.apply(alice, bob, CCType.STUN));
        cc.setSuperArmor(false);

        // After the stiffness lands, 190 ticks leave its 0.7 points. 15 more, 205 after the apply,
        // clear them.
        game.tick(5);
        assertTrue(LivingEntityUtil.CC.apply(alice, bob, CCType.STIFFNESS));
        game.tick(190);
        assertEquals(0.7f, cc.getCCPoints(), 1e-6f);
        assertEquals(CCTier.SOFT, cc.getCurrentTier());
        game.tick(15);
        assertEquals(0.0f, cc.getCCPoints());
        assertEquals(CCTier.NONE, cc.getCurrentTier());
    }

    @Test
    void aSkillsIFrameMakesThePlayerInvulnerableToDamage() {
        TestGame game = new TestGame();
        // WovenMixin.call invokes isInvulnerableTo by name on the joined player once it is woven
        // with the skill-status LivingEntityMixin.
        ServerPlayer alice = WovenMixin.weave(LivingEntityMixin.class, game.join("CcE"));

        assertFalse((boolean) WovenMixin.call(alice, "isInvulnerableTo", false));
        SkillUtil.Status.setIFrame(alice, true); // as a skill's protection window does
        assertTrue((boolean) WovenMixin.call(alice, "isInvulnerableTo", false));
    }
}
