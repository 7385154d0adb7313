/*
 * Gathers click-handling HUD elements in one static list shared by all callers; register appends
 * without a duplicate check, so an element added twice is stored twice.
 */
package com.fenrolor.leklai.client.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public interface ClickableHudElement {
    List<ClickableHudElement> REGISTERED = new ArrayList<>();

    static void register(ClickableHudElement element) {
        REGISTERED.add(element);
    }

    boolean handleClick(Minecraft client);
}
