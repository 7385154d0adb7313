/*
 * Callback that writes named display values for the current client into a shared map.
 */
package com.fenrolor.leklai.client.screen.registry;

import java.util.Map;

import net.minecraft.client.Minecraft;

@FunctionalInterface
public interface InfoValueProvider {
    void populate(Minecraft client, Map<String, Object> values);
}
