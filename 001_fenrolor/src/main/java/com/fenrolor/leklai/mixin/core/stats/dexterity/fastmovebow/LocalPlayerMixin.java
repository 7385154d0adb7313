/*
 * Triples the factor passed to the second Vec2.scale call in modifyInput while the local player is
 * using a bow or crossbow. Any other held-in-use item leaves the factor unchanged.
 */
package com.fenrolor.leklai.mixin.core.stats.dexterity.fastmovebow;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerMixin extends AbstractClientPlayer {
    public LocalPlayerMixin(ClientLevel world, GameProfile profile) {
        super(world, profile);
    }

    /**
     * Ordinal 1 targets only the second scale call in modifyInput; other scale calls keep their
     * arguments.
     */
    @ModifyArg(method = "modifyInput", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec2;scale(F)Lnet/minecraft/world/phys/Vec2;", ordinal = 1))
    private float fasterMoveWhenDrawBow(float speed) {
        if (!(this.getUseItem().getItem() instanceof BowItem) && !(this.getUseItem().getItem() instanceof CrossbowItem))
            return speed;
        // For example, a factor of 0.2 becomes 0.6 while drawing.
        return speed * 3.0f;
    }
}
