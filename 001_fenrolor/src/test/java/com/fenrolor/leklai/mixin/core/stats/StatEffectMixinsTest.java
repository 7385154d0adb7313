/*
 * Calls the handlers of the stat mixins directly, one test per effect. Agility speeds up the bow
 * draw on the server and the bow's use-duration animation on the client. Dexterity raises arrow
 * damage, vitality regeneration depends on rest, movement and sitting, and heal effectiveness
 * scales healing and magic damage. Stats are set through console commands and attributes through
 * base values. The handlers' results, or the arguments they pass to wrapped operations, are then
 * compared with numbers worked out from those values. Handlers that need entity state run on a
 * woven copy of the entity.
 */
package com.fenrolor.leklai.mixin.core.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.mixin.core.stats.agility.bowdrawspeed.BowItemMixin;
import com.fenrolor.leklai.mixin.core.stats.agility.bowdrawspeed.client.UseDurationMixin;
import com.fenrolor.leklai.mixin.core.stats.dexterity.AbstractArrowMixin;
import com.fenrolor.leklai.mixin.core.stats.vitality.LivingEntityMixin;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The stat mixins (agility bow draw, dexterity arrows, vitality regeneration, healing and damage over time), through their handlers. */
class StatEffectMixinsTest {

    /**
     * Matches on the name only and takes the first hit, searching the superclass first because the
     * anonymous subclasses such as new AbstractArrowMixin() {} declare nothing themselves; an
     * unknown name ends in IllegalArgumentException.
     */
    private static Object handler(Object mixin, String name, Object... args) {
        try {
            for (Method m : mixin.getClass().getSuperclass().getDeclaredMethods()) {
                if (m.getName().equals(name)) return invoke(m, mixin, args);
            }
            for (Method m : mixin.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name)) return invoke(m, mixin, args);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(name);
    }

    private static Object invoke(Method m, Object mixin, Object... args) throws ReflectiveOperationException {
        m.setAccessible(true);
        return m.invoke(mixin, args);
    }

    @Test
    void agilityDrawsTheBowFaster() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Agi");
        game.console("leklai stat set agility 50 Agi");
        // The wrapped operation applies vanilla's getPowerForTime to whatever charge time the
        // handler passes on, so the result shows the time the handler chose.
        Operation<Float> power = args -> BowItem.getPowerForTime((Integer) args[0]);

        // A charge of 10 ticks at 50 agility is raised by 50% to 15, hence the expected
        // getPowerForTime(15).
        Object drawn = handler(new BowItemMixin(), "fastChargeBow", 10, power, new ItemStack(Items.BOW), alice.level(), alice, 71990);

