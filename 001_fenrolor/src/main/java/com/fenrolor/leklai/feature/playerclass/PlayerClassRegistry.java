/*
 * Keeps every player class in one static map keyed by identifier, which all the lookups here read.
 * A rebuild clears the map, builds a class from each data entry, then makes a second pass that
 * links requirement classes. Until a rebuild has finished, the lookups can see an empty or partly
 * linked set. The queries filter the map's values by tier and transcendence.
 */
package com.fenrolor.leklai.feature.playerclass;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.living.PlayerClassData;
import com.fenrolor.leklai.common.init.core.ModRegistryKeys;
import com.fenrolor.leklai.common.init.impl.LeklaiIds;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;

/**
 * Registry for all player classes
 */
public class PlayerClassRegistry {
    /**
     * Shared by all callers and replaced wholesale on each rebuild; nothing here synchronizes
     * access to it.
     */
    private static final Map<Identifier, PlayerClass> CLASSES = new HashMap<>();
    
    /**
     * Rebuild classes from the given registry
     */
    public static void rebuildFromRegistry(Registry<PlayerClassData> registry) {
        CLASSES.clear();
        
        // On an empty registry the map stays empty, so isLoaded returns false and getDefault
        // returns null.
        if (registry.size() == 0) {
            Leklai.LOGGER.warn("No player classes loaded from registry!");
            return;
        }
        
        // First pass: create all classes
        registry.forEach(comp -> {
            // Entries without a key are skipped, so the second pass finds a built class for every
            // key it handles.
            Identifier id = registry.getKey(comp);
            if (id != null) {
                PlayerClass clazz = buildFromComponent(id, comp);
                CLASSES.put(id, clazz);
            }
        });
        
        // Second pass: resolve requirements
        registry.forEach(comp -> {
            // Requirements are linked in a separate pass because an entry can name a class that
            // iteration reaches later.
            Identifier id = registry.getKey(comp);
            if (id == null) return;
            
            PlayerClass clazz = CLASSES.get(id);
            
            for (PlayerClassData.ClassRequirement req : comp.requirements()) {
                // A requirement naming a class missing from the registry is logged and dropped, so
                // the class simply has one fewer prerequisite.
                PlayerClass previousClass = CLASSES.get(req.classId());
                if (previousClass != null) {
                    clazz.addRequirement(previousClass, req.minLevel(), req.maxLevel(), req.requireMaxLevel());
                } else {
                    Leklai.LOGGER.warn("Unknown requirement class: {} for {}", req.classId(), id);
                }
            }
        });
        
        Leklai.LOGGER.info("Rebuilt {} player classes from registry", CLASSES.size());
    }
    
    /**
     * Rebuild from registry access
     */
    public static void rebuildFromAccess(net.minecraft.core.RegistryAccess access) {
        // Throws if the player class registry is absent from the access instead of rebuilding to
        // an empty set.
        Registry<PlayerClassData> registry = access.lookupOrThrow(com.fenrolor.leklai.common.init.core.ModRegistryKeys.PLAYER_CLASSES);
        rebuildFromRegistry(registry);
    }
    
    /**
     * Build PlayerClass from component data
     */
    private static PlayerClass buildFromComponent(Identifier id, PlayerClassData comp) {
        PlayerClass.Builder builder = PlayerClass.create(
            id,
            comp.tier(),
            comp.branch(),
            comp.color(),
            comp.primaryResource()
        )
            .maxLevel(comp.maxLevel())
            .jobHealthModify(comp.jobHealthModify())
            .expTables(comp.baseExpTable(), comp.jobExpTable())
            .growthFactors(comp.growthFactors())
            .attributes(comp.attributeModifiers())
            .jobBonuses(comp.jobBonuses())
            .canAutoBlock(comp.canAutoBlock())
            .superArmorReduction(comp.superArmorReduction())
            .allowedWeaponTags(comp.allowedWeaponTags());
        
        // Transcendence is a flag set on the builder only when the data asks for it.
        if (comp.isTranscendent()) {
            builder.transcendent();
        }
        
        return builder.build();
    }
    
    public static PlayerClass get(Identifier id) {
        return CLASSES.get(id);
    }
    
    public static Collection<PlayerClass> getAll() {
        // This is a live view of the map, so a later rebuild or clear changes what the caller
        // sees.
        return CLASSES.values();
    }
    
    /**
     * Get classes by tier
     */
    public static List<PlayerClass> getClassesByTier(int tier) {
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
     * Get available evolutions from current class
     */
    public static List<PlayerClass> getAvailableEvolutions(PlayerClass currentClass) {
        // Offers any non-transcendent class of strictly higher tier, skipping tiers and ignoring
        // requirements.
        return CLASSES.values().stream()
            .filter(clazz -> !clazz.getId().equals(currentClass.getId()))
            .filter(clazz -> clazz.getTier() > currentClass.getTier())
            .filter(clazz -> !clazz.isTranscendent())
            .toList();
    }
    
    /**
     * Get available transcendence from current class
     */
    public static List<PlayerClass> getAvailableTranscendence(PlayerClass currentClass, int classLevel) {
        // A class qualifies only if it accepts the current class at this level and is both
        // transcendent and of higher tier.
        return CLASSES.values().stream()
            .filter(clazz -> clazz.canTranscendFrom(currentClass, classLevel))
            .filter(clazz -> clazz.getTier() > currentClass.getTier())
            .filter(PlayerClass::isTranscendent)
            .toList();
    }
    
    public static PlayerClass getDefault() {
        PlayerClass novice = CLASSES.get(LeklaiIds.PlayerClass.Classes.NOVICE);
        if (novice == null && !CLASSES.isEmpty()) {
            // Without a novice entry the fallback is whichever class the hash map iterates first,
            // which is not a stable choice.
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
