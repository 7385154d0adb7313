// Stand-in for Plateau's DragPayload (com.fenrolor.plateau.client.v2.ui.interaction.DragPayload): the value being dragged.
package com.fenrolor.plateau.client.v2.ui.interaction;

import net.minecraft.network.chat.Component;

/** @param label the text shown for the value while it is dragged */
public record DragPayload<T>(Class<T> type, T value, Component label) {
}
