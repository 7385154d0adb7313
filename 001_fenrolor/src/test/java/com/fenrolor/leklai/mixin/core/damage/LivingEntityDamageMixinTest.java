/*
 * Calls the static damage handlers of LivingEntityDamageMixin by reflection: one for outgoing
 * damage at hurtServer, and one for incoming damage after armor. It also reads the client's
 * elemental damage particles back as text. The helpers are public and static so that other tests
 * can use them. One test checks a critical hit from behind against the crit and back-attack
 * multipliers. The other checks a mob hit on an armored, resistant player, along with the damage
 * number the hit leaves on the client.
 */
package com.fenrolor.leklai.mixin.core.damage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.renderer.LeklaiParticleRenderTypes;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** The hook of Leklai's damage into the living entity's damage path, followed through its handlers' code. */
public class LivingEntityDamageMixinTest {

    /** What the hook at hurtServer makes of the damage an attack deals. */
    public static float outgoing(LivingEntity target, DamageSource source, float amount) {
        return call("leklai$outgoingDamage", target, source, amount);
    }

    /** What the hook at getDamageAfterArmorAbsorb makes of the damage taken. */
    public static float incoming(LivingEntity target, DamageSource source, float amount) {
        return call("leklai$incomingDamage", target, source, amount);
    }

    /**
     * Both handlers are static and share the parameters LivingEntity, DamageSource and float, so
     * invoke is given a null receiver.
     */
    private static float call(String handler, LivingEntity target, DamageSource source, float amount) {
        try {
            Method m = LivingEntityDamageMixin.class.getDeclaredMethod(handler, LivingEntity.class, DamageSource.class, float.class);
            m.setAccessible(true);
            return (float) m.invoke(null, target, source, amount);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The damage numbers live on the client, as "ELEMENT amount". */
    public static List<String> damageNumbers() {
        // When no elemental damage group exists, an empty list comes back rather than an error.
        ParticleGroup<?> group = Minecraft.getInstance().particleEngine.groups().get(LeklaiParticleRenderTypes.ELEMENTAL_DAMAGE_PARTICLE);
        List<String> out = new ArrayList<>();
        if (group == null) return out;
        try {
            // The group's particle collection and each particle's element and damage fields are
            // read reflectively by name, so a renamed field ends in IllegalStateException.
            Field particles = ParticleGroup.class.getDeclaredField("particles");
            particles.setAccessible(true);
            for (Object p : (Collection<?>) particles.get(group)) {
                Field element = p.getClass().getDeclaredField("element");
                Field damage = p.getClass().getDeclaredField("damage");
                element.setAccessible(true);
                damage.setAccessible(true);
                // Each entry is the element's enum name and the damage to two decimals in
                // Locale.ROOT, for example NEUTRAL 3.20, so the decimal point does not depend on
                // the machine's locale.
                out.add(((ElementType) element.get(p)).name() + String.format(Locale.ROOT, " %.2f", (float) damage.get(p)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Test
    void aCriticalHitFromBehindIsRaisedByTheCriticalAndBackAttackModifiers() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Crit");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 0);
        // Alice stands 2 blocks toward negative z from the zombie at the origin, the side the
        // expected back-attack factor counts as behind.
        alice.setPos(0, 64, -2);
        // A crit chance of 1.0 lets the expected value include the critical factor without
        // depending on the roll.
        alice.getAttribute(LeklaiEntityAttributes.CRIT_CHANCE).setBaseValue(1.0);

        // With 4 base damage, the expected result works out to 4 × 1.5 × 1.25 = 7.5.
        float dealt = outgoing(zombie, zombie.level().damageSources().playerAttack(alice), 4.0f);

        // critical x(1 + 0.5 crit damage), then back attack x(1 + 0.25 back attack)
        assertEquals(4.0f * 1.5f * 1.25f, dealt, 1e-4f);
    }

    @Test
    void aMobHitOnThePlayerGoesThroughArmorAndResistanceAndShowsItsNumberOnTheClient() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Hit");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        alice.getAttribute(Attributes.ARMOR).setBaseValue(10.0);
        alice.getAttribute(ElementType.NEUTRAL.resistance).setBaseValue(0.2);
        // Particles left by earlier tests are cleared, so the damage-number list holds only this
        // hit's entry.
        Minecraft.getInstance().particleEngine.clearParticles();

        // 6 damage minus the 10/30 absorbed by armor leaves 4, and 20% resistance leaves 3.2,
        // which is also the number shown on the client.
        float taken = incoming(alice, zombie.level().damageSources().mobAttack(zombie), 6.0f);

        // armor 10 / (10 + 20) of the hit absorbed, then 20% neutral resistance
        assertEquals(6.0f * (1 - 10f / 30f) * 0.8f, taken, 1e-4f);
        assertEquals(List.of(String.format(Locale.ROOT, "NEUTRAL %.2f", taken)), damageNumbers());
    }
}
