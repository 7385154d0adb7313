/*
 * Replaces parts of the vanilla HUD with bar widgets from HealthBar when client config options are
 * on. fixHeartScreen swaps the armor row, the hearts and mount health for bars. showResourceBar
 * adds a resource bar beside the air bubbles and moves the bubbles up 10 pixels. Each hook checks
 * its option first and leaves vanilla drawing alone when it is off. Cancellable hooks cancel only
 * after drawing their replacement, while both air-bubble hooks add to the vanilla drawing instead
 * of replacing it.
 */
package com.fenrolor.leklai.mixin.config.changewidgetspritedraw;

import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.screen.component.bar.HealthBar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(Gui.class)
public abstract class GuiMixin {

	@Shadow
	public abstract Font getFont();

	@Shadow
	protected abstract int getVehicleMaxHearts(LivingEntity livingEntity);

	@Shadow
	protected abstract @Nullable LivingEntity getPlayerVehicleWithHealth();

	@Inject(method = "extractArmor",
			at = @At("HEAD"),
			cancellable = true)
	private static void renderNewArmor(GuiGraphicsExtractor graphics, Player player, int yLineBase, int numHealthRows, int healthRowHeight, int xLeft, CallbackInfo ci) {
		if (!LeklaiClientConfig.getInstance().fixHeartScreen) return;
		int y = yLineBase - 10; // Apply -10 offset

		// Uses the global client font because a static handler has no instance on which to call
		// getFont.
		HealthBar.Armor.render(graphics, player, xLeft, y, Minecraft.getInstance().font);
		ci.cancel();
	}

	@Inject(
			method = "extractHearts",
			at = @At(value = "HEAD"),
			cancellable = true)
	private void rendernewHealthbar(GuiGraphicsExtractor graphics, Player player, int xLeft, int yLineBase, int healthRowHeight, int heartOffsetIndex, float maxHealth, int currentHealth, int oldHealth, int absorption, boolean blink, CallbackInfo ci) {
		if (!LeklaiClientConfig.getInstance().fixHeartScreen) return;

		HealthBar.render(graphics, player, xLeft, yLineBase, this.getFont());

		// Hardcore mode and heart type choose the sprite variant; only the container gets the
		// blink flag, so the outline flashes while the fill stays steady.
		boolean hardcore = player.level().getLevelData().isHardcore();
		Gui.HeartType heartType = Gui.HeartType.forPlayer(player);

		// Draw heart container, then the player's current heart type on top
		drawHeart(graphics, Gui.HeartType.CONTAINER, xLeft - 6, yLineBase - 1, hardcore, blink);
		drawHeart(graphics, heartType, xLeft - 6, yLineBase - 1, hardcore, false);

		ci.cancel();
	}

	@Inject(
			method = "extractAirBubbles",
			at = @At("HEAD")
	)
	private void renderNewResourceBar(GuiGraphicsExtractor graphics, Player player, int vehicleHearts, int yLineAir, int xRight, CallbackInfo ci) {
		if (!LeklaiClientConfig.getInstance().showResourceBar) return;

		// The bar's left edge sits 78 pixels to the left of xRight.
		int resourceX = xRight - 78;
		// If vehicle active, use normal position, otherwise use shifted position
		int resourceY = (vehicleHearts > 0) ? yLineAir : (yLineAir + 10);

		HealthBar.Resource.render(graphics, player, resourceX, resourceY, this.getFont());
	}

	@ModifyVariable(
			method = "extractAirBubbles",
			at = @At("HEAD"),
			argsOnly = true,
			name = "yLineAir"
	)
	private int adjustAirBubblesY(int yLineAir) {
		// Uses the same showResourceBar flag as renderNewResourceBar, so the bubbles move only
		// when the bar is drawn.
		if (!LeklaiClientConfig.getInstance().showResourceBar) return yLineAir;

		// Shift air bubbles up by 10 pixels
		return yLineAir - 10;
	}

	@Inject(
			method = "extractVehicleHealth",
			at = @At("HEAD"),
			cancellable = true
	)
	private void renderNewVehicleHealth(GuiGraphicsExtractor graphics, CallbackInfo ci) {
		if (!LeklaiClientConfig.getInstance().fixHeartScreen) return;

		LivingEntity livingEntity = this.getPlayerVehicleWithHealth();
		// Returning without cancelling lets vanilla run when there is no vehicle with health or it
		// has zero max hearts.
		if (livingEntity == null) return;

		int maxHearts = this.getVehicleMaxHearts(livingEntity);
		if (maxHearts == 0) return;

		// Get vehicle health values
		float currentHealth = livingEntity.getHealth();
		float maxHealth = livingEntity.getMaxHealth();

		// Position bar on right side (where hunger bar is)
		int x = graphics.guiWidth() / 2 + 91 - 78;
		// On a 320 by 240 GUI this gives x = 160 + 91 - 78 = 173 and y = 240 - 39 = 201.
		int y = graphics.guiHeight() - 39;

		// Render vehicle health bar
		HealthBar.VehicleHealth.render(graphics, x, y, currentHealth, maxHealth, this.getFont());

		ci.cancel();
	}

	@Unique
	private void drawHeart(GuiGraphicsExtractor context, Gui.HeartType type, int x, int y, boolean hardcore, boolean blinking) {
		context.blitSprite(RenderPipelines.GUI_TEXTURED,
				type.getSprite(hardcore, false, blinking), x, y, 9, 9);
	}
}
