/*
 * Keeps a static map from id to PlayerClass, rebuilt from a registry of PlayerClassData and
 * queried by static lookups. A rebuild clears the map, then builds one PlayerClass per entry. A
 * second pass attaches requirements, so a requirement may name a class that is visited later in
 * the same loop. All queries read the map as it currently stands: it stays empty until a rebuild
 * runs, and clear or a rebuild from an empty registry empties it again.
 */
package com.fenrolor.leklai.system.classes;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.living.PlayerClassData;
import com.fenrolor.leklai.common.init.LeklaiPlayerClasses;
import com.fenrolor.leklai.common.init.ModRegistryKeys;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5455;

public class PlayerClassRegistry {
    /**
     * Shared static state, keyed by registry id and refilled on each rebuild.
     */
    private static final Map<class_2960, PlayerClass> CLASSES = new HashMap<>();

    public static void rebuildFromRegistry(class_2378<PlayerClassData> registry) {
        // Clearing before the empty check means an empty registry also leaves no classes from an
        // earlier load, so isLoaded then returns false.
        CLASSES.clear();

        if (registry.method_10204() == 0) {
            Leklai.LOGGER.warn("No player classes loaded from registry!");
            return;
        }

        // First pass: create a PlayerClass for every registry entry
        registry.forEach(comp -> {
            class_2960 id = registry.method_10221(comp);
            // Entries without an id are skipped in both passes, so they never reach the map.
            if (id == null) return;
            PlayerClass clazz = buildFromComponent(id, comp);
            CLASSES.put(id, clazz);
        });

        // Second pass: Wire up requirements
        registry.forEach(comp -> {
            class_2960 id = registry.method_10221(comp);
            if (id == null) return;
            // Not null here, since the first pass stored every entry that has an id.
            PlayerClass clazz = CLASSES.get(id);

            for (PlayerClassData.ClassRequirement req : comp.requirements()) {
                PlayerClass previousClass = CLASSES.get(req.classId());
                // An unknown requirement id is only logged; the class stays registered without
                // that requirement.
                if (previousClass != null) {
                    clazz.addRequirement(previousClass, req.level());
                } else {
                    Leklai.LOGGER.warn("Unknown requirement class: {} for {}", req.classId(), id);
                }
            }
        });

        Leklai.LOGGER.info("Rebuilt {} player classes from registry", CLASSES.size());
    }

    public static void rebuildFromAccess(class_5455 access) {
        class_2378<PlayerClassData> registry = access.method_30530(ModRegistryKeys.PLAYER_CLASSES);
        rebuildFromRegistry(registry);
    }

    private static PlayerClass buildFromComponent(class_2960 id, PlayerClassData comp) {
        PlayerClass.Builder builder = PlayerClass.create(
                id,
                comp.tier(),
                comp.branch(),
                comp.color(),
                comp.primaryResource()
        )
        .maxLevel(comp.maxLevel())
        .jobHealthModify(comp.jobHealthModify())
        .growthFactors(comp.growthFactors())
        .attributes(comp.attributeModifiers())
        .jobBonuses(comp.jobBonuses().orElse(null))
        .canAutoBlock(comp.canAutoBlock())
        .superArmorReduction(comp.superArmorReduction());

        if (comp.isTranscendent()) {
            builder.transcendent();
        }

        return builder.build();
    }

    public static PlayerClass get(class_2960 id) {
        return CLASSES.get(id);
    }

    public static Collection<PlayerClass> getAll() {
        // Map.values() is a live view, so a later rebuild or clear changes what the caller sees.
        return CLASSES.values();
    }

    /**
     * Ordered by ascending branch: classes of the asked tier with branches 3 and 1 come back as
     * [1, 3].
     */
    public static List<PlayerClass> getClassesByTier(int tier) {
        return CLASSES.values().stream()
                .filter(clazz -> clazz.getTier() == tier)
                .sorted(Comparator.comparingInt(PlayerClass::getBranch))
                .toList();
    }

    public static List<PlayerClass> getTranscendentClasses() {
        return CLASSES.values().stream()
                .filter(PlayerClass::isTranscendent)
                .toList();
    }

    /**
     * Offers every non-transcendent class of any higher tier; this filter does not check
     * requirements or level.
     */
    public static List<PlayerClass> getAvailableEvolutions(PlayerClass currentClass) {
        return CLASSES.values().stream()
                .filter(clazz -> !clazz.getId().equals(currentClass.getId()))
                .filter(clazz -> clazz.getTier() > currentClass.getTier())
                .filter(clazz -> !clazz.isTranscendent())
                .toList();
    }

    /**
     * Needs all three tests: canTranscendFrom with the given level, a higher tier, and the
     * transcendent flag.
     */
    public static List<PlayerClass> getAvailableTranscendence(PlayerClass currentClass, int classLevel) {
        return CLASSES.values().stream()
                .filter(clazz -> clazz.canTranscendFrom(currentClass, classLevel))
                .filter(clazz -> clazz.getTier() > currentClass.getTier())
                .filter(PlayerClass::isTranscendent)
                .toList();
    }

    public static PlayerClass getDefault() {
        PlayerClass novice = CLASSES.get(LeklaiPlayerClasses.NOVICE);
        // If NOVICE is missing, the method falls back to the first class in HashMap iteration
        // order. It returns null only when the map is empty.
        if (novice == null && !CLASSES.isEmpty()) {
            return CLASSES.values().iterator().next();
        }
        return novice;
    }

    public static boolean isLoaded() {
        return !CLASSES.isEmpty();
    }

    public static void clear() {
        CLASSES.clear();
    }
}
