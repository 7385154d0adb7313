// Stand-in for Minecraft's MultiPackResourceManager (net.minecraft.server.packs.resources.MultiPackResourceManager): a ResourceManager
// over packs that are plain folders (each with data/ or assets/ inside); later packs override earlier ones.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<Path> packs;

    /** {@code packRoots}: pack folders, bottom first; files are read from {@code <pack>/<data|assets>/<namespace>/<path>}. */
    public MultiPackResourceManager(PackType type, List<Path> packRoots) {
        this.type = type;
        this.packs = List.copyOf(packRoots);
    }

    private Path file(Path pack, Identifier id) {
        return pack.resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath());
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
    }

    @Override
    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> out = new ArrayList<>();
        for (Path pack : packs) {
            Path f = file(pack, id);
            if (Files.isRegularFile(f)) out.add(new Resource(pack.toUri().toString(), IoSupplier.create(f)));
        }
        return out;
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> out.put(id, stack.getLast()));
        return out;
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> out = new TreeMap<>();
        for (Path pack : packs) {
            Path root = pack.resolve(type.getDirectory());
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path nsDir : namespaces.filter(Files::isDirectory).toList()) {
                    String ns = name(nsDir);
                    Path dir = nsDir.resolve(path);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : files.filter(Files::isRegularFile).toList()) {
                            String rel = nsDir.relativize(f).toString().replace('\\', '/');
                            Identifier id = Identifier.tryBuild(ns, rel);
                            if (id == null || !filter.test(id)) continue;
                            // Minecraft attaches a ".mcmeta" file to the resource it describes as
                            // that resource's metadata, while this stub lists such a file as a
                            // resource of its own.
                            out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(pack.toUri().toString(), IoSupplier.create(f)));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> out = new LinkedHashSet<>();
        for (Path pack : packs) {
            Path root = pack.resolve(type.getDirectory());
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> namespaces = Files.list(root)) {
                namespaces.filter(Files::isDirectory).forEach(p -> out.add(name(p)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    /** A folder's own name; in a jar, listed folders end with a slash. */
    private static String name(Path dir) {
        String name = dir.getFileName().toString();
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }
}
