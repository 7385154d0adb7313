/*
 * Draws an 18×18 vanilla slot frame behind class weapon slots in any container screen. The hook
 * runs before vanilla draws the slot, so the item and highlight appear on top of the frame.
 */
package com.fenrolor.leklai.mixin.core.classweapon.client;

import com.fenrolor.leklai.client.screen.slot.ClassWeaponSlot;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {

    @Unique
    private static final Identifier CLASS_WEAPON_SLOT_FRAME =
            Identifier.withDefaultNamespace("container/slot");

    @Inject(method = "extractSlot", at = @At("HEAD"))
    private void renderClassWeaponSlotFrame(
            final GuiGraphicsExtractor graphics,
            final Slot slot,
            final int mouseX,
            final int mouseY,
            final CallbackInfo ci
    ) {
        // A slot is framed if it is a ClassWeaponSlot or reports the same empty-slot icon. The
        // icon check also catches slots of other classes that stand in for a ClassWeaponSlot.
        if (!(slot instanceof ClassWeaponSlot)
                && !ClassWeaponSlot.EMPTY_SLOT_ICON.equals(slot.getNoItemIcon())) {
            return;
        }

        // Slot items are 16 pixels, so offsetting by -1 with an 18-pixel sprite leaves a one-pixel
        // border on each side.
        graphics.blitSprite(
                RenderPipelines.GUI_TEXTURED,
                CLASS_WEAPON_SLOT_FRAME,
                slot.x - 1,
                slot.y - 1,
                18,
                18
        );
    }
}
