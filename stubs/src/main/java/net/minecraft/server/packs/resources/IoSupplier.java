// Stand-in for Minecraft's IoSupplier (net.minecraft.server.packs.resources.IoSupplier): opens something that may throw IOException.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.InputStream;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;

    static IoSupplier<InputStream> create(Path path) { return () -> Files.newInputStream(path); }
}
