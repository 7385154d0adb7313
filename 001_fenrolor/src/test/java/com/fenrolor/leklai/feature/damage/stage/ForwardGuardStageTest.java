/*
 * Tests Forward Guard, which cuts a hit from the front by 60% and pays for each point prevented
 * with one point of shield score, so the guard stops when the score runs out and resumes as it
 * regenerates. It also tests the config switch that makes vanilla shield blocking return nothing
 * for players. That switch is checked by weaving the vanilla-shield mixin onto an entity and
 * calling its handler directly.
 */
package com.fenrolor.leklai.feature.damage.stage;

import static com.fenrolor.leklai.mixin.core.damage.LivingEntityDamageMixinTest.damageNumbers;
import static com.fenrolor.leklai.mixin.core.damage.LivingEntityDamageMixinTest.incoming;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.common.component.cca.PlayerShieldScoreComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.SkillUtil;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Forward Guard: a guarding player takes 60% less from the front, paid with shield score; vanilla shields don't block. */
class ForwardGuardStageTest {

    @Test
    void aGuardedHitFromTheFrontLosesSixtyPercentPaidWithShieldScore() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Guard");
        alice.setPos(0, 64, 0); // looking south, at the zombie
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        SkillUtil.Status.setForwardGuard(alice, true);
        Minecraft.getInstance().particleEngine.clearParticles();

        // From 10 damage, 6 are prevented and 6 shield score is paid, taking the score from 100 to
        // 94.
        float taken = incoming(alice, zombie.level().damageSources().mobAttack(zombie), 10.0f);

        assertEquals(4.0f, taken, 1e-4f);
        assertEquals(94.0, LeklaiEntityComponents.PLAYER_SHIELD_SCORE.get(alice).getCurrentShieldScore(), 1e-4);
        // Unlike super armor, the number shown here is the amount after the guard: 4.00.
        assertEquals(List.of("NEUTRAL 4.00"), damageNumbers());
    }

    @Test
    void theGuardHoldsOnlyFromTheFrontAndAsFarAsTheShieldScoreGoes() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("GuardB");
        alice.setPos(0, 64, 0);
        Mob front = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        // This zombie stands at z = -2, behind a player who faces south toward +z, so its hits are
        // outside the guard.
        Mob behind = game.spawn(EntityType.ZOMBIE, 0, 64, -2);
        SkillUtil.Status.setForwardGuard(alice, true);
        PlayerShieldScoreComponent shield = LeklaiEntityComponents.PLAYER_SHIELD_SCORE.get(alice);
        var sources = alice.level().damageSources();

        assertEquals(10.0f, incoming(alice, sources.mobAttack(behind), 10.0f), 1e-4f);
        assertEquals(10.0f, incoming(alice, sources.fall(), 10.0f), 1e-4f); // no direction to guard
        // Neither the rear hit nor the fall hit spent any shield score.
        assertEquals(100.0, shield.getCurrentShieldScore(), 1e-4);

        shield.consumeShieldScore(97.0f, false);
        // The guard wants to prevent 6 but only 3 score is left, so it prevents 3, the player
        // takes 7, and the score drops to 0.
        assertEquals(7.0f, incoming(alice, sources.mobAttack(front), 10.0f), 1e-4f); // only 3 score left
        assertEquals(0.0, shield.getCurrentShieldScore(), 1e-4);

        game.tick(64); // 60 ticks before regeneration, then 0.25 a tick
        // Of the 64 ticks, 60 are the delay before regeneration, and the remaining 4 ticks at 0.25
        // each give 1.0.
        assertEquals(1.0, shield.getCurrentShieldScore(), 1e-4);
        // The single point of score prevents 1 of the 10, leaving 9 taken.
        assertEquals(9.0f, incoming(alice, sources.mobAttack(front), 10.0f), 1e-4f);
    }

    @Test
    void vanillaShieldBlockingIsOffForPlayersOnly() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Shield");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        var hit = zombie.level().damageSources().mobAttack(zombie);
        LeklaiServerConfig config = LeklaiServerConfig.getInstance();
        // The config is one shared instance, so the original value is saved here and restored in
        // the finally block for the tests that run after.
        boolean disable = config.disableVanillaShield;
        try {
            config.disableVanillaShield = true;
            // With the switch on, the handler turns a player's blocked amount of 5 into 0.
            assertEquals(0.0f, shieldBlocks(alice, hit, 5.0f));
            // A zombie holding a blocking shield keeps its 5: the switch covers players only.
            assertEquals(5.0f, shieldBlocks(zombie, hit, 5.0f));
            config.disableVanillaShield = false;
            assertEquals(5.0f, shieldBlocks(alice, hit, 5.0f));
        } finally {
            config.disableVanillaShield = disable;
        }
    }

    /** What applyItemBlocking returns with the mixin's handler run at its head, the held shield blocking {@code blocked}. */
    private static float shieldBlocks(LivingEntity entity, DamageSource source, float blocked) {
        // Weaving the mixin class onto the entity gives an object the handler can be invoked on by
        // name.
        LivingEntity woven = WovenMixin.weave(com.fenrolor.leklai.mixin.vanilla.disablevanillashield.LivingEntityMixin.class, entity);
        // The callback is cancellable and starts with blocked as its return value, so the value
        // read back after the call is whatever the handler left there.
        CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>("applyItemBlocking", true, blocked);
        WovenMixin.call(woven, "disableVanillaShield", entity.level(), source, 10.0f, cir);
        return cir.getReturnValue();
    }
}
