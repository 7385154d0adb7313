package com.fenrolor.leklai.client.theme;

import com.fenrolor.plateau.client.impl.ui.theme.UITheme;

/**
 * Dark UI theme with Leklai's accent colour, built once at class load.
 */
public final class LeklaiTheme {
    public static final UITheme INSTANCE = UITheme.DARK.withAccent(0xFFE3B341);

    /**
     * Holds only the shared constant, so it is never instantiated.
     */
    private LeklaiTheme() {}
}
