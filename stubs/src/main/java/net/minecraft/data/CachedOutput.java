// Stand-in for Minecraft's CachedOutput (net.minecraft.data.CachedOutput): where data providers write their files.
package net.minecraft.data;

import com.google.common.hash.HashCode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

@FunctionalInterface
public interface CachedOutput {
    /** Writes every file straight to disk, creating folders as needed. */
    CachedOutput NO_CACHE = (path, data, hash) -> {
        Path parent = path.getParent();
        if (parent != null) Files.createDirectories(parent);
        Files.write(path, data);
    };

    void writeIfNeeded(Path path, byte[] data, HashCode hash) throws IOException;
}
