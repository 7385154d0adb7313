/*
 * Turns the entries of the player class registry into PlayerClass objects keyed by Identifier,
 * then answers lookups and filtered queries over that one static map. A rebuild clears the map,
 * builds every class in a first pass, then links requirements in a second pass, so a requirement
 * can name any class whatever the registry's iteration order. Every query reads the same map, so
 * results are empty or null before a rebuild, after clear, or when the registry had no entries.
 */
package com.fenrolor.leklai.system.classes;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.living.JobBonusesData;
import com.fenrolor.leklai.common.component.living.PlayerClassData;
import com.fenrolor.leklai.common.init.LeklaiPlayerClasses;
import com.fenrolor.leklai.common.init.ModRegistryKeys;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;

/**
 * Holds the player classes built from the player class registry.
 */
public class PlayerClassRegistry {
    /**
     * Shared static state for every method below; a HashMap has no defined iteration order, which
     * affects getAll ordering and the getDefault fallback.
     */
    private static final Map<Identifier, PlayerClass> CLASSES = new HashMap<>();

    /**
     * Rebuild player classes from Registry
     */
    public static void rebuildFromRegistry(Registry<PlayerClassData> registry) {
        // Clearing first makes a rebuild a full replacement rather than a merge; on an empty
        // registry the map stays empty, so isLoaded returns false.
        CLASSES.clear();

        if (registry.size() == 0) {
            Leklai.LOGGER.warn("No player classes loaded from registry!");
            return;
        }

        // First pass: Build all classes without requirements
        registry.forEach(comp -> {
            // Entries whose key lookup returns null are left out here and skipped again in the
            // second pass, so the two passes cover the same ids.
            Identifier id = registry.getKey(comp);
            if (id != null) {
                PlayerClass clazz = buildFromComponent(id, comp);
                CLASSES.put(id, clazz);
            }
        });

        // Second pass: Resolve requirement references
        registry.forEach(comp -> {
            Identifier id = registry.getKey(comp);
            if(id == null) return;
            // Non-null here because the first pass stored every entry that has a key.
            PlayerClass clazz = CLASSES.get(id);
            for (PlayerClassData.ClassRequirement req : comp.requirements()) {
                // A requirement naming an id absent from the map is logged and dropped; the
                // rebuild carries on.
                PlayerClass previousClass = CLASSES.get(req.classId());
                if (previousClass != null) {
                    clazz.addRequirement(previousClass, req.level());
                } else {
                    Leklai.LOGGER.warn("Unknown requirement class: {} for {}", req.classId(), id);
                }
            }
        });

        // Counts distinct ids in the map after both passes, not registry entries.
        Leklai.LOGGER.info("Rebuilt {} player classes from registry", CLASSES.size());
    }

    /**
     * Rebuild player classes from RegistryAccess
     */
    public static void rebuildFromAccess(RegistryAccess access) {
        // lookupOrThrow throws when the access holds no registry under this key, so nothing is
        // cleared in that case.
        Registry<PlayerClassData> registry = access.lookupOrThrow(ModRegistryKeys.PLAYER_CLASSES);
        rebuildFromRegistry(registry);
    }

    /**
     * Build PlayerClass from PlayerClassData component
     */
    private static PlayerClass buildFromComponent(Identifier id, PlayerClassData comp) {
        // Copies each data field into the builder; an empty optional jobBonuses becomes null, and
        // the transcendent flag is set only when the data says true.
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
                .jobBonuses((JobBonusesData) comp.jobBonuses().orElse(null)) // Handle optional jobBonuses
                .canAutoBlock(comp.canAutoBlock())
                .superArmorReduction(comp.superArmorReduction())
                .allowedWeaponTags(comp.allowedWeaponTags());

        if (comp.isTranscendent()) {
            builder.transcendent();
        }

        return builder.build();
    }

    /**
     * Get a class by ID
     */
    public static PlayerClass get(Identifier id) {
        return CLASSES.get(id);
    }

    /**
     * Get all registered classes
     */
    public static Collection<PlayerClass> getAll() {
        // Returns the map's live values view, so what a caller sees changes on the next rebuild or
        // clear.
        return CLASSES.values();
    }

    /**
     * Get classes by tier
     */
    public static List<PlayerClass> getClassesByTier(int tier) {
        // Example: tier 2 classes with branches 3, 1 and 2 come back in branch order 1, 2, 3.
        return CLASSES.values().stream()
                .filter(clazz -> clazz.getTier() == tier)
                .sorted(Comparator.comparingInt(PlayerClass::getBranch))
                .toList();
    }

    /**
     * Get transcendent classes
     */
    public static List<PlayerClass> getTranscendentClasses() {
        return CLASSES.values().stream()
                .filter(PlayerClass::isTranscendent)
                .toList();
    }

    /**
     * Get available evolutions from a class
     */
    public static List<PlayerClass> getAvailableEvolutions(PlayerClass currentClass) {
        // Filters only on identity, tier and the transcendent flag: from a tier 1 class this
        // returns every non-transcendent class of tier 2 or higher, without checking that class's
        // requirements.
        return CLASSES.values().stream()
                .filter(clazz -> !clazz.getId().equals(currentClass.getId()))
                .filter(clazz -> clazz.getTier() > currentClass.getTier())
                .filter(clazz -> !clazz.isTranscendent())
                .toList();
    }

    /**
     * Get available transcendence paths
     */
    public static List<PlayerClass> getAvailableTranscendence(PlayerClass currentClass, int classLevel) {
        // Eligibility is left to each candidate's canTranscendFrom with the given level; the
        // candidate must also sit in a strictly higher tier and be transcendent.
        return CLASSES.values().stream()
                .filter(clazz -> clazz.canTranscendFrom(currentClass, classLevel))
                .filter(clazz -> clazz.getTier() > currentClass.getTier())
                .filter(PlayerClass::isTranscendent)
                .toList();
    }

    /**
     * Get default/fallback class (Novice)
     */
    public static PlayerClass getDefault() {
        // When NOVICE is absent, falls back to whichever class the HashMap yields first; returns
        // null only when no classes are loaded.
        PlayerClass novice = CLASSES.get(LeklaiPlayerClasses.NOVICE);
        if (novice == null && !CLASSES.isEmpty()) {
            return CLASSES.values().iterator().next();
        }
        return novice;
    }

    /**
     * Check if classes are loaded
     */
    public static boolean isLoaded() {
        return !CLASSES.isEmpty();
    }

    /**
     * Clear all classes
     */
    public static void clear() {
        CLASSES.clear();
    }
}
