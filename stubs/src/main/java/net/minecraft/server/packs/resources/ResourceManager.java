// Stand-in for Minecraft's ResourceManager (net.minecraft.server.packs.resources.ResourceManager): finds pack files by id and lists them by folder.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.Identifier;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public interface ResourceManager {
    /** The file {@code <namespace>/<path>} of the top pack that has it. */
    Optional<Resource> getResource(Identifier id);

    default Resource getResourceOrThrow(Identifier id) throws java.io.FileNotFoundException {
        return getResource(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
    }

    /** Every pack's copy of the file, bottom pack first. */
    List<Resource> getResourceStack(Identifier id);

    /** The files under {@code <namespace>/<path>/} (any depth) whose id passes the filter, top pack's copy of each. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);

    Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter);

    Set<String> getNamespaces();

    enum Empty implements ResourceManager {
        INSTANCE;

        @Override public Optional<Resource> getResource(Identifier id) { return Optional.empty(); }
        @Override public List<Resource> getResourceStack(Identifier id) { return List.of(); }
        @Override public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) { return Map.of(); }
        @Override public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) { return Map.of(); }
        @Override public Set<String> getNamespaces() { return Set.of(); }
    }
}
