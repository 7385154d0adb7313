package com.fenrolor.leklai.client.toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;

/**
 * Keeps the toasts the server sends ({@code SendToastPayloadS2C}) until they have faded out.
 * A toast of the same style and title as one still on screen is merged into it (combo count +1, timer
 * restarted) instead of stacking another. {@link ToastRenderer} updates and draws the list each frame,
 * oldest first in the list.
 */
public final class ToastManager {
    /** Most toasts shown at once; the oldest goes when another arrives. */
    private static final int MAX_TOASTS = 5;

    /**
     * One shared instance. Callers reach it through getInstance.
     */
    private static final ToastManager INSTANCE = new ToastManager();

    private final List<ToastNotification> toasts = new ArrayList<>();

    private ToastManager() {
    }

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    /** Adds a toast, or merges it into a visible one of the same style and title. */
    public void addToast(ToastNotification toast) {
        // Only toasts still visible are merged into, and the first match wins. Titles are compared
        // by their displayed string, and two null titles count as equal.
        for (ToastNotification active : toasts) {
            if (!active.isExpired() && active.getStyle() == toast.getStyle()
                    && Objects.equals(titleText(active), titleText(toast))) {
                active.merge(toast.getMessage());
                return;
            }
        }
        toasts.add(toast);
        // Over the cap, the oldest entries go first, and this may include toasts that are still
        // visible.
        while (toasts.size() > MAX_TOASTS) {
            toasts.removeFirst();
        }
    }

    /** Advances every toast's animation by {@code deltaTime} seconds and drops the ones that finished. */
    public void update(float deltaTime) {
        for (ToastNotification toast : toasts) {
            toast.update(deltaTime);
        }
        // Removal happens after every toast has been updated, so a toast that expires in this
        // update is already gone from the next read.
        toasts.removeIf(ToastNotification::isExpired);
    }

    /** The toasts on screen, oldest first. */
    public List<ToastNotification> getActiveToasts() {
        // A read-only view, so later adds and removals show through it.
        return Collections.unmodifiableList(toasts);
    }

    private static String titleText(ToastNotification toast) {
        Component title = toast.getTitle();
        return title == null ? null : title.getString();
    }
}
