package com.fenrolor.leklai.mixin.core.stats.dexterity.fastmovebow;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_746.class)
public abstract class LocalPlayerMixin extends class_742 {
    public LocalPlayerMixin(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    @ModifyArg(method = "method_67270", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_241;method_35582(F)Lnet/minecraft/class_241;", ordinal = 1))
    private float fasterMoveWhenDrawBow(float speed) {
        if (!(this.method_6030().method_7909() instanceof class_1753) && !(this.method_6030().method_7909() instanceof class_1764))
            return speed;
        return speed * 3.0f;
    }
}
