/*
 * Pairs a text value with an icon; the one-argument constructor stores a null icon.
 */
package com.fenrolor.leklai.client.screen.component;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public record ListElement(class_2561 text, class_2960 icon) {
    public ListElement(class_2561 text) {
        this(text, null);
    }
}
