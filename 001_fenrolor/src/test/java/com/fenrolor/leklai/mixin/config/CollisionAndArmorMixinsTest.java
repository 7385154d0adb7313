/*
 * Exercises two config mixins by calling their handlers directly. The first is the living-entity
 * push and riptide handlers under the allowCollide setting; the second is the armor-material
 * handler that decides which attribute modifiers an armor piece keeps. The collision test changes
 * a field on the shared server config instance and puts the old value back in a finally block, so
 * later tests see it unchanged.
 */
package com.fenrolor.leklai.mixin.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.mixin.config.allowcollission.LivingEntityMixin;
import com.fenrolor.leklai.mixin.config.changeattributerange.ArmorMaterialMixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Living entities don't push each other (allowCollide), and armor gives no toughness. */
class CollisionAndArmorMixinsTest {

    /**
     * Matches on the method name alone and invokes the first declared method with that name, after
     * making it accessible; overloads are not told apart, and a name with no match ends in
     * NoSuchMethodException.
     */
    private static Object handler(Object mixin, Class<?> declaring, String name, Object... args) throws ReflectiveOperationException {
        for (Method m : declaring.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(mixin, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void livingEntitiesNoLongerPushEachOtherAndARiptideHitsWhatItSweepsThrough() throws ReflectiveOperationException {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Riptide");
        alice.setPos(0, 64, 0);
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        ItemEntity item = new ItemEntity(zombie.level(), 0, 64, 0.3, new ItemStack(Items.IRON_INGOT));
        // Every push and riptide handler below runs on this woven copy rather than on alice
        // herself.
        ServerPlayer woven = WovenMixin.weave(LivingEntityMixin.class, alice);
        alice.setPos(100, 64, 100); // the woven copy stands for her; out of its way
        LeklaiServerConfig config = LeklaiServerConfig.getInstance();
        // The config is one shared instance, so its old value is saved here and restored even when
        // an assertion fails.
        boolean allowCollide = config.allowCollide;
        try {
            config.allowCollide = true;
            // With allowCollide on, pushing another living entity is cancelled, while an item
            // entity is still pushed.
            assertTrue(push(woven, zombie));
            assertFalse(push(woven, item));

            // autoSpinAttackTicks is set through reflection to put the copy into a riptide spin of
            // 20 ticks.
            Field spinTicks = woven.getClass().getDeclaredField("autoSpinAttackTicks");
            spinTicks.setAccessible(true);
            spinTicks.setInt(woven, 20);
            AABB from = woven.getBoundingBox();
            woven.setDeltaMovement(0, 0, -1.5);
            // Sweeping 1.5 blocks toward negative z meets nothing, because the zombie was spawned
            // at z 2, so the motion is left at -1.5.
            WovenMixin.call(woven, "checkAutoSpinAttack", from, from.move(0, 0, -1.5), new CallbackInfo("checkAutoSpinAttack", true));
            assertEquals(-1.5, woven.getDeltaMovement().z, 1e-9); // nothing that way
            woven.setDeltaMovement(0, 0, 1.5);
            // Sweeping 1.5 blocks toward positive z reaches the zombie; the handler must cancel
            // the vanilla check, turn the z motion into -0.3 and drop the spin ticks to 0.
            CallbackInfo riptide = new CallbackInfo("checkAutoSpinAttack", true);
            WovenMixin.call(woven, "checkAutoSpinAttack", from, from.move(0, 0, 1.5), riptide);
            assertTrue(riptide.isCancelled());
            assertEquals(-0.3, woven.getDeltaMovement().z, 1e-9); // bounced off the zombie it swept into
            assertEquals(0, spinTicks.getInt(woven));

            // With allowCollide off, the zombie's push is no longer cancelled.
            config.allowCollide = false;
            assertFalse(push(woven, zombie));
        } finally {
            config.allowCollide = allowCollide;
        }
    }

    /** Whether the push handler stops the mixin's entity from pushing {@code other}. */
    private static boolean push(ServerPlayer woven, Entity other) {
        // The callback is cancellable so the handler can stop the vanilla push; Mixin throws when
        // cancel is called on a callback built as not cancellable.
        CallbackInfo ci = new CallbackInfo("push", true);
        WovenMixin.call(woven, "push", other, ci);
        return ci.isCancelled();
    }

    @Test
    void armorKeepsItsDefenseButLosesItsToughness() throws ReflectiveOperationException {
        // The material gives a chestplate a defense of 6, which the handler must keep.
        ArmorMaterial iron = new ArmorMaterial(15, Map.of(ArmorType.CHESTPLATE, 6), 9, 2.0f, 0.0f);

        // The handler receives the modifiers the material creates for a chestplate and returns the
        // ones that remain.
        ItemAttributeModifiers kept = (ItemAttributeModifiers) handler(new ArmorMaterialMixin(), ArmorMaterialMixin.class,
                "removeArmorToughness", iron.createAttributes(ArmorType.CHESTPLATE));

        // compute adds the kept modifiers to a base of 0 for the chest slot, so 6 armor remains
        // and toughness adds nothing.
        assertEquals(6.0, kept.compute(Attributes.ARMOR, 0.0, EquipmentSlot.CHEST), 1e-9);
        assertEquals(0.0, kept.compute(Attributes.ARMOR_TOUGHNESS, 0.0, EquipmentSlot.CHEST), 1e-9);
    }
}
