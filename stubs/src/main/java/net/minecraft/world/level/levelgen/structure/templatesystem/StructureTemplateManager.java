// Stand-in for Minecraft's StructureTemplateManager (net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager): the structure templates known by id.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

public class StructureTemplateManager {
    private final Map<Identifier, StructureTemplate> structures = new LinkedHashMap<>();

    public Optional<StructureTemplate> get(Identifier id) {
        return Optional.ofNullable(structures.get(id));
    }

    /** The template under this id, made empty if there was none. */
    public StructureTemplate getOrCreate(Identifier id) {
        return structures.computeIfAbsent(id, k -> new StructureTemplate());
    }

    public void remove(Identifier id) { structures.remove(id); }
}
