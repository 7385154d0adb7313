/*
 * Keeps process-wide static state for sword trail capture: the entity id currently being captured
 * and a suppression flag. Callers set and read it through static accessors, and the class cannot
 * be instantiated.
 */
package com.fenrolor.leklai.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Static capture context for sword trail emission
 */
@Environment(EnvType.CLIENT)
public final class TrailBoneCapture {
    /**
     * -1 is the "no entity" sentinel, and hasEntity() tests against it.
     */
    private static int currentEntityId = -1;
    private static boolean suppressCapture = false;

    private TrailBoneCapture() {}

    public static void setCurrentEntityId(int entityId) {
        currentEntityId = entityId;
    }

    public static int getCurrentEntityId() {
        return currentEntityId;
    }

    public static boolean hasEntity() {
        return currentEntityId != -1;
    }

    public static void setSuppressCapture(boolean suppress) {
        suppressCapture = suppress;
    }

    public static boolean isSuppressed() {
        return suppressCapture;
    }
}
