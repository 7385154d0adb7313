// Stand-in for Plateau's DropTarget (com.fenrolor.plateau.client.v2.ui.interaction.DropTarget): lets values be dropped on a component.
package com.fenrolor.plateau.client.v2.ui.interaction;

import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * The owner calls {@link #extractHint} while drawing: that is when the target notes whether the mouse is over it
 * with a payload it accepts, and draws the hint. A release then drops the payload here.
 */
public class DropTarget<T> {
    private static final int DEFAULT_HINT_COLOR = 0xFF5AB66A;

    private final BaseComponent<?> owner;
    private final Class<T> type;
    private Predicate<T> accepts = value -> true;
    private BiConsumer<T, MouseButtonEvent> onDrop = (value, event) -> { };
    private HintRenderer<T> hint;
    private float hintSpeed = 1f;

    DropTarget(BaseComponent<?> owner, Class<T> type) {
        this.owner = owner;
        this.type = type;
    }

    public DropTarget<T> accepts(Predicate<T> accepts) {
        this.accepts = accepts;
        return this;
    }

    public DropTarget<T> onDrop(BiConsumer<T, MouseButtonEvent> onDrop) {
        this.onDrop = onDrop;
        return this;
    }

    /** Draws the hint while an accepted payload is over the target (default: an outline around the owner). */
    public DropTarget<T> hint(HintRenderer<T> hint) {
        this.hint = hint;
        return this;
    }

    /** How fast the hint fades in (kept; the stand-in draws the hint at once). */
    public DropTarget<T> hintAnimation(float speed) {
        this.hintSpeed = speed;
        return this;
    }

    private DragPayload<T> acceptable(DragPayload<?> payload) {
        if (payload == null || payload.type() != type) return null;
        @SuppressWarnings("unchecked")
        DragPayload<T> typed = (DragPayload<T>) payload;
        return accepts.test(typed.value()) ? typed : null;
    }

    public void extractHint(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        DragPayload<T> payload = acceptable(DragDrop.current());
        boolean over = payload != null && owner.isMouseOver(mouseX, mouseY) && DragDrop.origin() != originToSkip();
        DragDrop.hover(this, over);
        if (!over) return;
        if (hint != null) hint.render(graphics, this, payload, mouseX, mouseY, delta);
        else graphics.outline(owner.x(), owner.y(), owner.width(), owner.height(), DEFAULT_HINT_COLOR);
    }

    /** A drag that started from this same slot is not dropped back on it. */
    Object originToSkip() {
        return null;
    }

    /** Drops the payload if it is still accepted; true if it was. */
    boolean drop(DragPayload<?> payload, Object origin, MouseButtonEvent event) {
        DragPayload<T> typed = acceptable(payload);
        if (typed == null) return false;
        dropped(typed.value(), origin, event);
        return true;
    }

    void dropped(T value, Object origin, MouseButtonEvent event) {
        onDrop.accept(value, event);
    }

    @FunctionalInterface
    public interface HintRenderer<T> {
        void render(GuiGraphicsExtractor graphics, DropTarget<T> target, DragPayload<T> payload, int mouseX, int mouseY, float delta);
    }
}
