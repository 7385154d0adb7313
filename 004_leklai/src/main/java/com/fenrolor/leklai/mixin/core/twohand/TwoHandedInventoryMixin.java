package com.fenrolor.leklai.mixin.core.twohand;

import com.fenrolor.leklai.common.init.LeklaiTags;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1661.class)
public abstract class TwoHandedInventoryMixin {
    @Shadow @Final public class_1657 field_7546;
    @Shadow private int field_7545; // selected slot

    @Unique
    private static final int OFFHAND_SLOT = 40;

    /**
     * The injection is cancellable at HEAD, so a cancel skips all of method_5447 and the offhand
     * stack is never stored.
     */
    @Inject(method = "method_5447", at = @At("HEAD"), cancellable = true)
    private void preventTwoHandedConflicts(int slot, class_1799 itemstack, CallbackInfo ci) {
        // All checks run only when method_8608() is false. Otherwise stacks are stored unchanged.
        if (field_7546.method_73183().method_8608()) return;

        // Block offhand from receiving items when two-handed weapon is in main hand
        if (slot == OFFHAND_SLOT && !itemstack.method_7960()) {
            class_1799 mainHand = field_7546.method_6047();
            if (mainHand.method_31573(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
                // Drop the item instead of placing it in the offhand
                field_7546.method_7328(itemstack, false);
                ci.cancel();
                return;
            }
        }

        // Clear offhand when equipping two-handed weapon to main hand slot
        if (slot == field_7545) {
            if (itemstack.method_31573(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
                class_1799 offhand = field_7546.method_6079();
                if (!offhand.method_7960()) {
                    // Drop offhand item
                    field_7546.method_7328(offhand, false);
                    field_7546.method_31548().method_5447(OFFHAND_SLOT, class_1799.field_8037);
                }
            }
        }
    }

    /**
     * This covers selecting a slot that already holds a tagged item, which the method_5447 check
     * never sees.
     */
    @Inject(method = "method_61496", at = @At("TAIL"))
    private void onHotbarSlotChange(int newSlot, CallbackInfo ci) {
        if (field_7546.method_73183().method_8608()) return;

        // Check if new slot contains two-handed weapon
        class_1799 newMainHand = field_7546.method_31548().method_5438(newSlot);
        if (newMainHand.method_31573(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
            // Clear offhand if it contains an item
            class_1799 offhand = field_7546.method_6079();
            if (!offhand.method_7960()) {
                // Drop offhand item
                field_7546.method_7328(offhand, false);
                field_7546.method_31548().method_5447(OFFHAND_SLOT, class_1799.field_8037);
            }
        }
    }
}
