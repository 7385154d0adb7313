// Stand-in for Fabric API's ResourceLoader (net.fabricmc.fabric.api.resource.v1.ResourceLoader): one per pack type (client resources,
// server data); keeps the reload listeners mods add, by id, in registration order, for the game to run on each reload.
package net.fabricmc.fabric.api.resource.v1;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);

    private final PackType type;
    private final Map<Identifier, ResourceManagerReloadListener> listeners = new LinkedHashMap<>();

    private ResourceLoader(PackType type) {
        this.type = type;
    }

    public static synchronized ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(Objects.requireNonNull(type, "type"), ResourceLoader::new);
    }

    public synchronized void registerReloadListener(Identifier id, ResourceManagerReloadListener listener) {
        if (listeners.containsKey(id)) throw new IllegalArgumentException("Reload listener " + id + " is already registered for " + type);
        listeners.put(id, Objects.requireNonNull(listener, "listener"));
    }

    public synchronized Map<Identifier, ResourceManagerReloadListener> getReloadListeners() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(listeners));
    }

    /** Runs every registered listener on {@code resourceManager}, in registration order (what the game does on a reload). */
    public void reload(ResourceManager resourceManager) {
        for (ResourceManagerReloadListener listener : getReloadListeners().values()) {
            listener.onResourceManagerReload(resourceManager);
        }
    }
}
