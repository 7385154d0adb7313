/*
 * Callback filling a shared string-keyed map with values for one entry.
 */
package com.fenrolor.leklai.client.screen.registry;

import java.util.Map;

import net.minecraft.class_310;

@FunctionalInterface
public interface InfoValueProvider {

    void populate(class_310 client, Map<String, Object> values);
}
