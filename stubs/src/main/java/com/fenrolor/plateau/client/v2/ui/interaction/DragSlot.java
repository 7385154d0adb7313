// Stand-in for Plateau's DragSlot (com.fenrolor.plateau.client.v2.ui.interaction.DragSlot): a slot whose value can be dragged out or dropped in.
package com.fenrolor.plateau.client.v2.ui.interaction;

import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Drag source and drop target in one. Dropping a value here sets it through the setter; when it came from
 * another slot, that slot gets this slot's previous value (the two swap).
 */
public class DragSlot<T> {
    private final Class<T> type;
    private Supplier<T> getter = () -> null;
    private Consumer<T> setter = value -> { };
    private final DragSource<T> source;
    private final DropTarget<T> target;

    DragSlot(BaseComponent<?> owner, Class<T> type) {
        this.type = type;
        this.source = new DragSource<>(owner, type) {
            @Override
            Object origin() {
                return DragSlot.this;
            }
        };
        this.source.payload(() -> getter.get());
        this.target = new DropTarget<>(owner, type) {
            @Override
            Object originToSkip() {
                return DragSlot.this;
            }

            @Override
            void dropped(T value, Object origin, MouseButtonEvent event) {
                T previous = getter.get();
                setter.accept(value);
                if (origin instanceof DragSlot<?> other && other != DragSlot.this && other.type == type) {
                    @SuppressWarnings("unchecked")
                    DragSlot<T> from = (DragSlot<T>) other;
                    from.setter.accept(previous);
                }
            }
        };
    }

    /** Reads and writes the slot's value. */
    public DragSlot<T> value(Supplier<T> getter, Consumer<T> setter) {
        this.getter = getter;
        this.setter = setter;
        return this;
    }

    public DragSlot<T> label(Function<T, Component> label) {
        source.label(label);
        return this;
    }

    public DragSlot<T> accepts(Predicate<T> accepts) {
        target.accepts(accepts);
        return this;
    }

    public DragSlot<T> startDistance(int startDistance) {
        source.startDistance(startDistance);
        return this;
    }

    public DragSlot<T> previewAnimation(float scale, float alpha) {
        source.previewAnimation(scale, alpha);
        return this;
    }

    public DragSlot<T> hintAnimation(float speed) {
        target.hintAnimation(speed);
        return this;
    }

    public void extractHint(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        target.extractHint(graphics, mouseX, mouseY, delta);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return source.mouseClicked(event, doubleClick);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return source.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return source.mouseReleased(event);
    }
}
