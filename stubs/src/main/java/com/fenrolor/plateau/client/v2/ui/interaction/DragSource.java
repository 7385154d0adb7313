// Stand-in for Plateau's DragSource (com.fenrolor.plateau.client.v2.ui.interaction.DragSource): lets a component's value be dragged out.
package com.fenrolor.plateau.client.v2.ui.interaction;

import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The owner forwards its mouse events. A left press over the owner with a non-null payload arms it; moving the
 * start distance starts the drag; releasing without having dragged is a click (the click listener gets the payload).
 */
public class DragSource<T> {
    private final BaseComponent<?> owner;
    private final Class<T> type;
    private Supplier<T> payload = () -> null;
    private Function<T, Component> label = value -> Component.literal(String.valueOf(value));
    private Consumer<T> onClick = value -> { };
    private int startDistance = 4;
    private float previewScale = 1f;
    private float previewAlpha = 1f;

    private T pressedValue;
    private double pressX;
    private double pressY;
    private boolean dragging;

    DragSource(BaseComponent<?> owner, Class<T> type) {
        this.owner = owner;
        this.type = type;
    }

    /** What is dragged, read when the button is pressed (null: nothing to drag). */
    public DragSource<T> payload(Supplier<T> payload) {
        this.payload = payload;
        return this;
    }

    public DragSource<T> label(Function<T, Component> label) {
        this.label = label;
        return this;
    }

    public DragSource<T> onClick(Consumer<T> onClick) {
        this.onClick = onClick;
        return this;
    }

    /** Pixels the mouse must move before the press becomes a drag. */
    public DragSource<T> startDistance(int startDistance) {
        this.startDistance = Math.max(0, startDistance);
        return this;
    }

    /** Scale and opacity of the dragged preview. */
    public DragSource<T> previewAnimation(float scale, float alpha) {
        this.previewScale = scale;
        this.previewAlpha = alpha;
        return this;
    }

    /** Arms a drag; true when the press is over the owner and there is something to drag. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0 || !owner.isMouseOver(event.x(), event.y())) return false;
        T value = payload.get();
        if (value == null) return false;
        pressedValue = value;
        pressX = event.x();
        pressY = event.y();
        dragging = false;
        return true;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (pressedValue == null) return false;
        if (!dragging && Math.hypot(event.x() - pressX, event.y() - pressY) >= startDistance) {
            dragging = true;
            DragDrop.begin(new DragPayload<>(type, pressedValue, label.apply(pressedValue)), origin());
        }
        return true;
    }

    /** Drops the dragged value, or reports a click; true when a press was armed. */
    public boolean mouseReleased(MouseButtonEvent event) {
        if (pressedValue == null) return false;
        T value = pressedValue;
        pressedValue = null;
        if (dragging) {
            dragging = false;
            DragDrop.finish(event);
        } else {
            onClick.accept(value);
        }
        return true;
    }

    /** What a drop target sees as the drag's origin. */
    Object origin() {
        return this;
    }
}
