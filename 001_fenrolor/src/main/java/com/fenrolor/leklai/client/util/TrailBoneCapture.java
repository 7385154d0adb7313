package com.fenrolor.leklai.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Global flag used to suppress sword trail point capture while set.
 */
@Environment(EnvType.CLIENT)
public final class TrailBoneCapture {
    /**
     * Process-wide flag; whoever sets it must clear it again or capture stays off.
     */
    private static boolean suppressCapture;

    private TrailBoneCapture() {}

    public static void setSuppressCapture(boolean suppress) {
        suppressCapture = suppress;
    }

    public static boolean isSuppressed() {
        return suppressCapture;
    }
}
