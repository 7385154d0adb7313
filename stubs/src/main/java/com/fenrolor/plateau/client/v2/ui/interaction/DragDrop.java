// Stand-in for Plateau's DragDrop (com.fenrolor.plateau.client.v2.ui.interaction.DragDrop): drag sources, drop targets and the drag in progress.
package com.fenrolor.plateau.client.v2.ui.interaction;

import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;

import net.minecraft.client.input.MouseButtonEvent;

/**
 * One drag at a time: a source starts it once the mouse moved its start distance with the button held; drop
 * targets report whether the mouse is over them (while drawing their hint); releasing the button drops the
 * payload on the target under the mouse that accepts it.
 */
public final class DragDrop {
    private static Drag active;

    private DragDrop() {
    }

    /** A slot holding one value: it can be dragged out and another value dropped in (the two slots swap). */
    public static <T> DragSlot<T> slot(BaseComponent<?> owner, Class<T> type) {
        return new DragSlot<>(owner, type);
    }

    public static <T> DragSource<T> source(BaseComponent<?> owner, Class<T> type) {
        return new DragSource<>(owner, type);
    }

    public static <T> DropTarget<T> target(BaseComponent<?> owner, Class<T> type) {
        return new DropTarget<>(owner, type);
    }

    /** The payload being dragged, or null. */
    static DragPayload<?> current() {
        return active == null ? null : active.payload;
    }

    static void begin(DragPayload<?> payload, Object origin) {
        active = new Drag(payload, origin);
    }

    static Object origin() {
        return active == null ? null : active.origin;
    }

    static void hover(DropTarget<?> target, boolean over) {
        if (active == null) return;
        if (over) active.hovered = target;
        else if (active.hovered == target) active.hovered = null;
    }

    /** Ends the drag, dropping on the hovered target if it accepts the payload; true if it was dropped. */
    static boolean finish(MouseButtonEvent event) {
        Drag drag = active;
        active = null;
        if (drag == null || drag.hovered == null) return false;
        return drag.hovered.drop(drag.payload, drag.origin, event);
    }

    private static final class Drag {
        private final DragPayload<?> payload;
        private final Object origin;
        private DropTarget<?> hovered;

        private Drag(DragPayload<?> payload, Object origin) {
            this.payload = payload;
            this.origin = origin;
        }
    }
}
