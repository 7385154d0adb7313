package com.fenrolor.leklai.feature.damage;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.network.client.AddElementalDamagePayloadS2C;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;
import com.fenrolor.leklai.feature.damage.pipeline.DamagePipeline;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * This class contains various methods for entity interactions when entities are damaged.
 * Outgoing damage is modified by the registered {@link CombatModifier}s; incoming damage runs through the {@link DamagePipeline}.
 */
public final class DamageUtil {
    /**
     * special_attack attribute value to return
     *
     * @return the attribute value
     */
    public static float specialAttack(LivingEntity attacker) {
        return (float) attacker.getAttributeValue(LeklaiEntityAttributes.SPECIAL_ATTACK);
    }

    /**
     * This function is used to calculate the damage of the entity itself.
     * Will return the final damage modified by all {@link CombatModifier}s
     *
     * @param target    entity to take the damage
     * @param attacker  entity to cause damage
     * @param source    damage source
     * @param amount    amount of damage the entity will take
     * @param isCrit    check if it's critical or not
     * @return the damage amount after adding all modifier
     */
    public static float calculateDamage(LivingEntity target, LivingEntity attacker, DamageSource source, float amount, boolean isCrit) {
        // On the client the amount is returned unchanged, and no modifier runs and no debug event
        // is started.
        if (target.level().isClientSide()) {
            return amount;
        }
        if (source.getDirectEntity() instanceof Projectile projectile) {
            if (isCrit) {
                LivingEntityUtil.playCriticalSound(projectile);
            }
        }

        // Debug recording
        DamageDebugStore.beginEvent(
                attacker.getName().getString(),
                target.getName().getString(),
                amount,
                attacker.level().getGameTime()
        );
        // The beginEvent above replaces any event in progress. This method never commits;
        // damageResistanceModifier later adds to the same event and commits it.
        DamageDebugStore.recordDetail("DamageUtil", "=== DAMAGE CALCULATION START ===");
        DamageDebugStore.recordDetail("DamageUtil", "Target: %s, Attacker: %s, Base: %.1f, Crit: %s",
                target.getClass().getSimpleName(), attacker.getClass().getSimpleName(), amount, isCrit);

        // Apply all modifiers
        float currentAmount = amount;
        // Modifiers are chained in registry order: each one receives the running amount, not the
        // base amount.
        for (CombatModifier modifier : CombatModifierRegistry.getModifiers()) {
            if (modifier.shouldApply(attacker, target, source, isCrit)) {
                float before = currentAmount;
                currentAmount = modifier.apply(attacker, target, source, currentAmount, isCrit);
                DamageDebugStore.recordModifier(modifier.name(), before, currentAmount);
                // recordModifier logs every modifier that applied. The detail line is written only
                // when the amount moved by more than 0.001.
                if (Math.abs(currentAmount - before) > 0.001F) {
                    DamageDebugStore.recordDetail("DamageUtil", "  %s: %.1f -> %.1f", modifier.name(), before, currentAmount);
                }
            }
        }

        DamageDebugStore.recordDetail("DamageUtil", "Final damage: %.1f (base %.1f)", currentAmount, amount);
        DamageDebugStore.recordDetail("DamageUtil", "=== DAMAGE CALCULATION END ===");

        return currentAmount;

    }

