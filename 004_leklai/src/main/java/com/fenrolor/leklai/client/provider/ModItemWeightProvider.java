/*
 * Generates data entries that give each listed item a fixed weight, read from a hard-coded table
 * of float values and item constants. The framework calls configure with an Entries collector, and
 * configure hands it to generateRealisticWeights. That method calls addWeight once per row, and
 * addWeight turns each item into a key via ItemWeighData.key and adds a new ItemWeighData holding
 * the weight. Nothing is stored on the instance, so the output depends only on the table and on
 * the id each item resolves to.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.component.item.ItemWeighData;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

/**
 * Subclass of Fabric's dynamic registry provider whose output is whatever entries configure adds,
 * one per item and weight pair.
 */
public class ModItemWeightProvider extends FabricDynamicRegistryProvider {

    /**
     * Passes both arguments straight to the superclass, which holds the output target and the
     * future of registry lookups; this class keeps no field for either.
     */
    public ModItemWeightProvider(FabricDataOutput dataOutput, CompletableFuture<class_7225.class_7874> registriesFuture) {
        super(dataOutput, registriesFuture);
    }

    /**
     * Entry point the superclass invokes with a collector; every entry comes from the fixed table
     * below, so each run adds the same weights in the same order.
     */
    @Override
    protected void configure(class_7225.@NonNull class_7874 registries, Entries entries) {
        generateRealisticWeights(entries);
    }

    /**
     * Returns a constant label string for this provider; it does not vary with the registries or
     * the entries.
     */
    @Override
    public @NotNull String method_10321() {
        return "leklai Item Weight Data";
    }

    // Registers one weight entry per item, keyed by the item's registry id
    private void addWeight(Entries entries, float weight, class_1792... items) {
        // Varargs lets one call share a weight across several items; an empty item list adds
        // nothing, and each item gets its own ItemWeighData instance. Example: addWeight(entries,
        // 2.0f, a, b) adds two entries, each with weight 2.0 under its own id-derived key.
        for (class_1792 item : items) {
            // The key is built from the item's id alone, so listing the same item in two rows
            // would add two entries under one key; keep each item to a single row.
            entries.add(ItemWeighData.key(class_7923.field_41178.method_10221(item)), new ItemWeighData(weight));
        }
    }

