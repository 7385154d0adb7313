/*
 * A YACL controller for a string option that shows the pending value as white text and, while
 * hovered, a grey "▶ Preview" hint right after it. Clicking anywhere inside the widget opens
 * SitAnimPreviewScreen for the same option, with the current YACL screen as the parent to return
 * to. The value is never edited here; only the preview screen writes to the option.
 */
package com.fenrolor.leklai.client.compat.yetconfig;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.ControllerWidget;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public record SitAnimController(Option<String> option) implements Controller<String> {
    public Component formatValue() {
        return Component.literal(option.pendingValue());
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new Element(this, screen, widgetDimension);
    }

    private static final class Element extends ControllerWidget<SitAnimController> {
        private static final int HINT_COLOR = 0xFF4A5561;

        Element(SitAnimController controller, YACLScreen screen, Dimension<Integer> dim) {
            super(controller, screen, dim);
        }

        @Override
        protected int getHoveredControlWidth() {
            // The hovered width reserves room for the value, a bracketed preview label and 8 px of
            // padding. The control is laid out from this width while the mouse is over it.
            return this.textRenderer.width(getValueText())
                    + this.textRenderer.width(" [▶ Preview]") + 8;
        }

        @Override
        protected void extractValueText(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            Dimension<Integer> dim = getDimension();
            // The control is right-aligned: its left edge is the dimension's right limit minus the
            // current control width.
            int controlX = dim.xLimit() - getControlWidth();
            int textY = getTextY();
            String value = control.option().pendingValue();
            String hint = "  ▶ Preview";

            int valueW = this.textRenderer.width(value);
            graphics.text(this.textRenderer, Component.literal(value).withStyle(ChatFormatting.WHITE),
                    controlX, textY, getValueColor(), false);
            // The hint is drawn immediately after the value, offset by the value's measured width.
            if (hovered) {
                graphics.text(this.textRenderer, Component.literal(hint),
                        controlX + valueW, textY, HINT_COLOR, false);
            }
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Unavailable options return false, so the click is not consumed and can reach other
            // widgets.
            if (!isAvailable()) return false;
            Dimension<Integer> dim = getDimension();
            // The hit test covers the whole widget dimension, not only the value text. The casts
            // truncate fractional mouse coordinates.
            if (!dim.isPointInside((int) event.x(), (int) event.y())) return false;
            playDownSound();
            // The option itself is passed so the preview screen can write the chosen style back.
            // The current screen becomes its parent.
            Minecraft.getInstance().setScreen(new SitAnimPreviewScreen(control.option(), screen));
            return true;
        }
    }
}
