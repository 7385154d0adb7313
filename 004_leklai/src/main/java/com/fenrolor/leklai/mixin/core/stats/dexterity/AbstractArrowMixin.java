/*
 * Wraps the method_64420 call inside method_7454 of class_1665 to scale its float damage by the
 * shooter's dexterity stat. The shooter is taken from the damage source's method_5529. Only
 * shooters that are class_1309 get the scaling; all others pass the damage through unchanged.
 */
package com.fenrolor.leklai.mixin.core.stats.dexterity;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.stat.StatTypes;
import com.fenrolor.leklai.system.stat.element.DexterityStat;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_3532;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1665.class)
public abstract class AbstractArrowMixin {
    @WrapOperation(method = "method_7454", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_64420(Lnet/minecraft/class_1282;F)Z"))
    private boolean onHitEntity(class_1297 instance, class_1282 damageSource, float arrowDamage, Operation<Boolean> original) {
        class_1297 shooter = damageSource.method_5529();
        // A null shooter also fails this instanceof check, so sources without a shooter keep their
        // damage.
        if (!(shooter instanceof class_1309)) {
            return original.call(instance, damageSource, arrowDamage);
        }
        // The dexterity value is bounded with 0 and the server config's maxStatValue through
        // class_3532.method_15340 before use.
        float dexterity = class_3532.method_15340(LeklaiEntityComponents.LIVING_LEVEL.get(shooter).getStatValue(StatTypes.DEXTERITY), 0, LeklaiServerConfig.getInstance().maxStatValue);
        // Computed in double and narrowed to float, e.g. dexterity 20 with scaling 0.01 gives a
        // multiplier of 1.2, turning 5 damage into 6.
        float newArrowDamage = arrowDamage * (1 + (float) (dexterity * DexterityStat.getProjectileDamageScaling()));
        return original.call(instance, damageSource, newArrowDamage);
    }
}
