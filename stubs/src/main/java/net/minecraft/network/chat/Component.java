// Stand-in for Minecraft's Component (net.minecraft.network.chat.Component): chat text made of contents, a style and siblings.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

public interface Component extends com.mojang.brigadier.Message {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    /** The plain text of this component and its siblings, styles dropped. */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder();
        appendString(sb);
        return sb.toString();
    }

    default String getString(int maxLength) {
        String s = getString();
        return s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    private void appendString(StringBuilder sb) {
        getContents().appendText(sb);
        for (Component sibling : getSiblings()) {
            sb.append(sibling.getString());
        }
    }

    /** A copy of the contents alone, with no style and no siblings. */
    default MutableComponent plainCopy() { return MutableComponent.create(getContents()); }

    /** A mutable copy with the same contents, style and siblings. */
    default MutableComponent copy() {
        return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle());
    }

    /** This component and its siblings, each with its effective style, as one flat list. */
    default List<Component> toFlatList() { return toFlatList(Style.EMPTY); }

    /**
     * Each piece here keeps its original contents and empty pieces stay; Minecraft's version
     * yields literal text pieces and skips empty ones.
     */
    default List<Component> toFlatList(Style parentStyle) {
        List<Component> out = new ArrayList<>();
        Style style = getStyle().applyTo(parentStyle);
        out.add(MutableComponent.create(getContents()).setStyle(style));
        for (Component sibling : getSiblings()) out.addAll(sibling.toFlatList(style));
        return out;
    }

    /**
     * Only the root style covers the whole text here; Minecraft's ordering keeps each sibling's
     * own style.
     */
    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString(), getStyle()); }

    default boolean contains(Component other) {
        return equals(other) || getSiblings().stream().anyMatch(s -> s.contains(other));
    }

    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }

    static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }

    static Component nullToEmpty(String text) { return text != null ? literal(text) : CommonComponents.EMPTY; }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    /**
     * Arguments pass unchanged here; Minecraft first turns any that are neither components nor
     * primitives into strings.
     */
    static MutableComponent translatableEscape(String key, Object... args) { return translatable(key, args); }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }
}
