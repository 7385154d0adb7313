package com.fenrolor.leklai.feature.playerclass.stat;

import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleSupplier;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * One base stat (STR, AGI, VIT, INT, DEX, LUK) of a living entity.
 * <p>
 * Its effective value is the points the player put in ({@link #getCurrentValue()}), plus the bonus of the
 * player's class ({@link #getClassBonus()}), plus temporary modifiers keyed by their source (equipment,
 * effects ...). Subclasses turn the effective value into attribute modifiers through
 * {@link #applyPrimaryEffect} / {@link #applySecondaryEffect}; a stat without its own class (agility, luck)
 * has no attribute effect: the code that uses it reads {@link #getEffective()} directly.
 */
public class Stat {
    private static final String TAG_VALUE = "Value";
    private static final String TAG_CLASS_BONUS = "ClassBonus";
    private static final String TAG_TEMPORARY = "TemporaryModifiers";
    private static final Codec<Map<String, Integer>> TEMPORARY_CODEC = Codec.unboundedMap(Codec.STRING, Codec.INT);

    private int currentValue;
    private int classBonus;
    /**
     * LinkedHashMap keeps sources in insertion order, and that order carries through save and
     * load.
     */
    private final Map<String, Integer> temporaryModifiers = new LinkedHashMap<>();

    public Stat(int baseValue) {
        this.currentValue = baseValue;
    }

    // ===== Values =====

    /** Points the player put in this stat. */
    public int getCurrentValue() {
        return currentValue;
    }

    public int getClassBonus() {
        return classBonus;
    }

    public void setClassBonus(int classBonus) {
        this.classBonus = classBonus;
    }

    /** Player points + class bonus + temporary modifiers. */
    public int getEffective() {
        // Nothing clamps this sum, so negative temporary modifiers can take it below 0.
        return currentValue + classBonus + totalTemporaryModifiers();
    }

    /** Effective value once {@code additionalPoints} more points are put in. */
    public int futureTotal(int additionalPoints) {
        // This includes the temporary modifiers, since it builds on getEffective.
        return getEffective() + additionalPoints;
    }

    public void increase(int amount) {
        this.currentValue += amount;
    }

    /**
     * Stat points the next point of this stat costs: 1, plus 1 for every 10 points already in it.
     */
    public int costPerPoint() {
        return costAt(currentValue);
    }

    /** Stat points spent to raise this stat from 0 to its current value. */
    public int getTotalPointsUsed() {
        int total = 0;
        // The loop runs once per point. A value of 0 or below spends nothing.
        for (int value = 0; value < currentValue; value++) {
            total += costAt(value);
        }
        return total;
    }

    private static int costAt(int value) {
        // Values 0–9 cost 1, 10–19 cost 2, and so on. Raising a stat from 0 to 15 costs 10×1 + 5×2
        // = 20.
        return 1 + value / 10;
    }

    /**
     * Puts the stat back to 0 and refreshes its effects on the player.
     *
     * @return the stat points spent on it when {@code shouldReturnPoints}, else 0
     */
    public int reset(Player player, boolean shouldReturnPoints) {
        // The refund must be computed before currentValue is zeroed. Class bonus and temporary
        // modifiers survive the reset, so the effective value afterwards is their sum.
        int returned = shouldReturnPoints ? getTotalPointsUsed() : 0;
        this.currentValue = 0;
        // With a null player only the stored value is reset; attribute modifiers already on the
        // entity stay as they are.
        if (player != null) {
            applyPrimaryEffect(player);
            applySecondaryEffect(player);
        }
        return returned;
    }

    // ===== Temporary modifiers =====

    public Map<String, Integer> getTemporaryModifiers() {
        return Collections.unmodifiableMap(temporaryModifiers);
    }

    public boolean isNotEmptyTemporaryModifier() {
        return !temporaryModifiers.isEmpty();
    }

    public int totalTemporaryModifiers() {
        int total = 0;
        for (int value : temporaryModifiers.values()) {
            total += value;
        }
        return total;
    }

    /**
     * Removes the temporary modifier of a source.
     *
     * @return whether the stat had one
     */
    public boolean removeTemporaryModifier(String source) {
        return temporaryModifiers.remove(source) != null;
    }

    // ===== Effects =====

    public void applyPrimaryEffect(LivingEntity entity) {
    }

    public void applySecondaryEffect(LivingEntity entity) {
    }

    /** One-line summary of what the stat does, shown beside its name. */
    public String getShortDescription() {
        return "";
    }

    /** Tooltip lines describing the effects now and after {@code additionalPoints} more points. */
    public List<Component> getEffectDescription(int additionalPoints) {
        return List.of();
    }

    /**
     * Replaces the modifier {@code modifierId} on the entity's attribute with one adding the supplied value.
     * Does nothing when the entity doesn't have the attribute.
     */
    protected void applyEffect(LivingEntity entity, Holder<Attribute> attribute, Identifier modifierId, DoubleSupplier value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;

        // Removing by id first makes re-applying replace the old modifier instead of adding a
        // second one with the same id. A zero amount leaves no modifier at all.
        instance.removeModifier(modifierId);
        double amount = value.getAsDouble();
        if (amount != 0.0) {
            instance.addPermanentModifier(new AttributeModifier(modifierId, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    // ===== Persistence =====

    public void writeData(ValueOutput output, LivingEntity livingEntity) {
        output.putInt(TAG_VALUE, currentValue);
        output.putInt(TAG_CLASS_BONUS, classBonus);
        output.store(TAG_TEMPORARY, TEMPORARY_CODEC, new LinkedHashMap<>(temporaryModifiers));
    }

    public void readData(ValueInput input, LivingEntity livingEntity) {
        // Missing keys read as 0. The class bonus is restored from the save rather than
        // recomputed.
        this.currentValue = input.getIntOr(TAG_VALUE, 0);
        this.classBonus = input.getIntOr(TAG_CLASS_BONUS, 0);
        // Clearing first drops sources from before the load. A missing tag leaves no temporary
        // modifiers.
        this.temporaryModifiers.clear();
        input.read(TAG_TEMPORARY, TEMPORARY_CODEC).ifPresent(this.temporaryModifiers::putAll);
    }
}