    /**
     * Every call here passes exactly one item, so the table reads as one item per line: 133 rows,
     * each adding one entry. Weights are float literals, so fractions such as 0.1f are stored as
     * the nearest binary float rather than exactly one tenth.
     */
    private void generateRealisticWeights(Entries entries) {
        // Rows are grouped only by position; nothing in the code ties neighbouring rows together,
        // so moving a row changes only the order of add calls, not any weight.
        addWeight(entries, 45.0f, class_1802.field_22028);
        addWeight(entries, 35.0f, class_1802.field_22029);
        addWeight(entries, 25.0f, class_1802.field_22027);
        addWeight(entries, 20.0f, class_1802.field_22030);
        addWeight(entries, 30.0f, class_1802.field_8058);
        addWeight(entries, 24.0f, class_1802.field_8348);
        addWeight(entries, 16.0f, class_1802.field_8805);
        addWeight(entries, 10.0f, class_1802.field_8285);
        addWeight(entries, 18.0f, class_1802.field_8523);
        addWeight(entries, 12.0f, class_1802.field_8396);
        addWeight(entries, 8.0f, class_1802.field_8743);
        addWeight(entries, 6.0f, class_1802.field_8660);
        addWeight(entries, 38.0f, class_1802.field_8678);
        addWeight(entries, 28.0f, class_1802.field_8416);
        addWeight(entries, 18.0f, class_1802.field_8862);
        addWeight(entries, 11.0f, class_1802.field_8753);
        addWeight(entries, 14.0f, class_1802.field_8873);
        addWeight(entries, 10.0f, class_1802.field_8218);
        addWeight(entries, 5.0f, class_1802.field_8283);
        addWeight(entries, 3.0f, class_1802.field_8313);
        addWeight(entries, 3.0f, class_1802.field_8577);
        addWeight(entries, 2.5f, class_1802.field_8570);
        addWeight(entries, 1.5f, class_1802.field_8267);
        addWeight(entries, 1.0f, class_1802.field_8370);
        addWeight(entries, 30.0f, class_1802.field_22022);
        addWeight(entries, 18.0f, class_1802.field_8802);
        addWeight(entries, 10.0f, class_1802.field_8371);
        addWeight(entries, 8.0f, class_1802.field_8845);
        addWeight(entries, 5.0f, class_1802.field_8528);
        addWeight(entries, 2.0f, class_1802.field_8091);
        addWeight(entries, 25.0f, class_1802.field_22024);
        addWeight(entries, 15.0f, class_1802.field_8377);
        addWeight(entries, 8.0f, class_1802.field_8403);
        addWeight(entries, 6.0f, class_1802.field_8335);
        addWeight(entries, 4.0f, class_1802.field_8387);
        addWeight(entries, 1.5f, class_1802.field_8647);
        addWeight(entries, 28.0f, class_1802.field_22025);
        addWeight(entries, 16.0f, class_1802.field_8556);
        addWeight(entries, 9.0f, class_1802.field_8475);
        addWeight(entries, 7.0f, class_1802.field_8825);
        addWeight(entries, 5.0f, class_1802.field_8062);
        addWeight(entries, 2.0f, class_1802.field_8406);
        addWeight(entries, 20.0f, class_1802.field_22023);
        addWeight(entries, 12.0f, class_1802.field_8250);
        addWeight(entries, 6.0f, class_1802.field_8699);
        addWeight(entries, 5.0f, class_1802.field_8322);
        addWeight(entries, 3.0f, class_1802.field_8776);
        addWeight(entries, 1.0f, class_1802.field_8876);
        addWeight(entries, 15.0f, class_1802.field_22026);
        addWeight(entries, 8.0f, class_1802.field_8527);
        addWeight(entries, 4.0f, class_1802.field_8609);
        addWeight(entries, 3.0f, class_1802.field_8303);
        addWeight(entries, 2.0f, class_1802.field_8431);
        addWeight(entries, 0.5f, class_1802.field_8167);
        addWeight(entries, 15.0f, class_1802.field_8399);
        addWeight(entries, 4.0f, class_1802.field_8102);
        addWeight(entries, 12.0f, class_1802.field_8547);
        // This 75.0 and the 70.0 a few rows below are the largest values in the table; addWeight
        // puts no upper bound on a weight.
        addWeight(entries, 75.0f, class_1802.field_49814);
        addWeight(entries, 6.0f, class_1802.field_8255);
        addWeight(entries, 50.0f, class_1802.field_8782);
        addWeight(entries, 50.0f, class_1802.field_8750);
        addWeight(entries, 50.0f, class_1802.field_8427);
        addWeight(entries, 5.0f, class_1802.field_8288);
        addWeight(entries, 70.0f, class_1802.field_49813);
        addWeight(entries, 15.0f, class_1802.field_8773);
        addWeight(entries, 20.0f, class_1802.field_8494);
        addWeight(entries, 12.0f, class_1802.field_8603);
        addWeight(entries, 10.0f, class_1802.field_27071);
        addWeight(entries, 30.0f, class_1802.field_22018);
        // From here on, most weights fall below 5 and carry one decimal place; this row becomes
        // ItemWeighData(1.7f) keyed by this item's id.
        addWeight(entries, 1.7f, class_1802.field_8620);
        addWeight(entries, 2.2f, class_1802.field_8695);
        addWeight(entries, 1.3f, class_1802.field_8477);
        addWeight(entries, 1.1f, class_1802.field_27022);
        addWeight(entries, 3.3f, class_1802.field_22020);
        addWeight(entries, 0.2f, class_1802.field_8675);
        addWeight(entries, 0.2f, class_1802.field_8397);
        addWeight(entries, 1.7f, class_1802.field_33400);
        addWeight(entries, 2.2f, class_1802.field_33402);
        addWeight(entries, 1.1f, class_1802.field_33401);
        addWeight(entries, 4.0f, class_1802.field_22019);
        addWeight(entries, 0.8f, class_1802.field_22021);
        addWeight(entries, 2.0f, class_1802.field_8599);
        addWeight(entries, 2.0f, class_1802.field_29020);
        addWeight(entries, 2.5f, class_1802.field_8775);
        addWeight(entries, 2.5f, class_1802.field_29019);
        addWeight(entries, 2.8f, class_1802.field_23140);
        addWeight(entries, 2.0f, class_1802.field_27018);
        addWeight(entries, 2.0f, class_1802.field_29211);
        addWeight(entries, 1.8f, class_1802.field_8787);
        addWeight(entries, 1.8f, class_1802.field_29022);
        // The smallest values, 0.1f here and again a few rows below, are still positive. addWeight
        // does not check the sign or range of a weight, so a zero or negative literal would be
        // added exactly as written.
        addWeight(entries, 0.1f, class_1802.field_8713);
        addWeight(entries, 0.9f, class_1802.field_8797);
        addWeight(entries, 0.5f, class_1802.field_8476);
        addWeight(entries, 0.5f, class_1802.field_29212);
        addWeight(entries, 0.1f, class_1802.field_8665);
        addWeight(entries, 0.8f, class_1802.field_8687);
        addWeight(entries, 7.2f, class_1802.field_8733);
        addWeight(entries, 1.2f, class_1802.field_8837);
        addWeight(entries, 1.2f, class_1802.field_29216);
        addWeight(entries, 0.3f, class_1802.field_8759);
        addWeight(entries, 2.7f, class_1802.field_8055);
        addWeight(entries, 0.8f, class_1802.field_8809);
        addWeight(entries, 0.8f, class_1802.field_29021);
        addWeight(entries, 0.2f, class_1802.field_8725);
        addWeight(entries, 1.8f, class_1802.field_8793);
        addWeight(entries, 0.7f, class_1802.field_8604);
        addWeight(entries, 0.7f, class_1802.field_29023);
        addWeight(entries, 0.4f, class_1802.field_8155);
        addWeight(entries, 3.6f, class_1802.field_20402);
        addWeight(entries, 1.0f, class_1802.field_8702);
        addWeight(entries, 0.8f, class_1802.field_8621);
        addWeight(entries, 7.2f, class_1802.field_20390);
        addWeight(entries, 1.2f, class_1802.field_8729);
        // At 10.8f, this is the largest fractional weight in the table; like every other value, it
        // is passed into the record unchanged.
        addWeight(entries, 10.8f, class_1802.field_20398);
        addWeight(entries, 2.5f, class_1802.field_8280);
        addWeight(entries, 1.8f, class_1802.field_8260);
        addWeight(entries, 2.5f, class_1802.field_8894);
        // This row and the fifteen after it all use 1.8f, yet each is a separate call that adds
        // its own entry under its own item's key.
        addWeight(entries, 1.8f, class_1802.field_8177);
        addWeight(entries, 1.8f, class_1802.field_8139);
        addWeight(entries, 1.8f, class_1802.field_8318);
        addWeight(entries, 1.8f, class_1802.field_8640);
        addWeight(entries, 1.8f, class_1802.field_8889);
        addWeight(entries, 1.8f, class_1802.field_8649);
        addWeight(entries, 1.8f, class_1802.field_8277);
        addWeight(entries, 1.8f, class_1802.field_8885);
        addWeight(entries, 1.8f, class_1802.field_8172);
        addWeight(entries, 1.8f, class_1802.field_8257);
        addWeight(entries, 1.8f, class_1802.field_8562);
        addWeight(entries, 1.8f, class_1802.field_8484);
        addWeight(entries, 1.8f, class_1802.field_8394);
        addWeight(entries, 1.8f, class_1802.field_8244);
        addWeight(entries, 1.8f, class_1802.field_8870);
        // Last row of the table; once this call returns, generateRealisticWeights and then
        // configure return with no further entries added.
        addWeight(entries, 1.8f, class_1802.field_8096);
    }
}
