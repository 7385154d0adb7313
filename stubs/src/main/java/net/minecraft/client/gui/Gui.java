// Stand-in for Minecraft's Gui (net.minecraft.client.gui.Gui): the in-game HUD; keeps the overlay message and computes vehicle hearts; its extract methods draw nothing.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Reads the player and font from the Minecraft instance given at construction, so vehicle hearts
 * follow that instance's current player.
 */
public class Gui {
    private static final Identifier HOTBAR_SELECTION_SPRITE = Identifier.withDefaultNamespace("hud/hotbar_selection");
    private static final Identifier HOTBAR_OFFHAND_RIGHT_SPRITE = Identifier.withDefaultNamespace("hud/hotbar_offhand_right");
    private final Minecraft minecraft;
    private Component overlayMessageString;
    private boolean animateOverlayMessageColor;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Font getFont() { return minecraft.font; }

    public void setOverlayMessage(Component message, boolean animate) {
        this.overlayMessageString = message;
        this.animateOverlayMessageColor = animate;
    }

    public Component getOverlayMessage() { return overlayMessageString; }

    protected Player getCameraPlayer() { return minecraft.player; }

    protected LivingEntity getPlayerVehicleWithHealth() {
        Player player = getCameraPlayer();
        if (player == null) return null;
        Entity vehicle = player.getVehicle();
        return vehicle instanceof LivingEntity living ? living : null;
    }

    /** Hearts shown for a vehicle: half its max health rounded, at most 30; none for a dead or missing one. */
    protected int getVehicleMaxHearts(LivingEntity vehicle) {
        // Tests isAlive in this stub; Minecraft tests the vehicle's showVehicleHealth instead, so
        // there a live vehicle hiding its health gives 0.
        if (vehicle == null || !vehicle.isAlive()) return 0;
        int hearts = (int) (vehicle.getMaxHealth() + 0.5F) / 2;
        return Mth.clamp(hearts, 0, 30);
    }

    protected void extractSlot(GuiGraphicsExtractor graphics, int x, int y, DeltaTracker deltaTracker, Player player, ItemStack stack, int seed) {
    }

    public enum HeartType {
        CONTAINER("container"),
        NORMAL("normal"),
        POISIONED("poisoned");

        private final String name;

        HeartType(String name) {
            this.name = name;
        }

        public Identifier getSprite(boolean hardcore, boolean halfHeart, boolean blinking) {
            String path;
            if (this == CONTAINER) {
                path = "container" + (hardcore ? "_hardcore" : "") + (blinking ? "_blinking" : "");
            } else {
                path = (this == NORMAL ? "" : name + "_") + (hardcore ? "hardcore_" : "")
                        + (halfHeart ? "half" : "full") + (blinking ? "_blinking" : "");
            }
            return Identifier.withDefaultNamespace("hud/heart/" + path);
        }

        /** The heart look for the player's effects: poisoned, else normal. */
        public static HeartType forPlayer(Player player) {
            // Minecraft also picks withered and frozen hearts here; this stub knows only poison.
            if (player.hasEffect(MobEffects.POISON)) return POISIONED;
            return NORMAL;
        }
    }
}
