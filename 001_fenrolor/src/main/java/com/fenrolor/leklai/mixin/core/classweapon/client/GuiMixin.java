/*
 * Draws an extra class weapon slot to the right of the hotbar whenever the camera player has a
 * stored weapon. The slot gets a selection highlight while that weapon is the active one. While it
 * is active, the vanilla hotbar selection frame is also suppressed, so only one slot looks
 * selected.
 */
package com.fenrolor.leklai.mixin.core.classweapon.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(Gui.class)
public abstract class GuiMixin {

    @Shadow
    protected abstract @Nullable Player getCameraPlayer();

    @Shadow
    protected abstract void extractSlot(GuiGraphicsExtractor graphics, int x, int y, DeltaTracker deltaTracker, Player player, ItemStack stack, int seed);

    @Shadow
    @Final
    private static Identifier HOTBAR_SELECTION_SPRITE;

    @Shadow
    @Final
    private static Identifier HOTBAR_OFFHAND_RIGHT_SPRITE;

    /**
     * At TAIL, so the extra slot is drawn over the finished vanilla hotbar.
     */
    @Inject(method = "extractItemHotbar", at = @At("TAIL"))
    private void renderWeaponSlot(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        Player player = getCameraPlayer();
        if (player == null) return;

        var component = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(player);
        var stack = component.getWeapon();
        // `stack` is the stored weapon, drawn whenever present; `classWeapon` is non-empty only
        // while it is active, and drives the highlight.
        var classWeapon = LivingEntityUtil.getActiveClassWeapon(player);
        if (!stack.isEmpty()) {
            // The vanilla hotbar is 182 pixels wide, so center + 91 is its right edge. With
            // guiWidth 400, the frame starts at x 291, the highlight at 297, and the item at 301.
            int screenCenter = graphics.guiWidth() / 2;
            int xPivot = 91;

            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_OFFHAND_RIGHT_SPRITE, screenCenter + xPivot, graphics.guiHeight() - 23, 29, 24);
            if (!classWeapon.isEmpty()){
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SELECTION_SPRITE, screenCenter + xPivot + 6, graphics.guiHeight() - 23, 24, 23);
            }

            int x = screenCenter + xPivot + 10;
            int y = graphics.guiHeight() - 19;

            // The seed 1 is passed through to vanilla's slot drawing.
            extractSlot(graphics, x, y, deltaTracker, player, stack, 1);
        }
    }

    // The vanilla selection frame is hidden while the class weapon slot is the active one
    @WrapOperation(
            method = "extractItemHotbar",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V", ordinal = 1))
    private void skipSelection(GuiGraphicsExtractor instance, RenderPipeline renderPipeline, Identifier location, int x, int y, int width, int height, Operation<Void> original) {
        var player = getCameraPlayer();
        // Without a camera player, the vanilla selection frame is not drawn at all.
        if (player == null) return;

        var ishasWeapon = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(player).hasWeapon();
        var classWeapon = LivingEntityUtil.getActiveClassWeapon(player);
        // The vanilla frame is drawn unless a weapon is both stored and active.
        if (classWeapon.isEmpty() || !ishasWeapon) {
            original.call(instance, renderPipeline, location, x, y, width, height);
        }
    }
}