        assertEquals(BowItem.getPowerForTime(15), (float) drawn); // +1% draw speed per agility point
    }

    @Test
    void theClientBowAnimationFollowsAgilityUpToTwiceAsFast() {
        TestGame game = new TestGame();
        game.join("AgiC");
        game.console("leklai stat set agility 150 AgiC");
        // The callback carries vanilla's 0.4 as the value returned by the use-duration getter.
        CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>("get", true, 0.4f);

        handler(new UseDurationMixin(), "applyAgilityBonus", new ItemStack(Items.BOW), game.client.level,
                game.client.player, 0, cir);

        // 150 agility would give 2.5 times the speed, but the cap at twice as fast gives 0.4 × 2 =
        // 0.8.
        assertEquals(0.8f, cir.getReturnValue(), 1e-6f);
    }

    @Test
    void theShootersDexterityAddsToItsArrows() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Dex");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        game.console("leklai stat set dexterity 50 Dex");
        float[] dealt = new float[1];
        // Records the damage the handler passes to the wrapped hurt call, which is its third
        // argument, and reports the hit as landed.
        Operation<Boolean> hurt = args -> {
            dealt[0] = (Float) args[2];
            return true;
        };
        // The source has no arrow entity but has alice as owner, so the handler reads the
        // shooter's dexterity from her.
        DamageSource arrow = zombie.level().damageSources().arrow(null, alice);

        handler(new AbstractArrowMixin() { }, "onHitEntity", zombie, arrow, 5.0f, hurt);

        // At 2% more per dexterity point, 50 dexterity gives 5 × (1 + 1.0) = 10.
        assertEquals(5.0f * (1.0f + 50 * 0.02f), dealt[0], 1e-4f);
    }

    @Test
    void healthRegenerationComesFasterAtRestAndFastestSitting() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("VitR");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        zombie.getAttribute(LeklaiEntityAttributes.HEALTH_REGEN).setBaseValue(2.0);
        // The values are read from the attributes, so the expectations follow whatever the class
        // and vitality grant.
        float regen = (float) alice.getAttributeValue(LeklaiEntityAttributes.HEALTH_REGEN); // from the class and vitality
        float passive = (float) alice.getAttributeValue(LeklaiEntityAttributes.PASSIVE_HEALTH_REGEN);

        // From 10 health, standing still at tick 120 gains regen, while moving stretches the
        // interval to 240, so tick 120 gains nothing and tick 240 gains it; sitting at tick 300
        // meets both the 60-tick regen and the 100-tick passive.
        assertEquals(10.0f + regen, regenAt(alice, 120, false, false)); // standing still: every 120 ticks
        assertEquals(10.0f, regenAt(alice, 120, true, false)); // moving: every 240
        assertEquals(10.0f + regen, regenAt(alice, 240, true, false));
        assertEquals(10.0f + regen + passive, regenAt(alice, 300, false, true)); // sitting: every 60, passive every 100
        // The zombie's regen of 2.0 lands only at tick 240, taking 10 to 12.
        assertEquals(10.0f, regenAt(zombie, 120, false, false)); // mobs: every 240
        assertEquals(12.0f, regenAt(zombie, 240, false, false));
    }

    /** Health after the regeneration handler runs at the end of aiStep on the given tick, from 10. */
    private static float regenAt(LivingEntity entity, int tick, boolean moving, boolean sitting) {
        LivingEntity woven = WovenMixin.weave(LivingEntityMixin.class, entity);
        // Health is set to 10 on the woven copy before each run, so every expected value is 10
        // plus the gains at that tick.
        woven.setHealth(10.0f);
        woven.tickCount = tick;
        // The previous x is set one block behind the current x to make the entity count as moving,
        // or equal to it to make it count as standing still.
        woven.xo = woven.getX() - (moving ? 1.0 : 0.0);
        // Sitting goes through the player's sit component and casts to ServerPlayer, so it is only
        // used with a player.
        if (sitting) LeklaiEntityComponents.PLAYER_SIT.get((ServerPlayer) woven).toggleSit();
        WovenMixin.call(woven, "natureHealthRegen", new CallbackInfo("aiStep", false));
        return woven.getHealth();
    }

    @Test
    void healEffectivenessScalesHealingAndOnlyWeakensMagicAndWither() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Vit");
        alice.getAttribute(LeklaiEntityAttributes.HEAL_EFFECTIVE).setBaseValue(0.5);
        LivingEntity vitality = WovenMixin.weave(LivingEntityMixin.class, alice);
        ServerLevel level = alice.level();
        var sources = level.damageSources();

        // With heal effectiveness 0.5, a heal of 2 becomes 2 × (1 + 0.5) = 3.
        assertEquals(3.0f, (float) WovenMixin.call(vitality, "scaleHealByEffectiveness", 2.0f), 1e-6f);
        // The captured magic source makes the damage-over-time reduction apply, halving 4 to 2 at
        // 0.5 effectiveness.
        WovenMixin.call(vitality, "captureDamageSource", level, sources.magic(), 4.0f, new CallbackInfoReturnable<Boolean>("hurtServer", true));
        assertEquals(2.0f, (float) WovenMixin.call(vitality, "reduceDotDamage", 4.0f), 1e-6f);
        // A fall source is captured next, and its 4 damage passes through unchanged.
        WovenMixin.call(vitality, "captureDamageSource", level, sources.fall(), 4.0f, new CallbackInfoReturnable<Boolean>("hurtServer", true));
        assertEquals(4.0f, (float) WovenMixin.call(vitality, "reduceDotDamage", 4.0f), 1e-6f);
    }
}
