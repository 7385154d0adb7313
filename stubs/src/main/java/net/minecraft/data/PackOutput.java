// Stand-in for Minecraft's PackOutput (net.minecraft.data.PackOutput): the root folder of a generated pack and the paths inside it.
package net.minecraft.data;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.nio.file.Path;

public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) {
        this.outputFolder = outputFolder;
    }

    public Path getOutputFolder() { return outputFolder; }

    /** {@code <root>/data} or {@code <root>/assets}. */
    public Path getOutputFolder(Target target) { return outputFolder.resolve(target.directory); }

    public enum Target {
        DATA_PACK("data"),
        RESOURCE_PACK("assets"),
        REPORTS("reports");

        final String directory;

        Target(String directory) { this.directory = directory; }
    }

    /** Paths {@code <root>/<data|assets>/<namespace>/<kind>/<path>.<ext>}. */
    public static class PathProvider {
        private final Path root;
        private final String kind;

        PathProvider(PackOutput output, Target target, String kind) {
            this.root = output.getOutputFolder(target);
            this.kind = kind;
        }

        public Path file(Identifier id, String extension) {
            return root.resolve(id.getNamespace()).resolve(kind).resolve(id.getPath() + "." + extension);
        }

        public Path json(Identifier id) { return file(id, "json"); }

        public Path json(ResourceKey<?> key) { return json(key.identifier()); }
    }
}
