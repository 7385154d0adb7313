/*
 * Keeps a static map from class id to PlayerClass, rebuilt from a class_2378 of PlayerClassData
 * and then queried by tier, transcendence and evolution. A rebuild makes two passes over the
 * registry: the first builds every PlayerClass, and the second links each class's requirements to
 * instances already in the map, so a requirement may name a class that appears later in the
 * registry. Every query reads this one shared map. Queries return empty results or null until a
 * rebuild has filled it, and clear() or a rebuild from an empty registry empties it again.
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
     * HashMap iteration order is undefined, so getAll, the unsorted query lists and the getDefault
     * fallback all follow whatever order the map yields.
     */
    private static final Map<class_2960, PlayerClass> CLASSES = new HashMap<>();
    
    /**
     * Rebuild PlayerClass registry from loaded RegistryEntries
     */
    public static void rebuildFromRegistry(class_2378<PlayerClassData> registry) {
        // Cleared before anything else so that classes dropped from the data do not survive a
        // reload.
        CLASSES.clear();
        
        // When method_10204() returns 0 the map stays empty, so isLoaded() returns false and
        // getDefault() returns null.
        if (registry.method_10204() == 0) {
            Leklai.LOGGER.warn("No player classes loaded from registry!");
            return;
        }
        
        // First pass: Create all classes
        registry.forEach(comp -> {
            class_2960 id = registry.method_10221(comp);
            // Entries without an id are skipped here and in the second pass, so they never reach
            // the map.
            if (id == null) return;
            
            PlayerClass clazz = buildFromComponent(id, comp);
            // If two entries share an id, put keeps the later one and drops the earlier one.
            CLASSES.put(id, clazz);
        });
        
        // Second pass: Link requirements
        registry.forEach(comp -> {
            class_2960 id = registry.method_10221(comp);
            if (id == null) return;
            
            // Every id that reaches this pass was put in the first pass, so clazz is present here.
            PlayerClass clazz = CLASSES.get(id);
            for (PlayerClassData.ClassRequirement req : comp.requirements()) {
                // A requirement that names an unknown id is logged and skipped, and the class
                // stays registered without that requirement.
                PlayerClass previousClass = CLASSES.get(req.classId());
                if (previousClass != null) {
                    clazz.addRequirement(previousClass, req.level());
                } else {
                    Leklai.LOGGER.warn("Unknown requirement class: {} for {}", req.classId(), id);
                }
            }
        });
        
        Leklai.LOGGER.info("Rebuilt {} player classes from registry", CLASSES.size());
    }
    
    /**
     * Rebuild from the dynamic registry access
     */
    public static void rebuildFromAccess(class_5455 access) {
        // Resolves the class_2378 under ModRegistryKeys.PLAYER_CLASSES and hands it to the
        // two-pass rebuild.
        class_2378<PlayerClassData> registry = access.method_30530(ModRegistryKeys.PLAYER_CLASSES);
        rebuildFromRegistry(registry);
    }
    
    /**
     * Build PlayerClass from PlayerClassData component
     */
    private static PlayerClass buildFromComponent(class_2960 id, PlayerClassData comp) {
        // Requirements are left out here because they are linked in the second pass. An absent
        // jobBonuses Optional is passed to the builder as null.
        var builder = PlayerClass.create(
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
                .canAutoBlock(comp.canAutoBlock());

        // The transcendent marker is set only when the data flag is true; otherwise the builder
        // default stays.
        if (comp.isTranscendent()) {
            builder.transcendent();
        }

        return builder.build();
    }
    
    /**
     * Get class by ID
     */
    public static PlayerClass get(class_2960 id) {
        return CLASSES.get(id);
    }
    
    /**
     * Get all loaded classes
     */
    public static Collection<PlayerClass> getAll() {
        // Returns the map's live values view, which reflects later clears and rebuilds rather than
        // a snapshot.
        return CLASSES.values();
    }
    
    /**
     * Get classes by tier
     */
    public static List<PlayerClass> getClassesByTier(int tier) {
        // Sorted by branch in ascending order, so tier-2 classes with branches 3, 1 and 2 come
        // back as 1, 2, 3.
        return CLASSES.values().stream()
                .filter(clazz -> clazz.getTier() == tier)
                .sorted(Comparator.comparingInt(PlayerClass::getBranch))
                .toList();
    }
    
    /**
     * Get all transcendent classes
     */
    public static List<PlayerClass> getTranscendentClasses() {
        return CLASSES.values().stream()
                .filter(PlayerClass::isTranscendent)
                .toList();
    }
    
    /**
     * Get available evolutions for a class (any higher tier, excluding the current class and transcendent ones)
     */
    public static List<PlayerClass> getAvailableEvolutions(PlayerClass currentClass) {
        // Only tier and the transcendent flag are checked here, not requirements. From a tier-1
        // class this returns every non-transcendent class of tier 2 or above.
        return CLASSES.values().stream()
                .filter(clazz -> !clazz.getId().equals(currentClass.getId()))
                .filter(clazz -> clazz.getTier() > currentClass.getTier())
                .filter(clazz -> !clazz.isTranscendent())
                .toList();
    }
    
    /**
     * Get available transcendence options
     */
    public static List<PlayerClass> getAvailableTranscendence(PlayerClass currentClass, int classLevel) {
        // canTranscendFrom decides eligibility from the current class and level, and the class
        // must also be transcendent and of a higher tier.
        return CLASSES.values().stream()
                .filter(clazz -> clazz.canTranscendFrom(currentClass, classLevel))
                .filter(clazz -> clazz.getTier() > currentClass.getTier())
                .filter(PlayerClass::isTranscendent)
                .toList();
    }
    
    /**
     * Get default class (novice)
     */
    public static PlayerClass getDefault() {
        // If the novice id is missing, the first class in HashMap iteration order is returned, so
        // null comes back only when the map is empty.
        PlayerClass novice = CLASSES.get(LeklaiPlayerClasses.NOVICE);
        if (novice == null && !CLASSES.isEmpty()) {
            return CLASSES.values().iterator().next();
        }
        return novice;
    }
    
    /**
     * Check if registry is loaded
     */
    public static boolean isLoaded() {
        return !CLASSES.isEmpty();
    }
    
    /**
     * Clear registry (for reload)
     */
    public static void clear() {
        // Only empties the map. Nothing is reloaded until a rebuild method is called.
        CLASSES.clear();
    }
}
