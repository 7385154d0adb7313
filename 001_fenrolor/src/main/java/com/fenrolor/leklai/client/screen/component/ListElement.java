/*
 * Immutable list entry pairing display text with an optional icon id; the one-argument constructor
 * leaves the icon null.
 */
package com.fenrolor.leklai.client.screen.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record ListElement(Component text, @Nullable Identifier icon) {

    public ListElement(Component text) {
        this(text, null);
    }
}
