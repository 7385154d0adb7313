/*
 * Tests the stun effect that crowd control puts on mobs. It checks that the effect reaches the
 * client's stun tracker and ends after its time. It also checks that the stun handler mixed into a
 * mob's server AI tick cancels that tick and zeroes horizontal motion. Bosses refuse crowd
 * control, and weaker control gives a shorter stun. The AI check weaves MobMixin into the zombie
 * and calls the handler directly with a cancellable CallbackInfo.
 */
package com.fenrolor.leklai.common.statuseffect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.client.renderer.state.ClientStunTracker;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent.CCType;
import com.fenrolor.leklai.common.init.core.ModStatusEffects;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.mixin.core.mobcc.MobMixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class StunEffectTest {

    @Test
    void aStunnedMobIsShownStunnedOnTheClientUntilTheStunRunsOut() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Stun");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);

        // apply returns true when the control took hold, here a full stun on the zombie.
        assertTrue(LivingEntityUtil.CC.apply(zombie, alice, CCType.STUN));
        assertTrue(zombie.hasEffect(ModStatusEffects.STUN));
        // The client tracker reports the stun at once, with no extra tick.
        assertTrue(ClientStunTracker.isStunned(zombie.getId()));

        game.tick(41); // a full CC point stuns a mob for 40 ticks
        assertFalse(zombie.hasEffect(ModStatusEffects.STUN));
        assertFalse(ClientStunTracker.isStunned(zombie.getId()));
    }

    @Test
    void aStunnedMobStopsNavigatingAndStandsStill() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("StunB");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        Mob woven = WovenMixin.weave(MobMixin.class, zombie); // shares the zombie's effects
        // Motion on every axis, so the test can see which axes the stun zeroes.
        woven.setDeltaMovement(new Vec3(0.3, -0.1, 0.2));
        // Before any stun the handler must let the AI tick run.
        assertFalse(serverAiStepCancelled(woven));

        assertTrue(LivingEntityUtil.CC.apply(zombie, alice, CCType.STUN));
        assertTrue(serverAiStepCancelled(woven));
        // Horizontal motion is zeroed while vertical motion stays at -0.1, so the mob still falls.
        // hurtMarked is set too, the vanilla flag that has the changed motion sent out.
        assertEquals(0.0, woven.getDeltaMovement().x);
        assertEquals(-0.1, woven.getDeltaMovement().y);
        assertEquals(0.0, woven.getDeltaMovement().z);
        assertTrue(woven.hurtMarked);
    }

    /** Whether the stun handler at the head of the mob's AI tick cancels the rest of it. */
    private static boolean serverAiStepCancelled(Mob woven) {
        // A cancellable callback named after the injected method, standing in for the mixin call
        // at the head of serverAiStep.
        CallbackInfo ci = new CallbackInfo("serverAiStep", true);
        // The handler is called by its mixin name on the woven mob; whether it cancelled is read
        // back from the callback.
        WovenMixin.call(woven, "leklai$freezeOnStun", ci);
        return ci.isCancelled();
    }

    @Test
    void bossesAreNeverStunnedAndWeakerCrowdControlStunsShorter() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Boss");
        Mob warden = game.spawn(EntityType.WARDEN, 0, 64, 2);
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, -2);

        // A warden refuses even a knockdown: apply returns false and no stun effect is added.
        assertFalse(LivingEntityUtil.CC.apply(warden, alice, CCType.KNOCKDOWN));
        assertFalse(warden.hasEffect(ModStatusEffects.STUN));

        assertTrue(LivingEntityUtil.CC.apply(zombie, alice, CCType.STIFFNESS));
        // Stiffness stuns for 28 ticks, which is 0.7 of the 40 ticks of a full point.
        assertEquals(28, zombie.getEffect(ModStatusEffects.STUN).getDuration()); // 0.7 CC points
    }
}