    /**
     * Calculate damage taking into account resistance and armor
     *
     * @param defender entity receiving damage
     * @param amount   amount of damage
     * @param source   source of damage
     * @return final amount of damage
     */
    public static float damageResistanceModifier(LivingEntity defender, float amount, DamageSource source) {
        // Ensure a debug event exists (start one if calculateDamage wasn't called upstream)
        LivingEntity att = source.getEntity() instanceof LivingEntity le ? le : null;
        // Keeps the event that calculateDamage opened. If calculateDamage was not called, this
        // starts a fresh event with no modifier traces.
        DamageDebugStore.beginEventIfAbsent(
                att != null ? att.getName().getString() : null,
                defender.getName().getString(), amount, defender.level().getGameTime()
        );
        DamageDebugStore.recordDetail("DamageUtil", "====RESISTANCE MODIFIER START - INPUT: %.2f====", amount);

        // Step 1: Build context and execute pipeline
        var context = DamageContext.fromSource(defender, source, amount);
        var result = DamagePipeline.execute(context);

        // Send damage breakdown to client for visualization
        if (!result.elementalBreakdown().isEmpty()) {
            // The per-element split is flagged for display only when more than one element
            // contributed.
            boolean showBreakdown = result.elementalBreakdown().size() > 1;
            // The defending player gets its own copy; the tracking loop below covers the other
            // players.
            if (defender instanceof ServerPlayer sp) {
                AddElementalDamagePayloadS2C.send(sp, defender.getId(), result.elementalBreakdown(), showBreakdown);
            }
            PlayerLookup.tracking(defender).forEach(p ->
                    AddElementalDamagePayloadS2C.send(p, defender.getId(), result.elementalBreakdown(), showBreakdown));
        }

        float finalDamage = result.totalDamage();

        // Step 2: Super Armor reduction (for players)
        if (defender instanceof Player player) {
            PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
            if (cc != null) {
                float beforeSA = finalDamage;
                // Super armor reduces the damage after the pipeline, so it acts on the already
                // resisted amount.
                finalDamage = cc.applySuperArmorReduction(finalDamage);
                if (finalDamage != beforeSA) {
                    DamageDebugStore.recordDetail("DamageUtil",
                            "Super Armor reduction: %.2f -> %.2f", beforeSA, finalDamage);
                }
            }
        }

        DamageDebugStore.recordDetail("DamageUtil", "Pipeline result: %.2f", finalDamage);
        DamageDebugStore.recordDetail("DamageUtil", "====RESISTANCE MODIFIER END====");

        // Closes the event, whether it was opened by calculateDamage or by this method.
        DamageDebugStore.commitEvent(finalDamage);

        return finalDamage;
    }

    /**
     * Calculate damage after armor, including enchantment-based armor effectiveness reduction.
     * @param self the damaged entity
     * @param source damage source (used for enchantment context)
     * @param originalDamage raw damage before armor
     * @param flatArmor total armor value from attribute
     * @return damage after armor reduction
     */
    private static float calculateDamageAfterArmor(LivingEntity self, DamageSource source, float originalDamage, float flatArmor) {
        DamageDebugStore.recordDetail("DamageUtil", "====ARMOR CALCULATION START====");

        // Apply enchantment-based armor effectiveness reduction from the attacker's main-hand weapon
        float effectiveArmor = flatArmor;
        if (source.getEntity() instanceof LivingEntity attacker && self.level() instanceof ServerLevel serverLevel) {
            ItemStack weapon = attacker.getMainHandItem();
            if (!weapon.isEmpty()) {
                // The clamp keeps enchantments from raising armor or making it negative; for
                // example, effectiveness 0.75 on 12 armor leaves 9.
                float effectiveness = Mth.clamp(
                        EnchantmentHelper.modifyArmorEffectiveness(serverLevel, weapon, self, source, 1.0F),
                        0.0F, 1.0F);
                effectiveArmor = flatArmor * effectiveness;
                if (effectiveness < 1.0F) {
                    DamageDebugStore.recordDetail("DamageUtil","Armor penetration: %.1f%% (%.1f -> %.1f armor)",
                            (1.0F - effectiveness) * 100.0F, flatArmor, effectiveArmor);
                }
            }
        }

        // For example, 9 armor gives 9/29 ≈ 31% reduction, so 10 damage becomes about 6.9.
        float armorReduction = getArmorDamageReduction(effectiveArmor);
        float damageAfterArmor = originalDamage * (1.0F - armorReduction);

        DamageDebugStore.recordDetail("DamageUtil","Armor: %.1f -> %.1f%% reduction -> %.1f damage",
                effectiveArmor, armorReduction * 100.0F, damageAfterArmor);
        DamageDebugStore.recordDetail("DamageUtil","====ARMOR CALCULATION END====");

        // For non-negative armor, the reduction lies in [0, 1), so this floor matters only for
        // negative input damage.
        return Math.max(0.0F, damageAfterArmor);
    }

    /**
     * Calculate damage after applying armor reduction.
     * Bypassed by {@link DamageTypeTags#BYPASSES_ARMOR}.
     */
    public static float getDamageAfterArmor(LivingEntity self, DamageSource source, float amount) {
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            // Armor durability is worn using the pre-reduction amount. Bypassing sources skip both
            // the durability loss and the reduction.
            self.hurtArmor(source, amount);
            return calculateDamageAfterArmor(self, source, amount, self.getArmorValue());
        }
        return amount;
    }

    public static float getArmorDamageReduction(float totalArmor) {
        // Curve that approaches 1 but never reaches it: 10 armor gives 1/3, 20 gives 0.5 and 60
        // gives 0.75.
        return totalArmor / (totalArmor + 20F);
    }

}
