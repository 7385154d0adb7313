package com.fenrolor.leklai.client.event.animation;

import java.util.List;

/**
 * The sit animation styles a player can pick. A style id names an animation set: its sit and stand
 * animations are {@code <style>/sit} and {@code <style>/stand} (in the {@code leklai} namespace unless the
 * id carries its own, e.g. {@code mymod:lounge}).
 */
public final class SitAnimationStyles {
    private static final String ESSENTAILS = "essentails";
    private static final String CLASSIC = "classic";
    /**
     * The list order is the picker's cycle order, with the default first.
     */
    private static final List<String> IDS = List.of(ESSENTAILS, CLASSIC);

    private SitAnimationStyles() {
    }

    /** The style used when a player has none, or an unusable one. */
    public static String defaultId() {
        // Also the config's default, so a new leklai_client.json5 holds this id.
        return ESSENTAILS;
    }

    /** Every style, in the order the picker cycles through them. */
    public static List<String> ids() {
        return IDS;
    }
}
