/*
 * Builds mob element data for the data generator. configure passes the Entries sink to
 * generateMobElementData, which calls createMobElement once per listed class_1299 value. Each call
 * wraps an element string and a level in a MobElementData and adds it under a key derived from
 * that value's registry id. The list is fixed in code and does not read the registries argument.
 * The levels shown run from 1 to 4.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.component.item.MobElementData;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.class_1299;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class ModMobElementProvider extends FabricDynamicRegistryProvider {

    /**
     * The registries future is only forwarded to the Fabric base class, which waits on it before
     * calling configure with the resolved lookup.
     */
    public ModMobElementProvider(FabricDataOutput dataOutput, CompletableFuture<class_7225.class_7874> registriesFuture) {
        super(dataOutput, registriesFuture);
    }

    /**
     * The Fabric data generator calls this. The registries lookup is ignored because every entry
     * is built from static class_1299 fields rather than looked up.
     */
    @Override
    protected void configure(class_7225.@NonNull class_7874 registries, Entries entries) {
        generateMobElementData(entries);
    }

    /**
     * The grouping by element string is only for reading; call order does not change any key.
     * Nothing in this file checks the strings against a fixed set, so a misspelt element is added
     * as a new string. Example: the field_6119 line adds MobElementData("undead", 4) under that
     * type's key.
     */
    private void generateMobElementData(Entries entries) {
        // Undead
        createMobElement(entries, class_1299.field_6051, "undead", 1);
        createMobElement(entries, class_1299.field_6054, "undead", 1);
        createMobElement(entries, class_1299.field_6071, "undead", 2);
        createMobElement(entries, class_1299.field_6137, "undead", 1);
        createMobElement(entries, class_1299.field_6098, "undead", 2);
        createMobElement(entries, class_1299.field_6076, "undead", 3);
        createMobElement(entries, class_1299.field_6075, "undead", 2);
        createMobElement(entries, class_1299.field_6048, "undead", 2);
        createMobElement(entries, class_1299.field_6078, "undead", 2);
        createMobElement(entries, class_1299.field_6119, "undead", 4);
        createMobElement(entries, class_1299.field_23696, "undead", 2);
        createMobElement(entries, class_1299.field_49148, "undead", 2);

        // Fire
        createMobElement(entries, class_1299.field_6099, "fire", 3);
        createMobElement(entries, class_1299.field_6102, "fire", 2);
        createMobElement(entries, class_1299.field_23214, "fire", 1);

        // Water
        createMobElement(entries, class_1299.field_6118, "water", 2);
        createMobElement(entries, class_1299.field_6086, "water", 3);
        createMobElement(entries, class_1299.field_6123, "water", 1);
        createMobElement(entries, class_1299.field_6087, "water", 1);
        createMobElement(entries, class_1299.field_6114, "water", 1);
        createMobElement(entries, class_1299.field_28402, "water", 1);
        createMobElement(entries, class_1299.field_6070, "water", 1);
        createMobElement(entries, class_1299.field_6073, "water", 1);
        createMobElement(entries, class_1299.field_6111, "water", 1);
        createMobElement(entries, class_1299.field_28315, "water", 1);
        createMobElement(entries, class_1299.field_6113, "water", 1);

        // Earth
        createMobElement(entries, class_1299.field_6147, "earth", 3);
        createMobElement(entries, class_1299.field_6134, "earth", 3);
        createMobElement(entries, class_1299.field_6125, "earth", 1);
        createMobElement(entries, class_1299.field_6128, "earth", 2);
        createMobElement(entries, class_1299.field_47754, "earth", 1);

        // Wind
        createMobElement(entries, class_1299.field_47244, "wind", 3);
        createMobElement(entries, class_1299.field_6104, "wind", 1);
        createMobElement(entries, class_1299.field_6108, "wind", 1);

        // Poison
        createMobElement(entries, class_1299.field_6079, "poison", 1);
        createMobElement(entries, class_1299.field_6084, "poison", 2);
        createMobElement(entries, class_1299.field_6145, "poison", 2);
        createMobElement(entries, class_1299.field_6062, "poison", 2);
        createMobElement(entries, class_1299.field_20346, "poison", 1);

        // Holy
        createMobElement(entries, class_1299.field_38384, "holy", 1);
        createMobElement(entries, class_1299.field_6047, "holy", 1);

        // Shadow
        createMobElement(entries, class_1299.field_6091, "shadow", 3);
        createMobElement(entries, class_1299.field_6109, "shadow", 2);
        createMobElement(entries, class_1299.field_6116, "shadow", 4);
        createMobElement(entries, class_1299.field_38095, "shadow", 4);
        createMobElement(entries, class_1299.field_6090, "shadow", 2);
        createMobElement(entries, class_1299.field_6065, "shadow", 2);

        // Ghost
        createMobElement(entries, class_1299.field_6107, "ghost", 3);
        createMobElement(entries, class_1299.field_6059, "ghost", 2);

        // Neutral
        createMobElement(entries, class_1299.field_6046, "neutral", 1);
        createMobElement(entries, class_1299.field_6069, "neutral", 1);
        createMobElement(entries, class_1299.field_6105, "neutral", 1);
        createMobElement(entries, class_1299.field_6117, "neutral", 2);
        createMobElement(entries, class_1299.field_22281, "neutral", 1);
        createMobElement(entries, class_1299.field_25751, "neutral", 2);
        createMobElement(entries, class_1299.field_21973, "neutral", 2);
        createMobElement(entries, class_1299.field_6050, "undead", 1);
    }

    /**
     * Turns one mob type into one registry entry. The key is MobElementData.key applied to the id
     * that class_7923.field_41177.method_10221 returns for entityType, so two calls for the same
     * type target the same key. The level is stored as given, with no range check here.
     */
    private void createMobElement(Entries entries, class_1299<?> entityType, String element, int level) {
        MobElementData component = new MobElementData(element, level);
        entries.add(MobElementData.key(class_7923.field_41177.method_10221(entityType)), component);
    }

    /**
     * Fixed label for this provider; it does not depend on the generated entries.
     */
    @Override
    public @NotNull String method_10321() {
        return "leklai Mob Element Data";
    }
}
