/*
 * Records GUI draw calls instead of drawing them: the overridden text, centered-text, sprite and
 * item methods append to three public lists and never call the superclass. Tests then read back
 * what a renderer chose to draw and where. Color, shadow and sprite size are dropped. Text keeps
 * its string and the x, y it was given, sprites keep their identifier and corner, and items keep
 * only the stack.
 */
package com.fenrolor.leklai.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** For tests: GUI drawing calls kept as what a renderer decided to draw (text with its position, sprites, items). */
public final class RecordingGraphics extends GuiGraphicsExtractor {
    /**
     * One recorded draw: the text or a sprite's identifier string, and the x, y exactly as passed.
     * For centeredText that x is whatever the caller gave as the center.
     */
    public record Drawn(String what, int x, int y) {
    }

    public final List<Drawn> texts = new ArrayList<>();
    public final List<Drawn> sprites = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();

    public RecordingGraphics() {
        super(Minecraft.getInstance(), new GuiRenderState());
    }

    /**
     * The texts in draw order without positions. Component text was already flattened with
     * getString when it was recorded.
     */
    public List<String> textStrings() {
        return texts.stream().map(Drawn::what).toList();
    }

    /**
     * Empties all three lists so one instance can record another frame.
     */
    public void clear() {
        texts.clear();
        sprites.clear();
        items.clear();
    }

    @Override
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Drawn(text, x, y));
    }

    @Override
    public void text(Font font, String text, int x, int y, int color) {
        texts.add(new Drawn(text, x, y));
    }

    @Override
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(new Drawn(text.getString(), x, y));
    }

    @Override
    public void text(Font font, Component text, int x, int y, int color) {
        texts.add(new Drawn(text.getString(), x, y));
    }

    @Override
    public void centeredText(Font font, String text, int x, int y, int color) {
        texts.add(new Drawn(text, x, y));
    }

    @Override
    public void centeredText(Font font, Component text, int x, int y, int color) {
        texts.add(new Drawn(text.getString(), x, y));
    }

    @Override
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        sprites.add(new Drawn(sprite.toString(), x, y));
    }

    @Override
    public void item(ItemStack stack, int x, int y) {
        items.add(stack);
    }
}
