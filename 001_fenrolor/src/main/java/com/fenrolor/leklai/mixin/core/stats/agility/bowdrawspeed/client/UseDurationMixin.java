/*
 * Multiplies the use-duration value that client item model properties read, so the drawn-back bow
 * advances at the same agility-boosted rate as the server-side power calculation. Only players are
 * affected, and other owners keep the vanilla result.
 */
package com.fenrolor.leklai.mixin.core.stats.agility.bowdrawspeed.client;

import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.UseDuration;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(UseDuration.class)
public class UseDurationMixin {

    @Inject(method = "get", at = @At("RETURN"), cancellable = true)
    private void applyAgilityBonus(ItemStack itemStack, ClientLevel clientLevel,
                                   ItemOwner itemOwner, int seed, CallbackInfoReturnable<Float> cir) {
        float original = cir.getReturnValue();
        // A non-positive duration means nothing is being used, so there is nothing to scale.
        if (original <= 0f) return;

        // The owner may be null or not a living entity.
        LivingEntity livingEntity = (itemOwner == null) ? null : itemOwner.asLivingEntity();

        if (livingEntity instanceof Player player) {
            float agility = LeklaiEntityComponents.LIVING_STAT.get(player).getStat(StatTypes.AGILITY).getEffective();
            float bonus = LivingEntityUtil.bowDrawSpeedBonusFromAgilityStat(agility);
            // Unlike the server path, this stays a float. A duration of 10 with a bonus of 0.5
            // returns 15.0, and 3 with a bonus of 0.3 returns 3.9 rather than 3.
            cir.setReturnValue(original * (1.0F + bonus));
        }
    }
}
