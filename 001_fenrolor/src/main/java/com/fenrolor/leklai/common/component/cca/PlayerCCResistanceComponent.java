/*
 * Tracks crowd-control build-up and status flags for a player on the server, synced to clients,
 * where changes start or stop CC animations. apply() adds the CC type's points, stamps the tick
 * and sets tier bits. Once points reach 2.0, a 200-tick immunity window opens; serverTick clears
 * everything when that window ends or when 200 ticks pass with no new CC. statusMask packs the CC
 * tier in bits 0-1 and the i-frame, super armor and forward guard flags in bits 2-4. I-frames and
 * super armor also block CC, and super armor scales damage by the class's reduction. Each mutator
 * here syncs on its own.
 */
package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.NonNull;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public final class PlayerCCResistanceComponent implements AutoSyncedComponent, ServerTickingComponent {
    private final Player player;
    /**
     * The same 200-tick span serves as the immunity length, the idle timeout for points, and the
     * upper bound for a plausible immunity end tick.
     */
    private final int MAX_IMMUNITY_TIME = 200;
    private float ccPoints;
    private int lastCCTick;
    private int immunityEndTick;
    private byte statusMask;
    private CCType activeCCType;
    private int ccApplyCount;

    public PlayerCCResistanceComponent(Player player) {
        this.player = player;
    }

    /**
     * Safely parse CCType from string name. Returns null if invalid.
     */
    private static CCType parseCCType(String name) {
        for (CCType t : CCType.values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public void readData(ValueInput valueInput) {
        this.ccPoints = valueInput.getFloatOr("CCPoints", 0.0F);
        this.lastCCTick = valueInput.getIntOr("LastCCTick", 0);
        this.immunityEndTick = valueInput.getIntOr("ImmunityEndTick", MAX_IMMUNITY_TIME);
        this.statusMask = valueInput.getByteOr("StatusMask", CCTier.NONE.mask);
        // Safe CCType deserialization - defaults to null if unknown
        String ccTypeName = valueInput.getStringOr("ActiveCCType", "");
        // An empty string stands for no active type; an unrecognised name also becomes null
        // instead of throwing as Enum.valueOf would.
        this.activeCCType = ccTypeName.isEmpty() ? null : parseCCType(ccTypeName);
        this.ccApplyCount = valueInput.getIntOr("CCApplyCount", 0);
    }

    @Override
    public void writeData(ValueOutput valueOutput) {
        valueOutput.putFloat("CCPoints", this.ccPoints);
        valueOutput.putInt("LastCCTick", this.lastCCTick);
        valueOutput.putInt("ImmunityEndTick", this.immunityEndTick);
        valueOutput.putByte("StatusMask", this.statusMask);
        valueOutput.putString("ActiveCCType", this.activeCCType != null ? this.activeCCType.name() : "");
        valueOutput.putInt("CCApplyCount", this.ccApplyCount);
    }

    @Override
    public void applySyncPacket(@NonNull RegistryFriendlyByteBuf buf) {
        // These values are captured before the packet is applied so the new values can be compared
        // with the old ones afterwards.
        CCType previousType = activeCCType;
        int previousApplyCount = ccApplyCount;
        AutoSyncedComponent.super.applySyncPacket(buf);

        // Client-side: handle animation changes based on synced data
        if (player.level().isClientSide() && player instanceof AbstractClientPlayer cp) {
            // Comparing ccApplyCount lets a repeat of the same CC type restart the animation,
            // which a type comparison alone would miss; a type that goes from set to null stops
            // it.
            if (activeCCType != null && (activeCCType != previousType || ccApplyCount != previousApplyCount)) {
                AnimationManager.startCCAnimation(cp, activeCCType.id);
            } else if (activeCCType == null && previousType != null) {
                AnimationManager.stopCCAnimation(cp);
            }
        }
    }

    @Override
    public void serverTick() {
        int tick = player.tickCount;
        // Clean up immunity if expired
        if (isImmune() && (tick >= immunityEndTick || immunityEndTick - tick > MAX_IMMUNITY_TIME)) {
            reset();
            return;
        }
        // Reset CC points after timeout
        if (ccPoints > 0.0f && ((tick - lastCCTick) >= MAX_IMMUNITY_TIME || lastCCTick > tick)) {
            reset();
        }
    }

    /**
     * Apply CC of given type.
     *
     * @return true if CC was successfully applied
     */
    public boolean apply(CCType type) {
        // Checks run in order: immunity, i-frame, super armor, tier, then the points threshold;
        // any one of them rejects the CC with no state change.
        if (isImmune()) return false;
        if (hasIFrame()) return false;  // I-frames block all CC
        if (hasSuperArmor()) return false;  // Super armor blocks all CC

        // Tier hierarchy check: SOFT CC cannot override active HARD CC
        CCTier currentTier = getCurrentTier();
        // Only HARD blocks SOFT; a SOFT state can be raised to HARD, and CC of the same tier
        // stacks.
        if (currentTier == CCTier.HARD && type.tier == CCTier.SOFT) {
            return false;
        }

        final float MAX_CC = 2.0f;  // Max full CC threshold
        if (ccPoints >= MAX_CC) return false;

        // Points are not capped at the threshold: STUN (1.0) plus STIFFNESS (0.7) gives 1.7, so a
        // later KNOCKDOWN is accepted and brings it to 2.7, which opens immunity.
        ccPoints += type.points;
        lastCCTick = player.tickCount;
        // OR-ing HARD (0b11) sets both tier bits, so the tier can rise from SOFT to HARD but never
        // falls back until reset.
        statusMask |= type.tier.mask;
        activeCCType = type;  // Track which CC type was applied
        // reset() leaves this counter alone, and it is only ever compared with != on the client,
        // so its absolute value carries no meaning.
        ccApplyCount++;  // Increment to force sync change detection

        if (ccPoints >= MAX_CC) {
            immunityEndTick = player.tickCount + MAX_IMMUNITY_TIME;
        }
        sync();
        return true;
    }

    public boolean isImmune() {
        // Immunity is read from a non-zero end tick; reset() zeroes it, and serverTick clears it
        // once the end is passed.
        return immunityEndTick > 0;
    }

    public float getCCPoints() {
        return ccPoints;
    }

    public int getImmunityEndTick() {
        return immunityEndTick;
    }

    public int getLastCCTick() {
        return lastCCTick;
    }

    public int getMaxImmunityTime() {
        return MAX_IMMUNITY_TIME;
    }

    public CCType getActiveCCType() {
        return activeCCType;
    }

    /**
     * Get elapsed CC time in ticks since last CC.
     * Returns -1 if no CC is active.
     */
    public int getElapsedCCTick() {
        // Zero serves as the "no CC" marker because reset() sets lastCCTick to 0.
        return lastCCTick > 0 ? player.tickCount - lastCCTick : -1;
    }

    public void reset() {
        this.ccPoints = 0f;
        // HARD's mask 0b11 covers both tier bits, so this clears the tier while leaving the status
        // flags in bits 2-4 intact.
        this.statusMask &= ~CCTier.HARD.mask;  // Clear both CC tier bits
        this.lastCCTick = 0;
        this.immunityEndTick = 0;
        this.activeCCType = null;
        sync();
    }

    public enum CCType {
        KNOCKDOWN(1.0f, CCTier.HARD, Leklai.id("cc/knockdown")),
        BOUND(1.0f, CCTier.HARD, Leklai.id("cc/bound")),
        FLOAT(1.0f, CCTier.HARD, Leklai.id("cc/float")),
        STUN(1.0f, CCTier.SOFT, Leklai.id("cc/stun")),
        STIFFNESS(0.7f, CCTier.SOFT, Leklai.id("cc/stiffness"));

        public final float points;
        public final CCTier tier;
        public final Identifier id;

        CCType(float points, CCTier tier, Identifier id) {
            this.points = points;
            this.tier = tier;
            this.id = id;
        }
    }

    /**
     * CC tier using 2 bits - higher tier = stronger CC
     */
    public enum CCTier {
        NONE((byte) 0b00),  // No CC
        SOFT((byte) 0b01),  // Stiffness/Stun
        HARD((byte) 0b11);  // Knockdown/Bound/Float

        public final byte mask;

        CCTier(byte mask) {
            this.mask = mask;
        }

        public static CCTier fromMask(byte mask) {
            // Only the low two bits matter: 0b11 gives HARD, 0b01 gives SOFT, and 0b10 or 0b00
            // gives NONE.
            byte ccBits = (byte) (mask & 0b011);
            if ((ccBits & HARD.mask) == HARD.mask) return HARD;
            if ((ccBits & SOFT.mask) != 0) return SOFT;
            return NONE;
        }
    }

    /**
     * Player status flags using bits 2+ (supports CC tiers in bits 0-1)
     */
    public enum PlayerStatus {
        IFRAME((byte) 0b00000100),         // 4
        SUPER_ARMOR((byte) 0b00001000),    // 8
        FORWARD_GUARD((byte) 0b00010000);  // 16

        public final byte mask;

        PlayerStatus(byte mask) {
            this.mask = mask;
        }

        // All non-CC status bits combined for convenience (4 + 8 + 16)
        public static final byte ALL_STATUS_MASK = 0b00011100; // 28
    }

    public CCTier getCurrentTier() {
        return CCTier.fromMask(statusMask);
    }

    /**
     * Each flag setter touches only its own bit and syncs straight away, so toggling several flags
     * sends one sync per call.
     */
    public void setIFrame(boolean active) {
        if (active) {
            statusMask |= PlayerStatus.IFRAME.mask;
        } else {
            statusMask &= ~PlayerStatus.IFRAME.mask;
        }
        sync();
    }

    public boolean hasIFrame() {
        return (statusMask & PlayerStatus.IFRAME.mask) != 0;
    }

    public void setSuperArmor(boolean active) {
        if (active) {
            statusMask |= PlayerStatus.SUPER_ARMOR.mask;
        } else {
            statusMask &= ~PlayerStatus.SUPER_ARMOR.mask;
        }
        sync();
    }

    public boolean hasSuperArmor() {
        return (statusMask & PlayerStatus.SUPER_ARMOR.mask) != 0;
    }

    public boolean isForwardGuard() {
        return (statusMask & PlayerStatus.FORWARD_GUARD.mask) != 0;
    }

    public void setForwardGuard(boolean active) {
        if (active) {
            statusMask |= PlayerStatus.FORWARD_GUARD.mask;
        } else {
            statusMask &= ~PlayerStatus.FORWARD_GUARD.mask;
        }
        sync();
    }

    /**
     * Check that no status flag (i-frame, super armor, forward guard) is set.
     */
    public boolean isNormalStatus() {
        // The CC tier bits are masked out, so a player under CC can still report normal status.
        return (statusMask & PlayerStatus.ALL_STATUS_MASK) == 0;
    }

    /**
     * Apply Super Armor damage reduction based on player class.
     *
     * @param damage Original incoming damage
     * @return Reduced damage (or original if no super armor or no reduction)
     */
    public float applySuperArmorReduction(float damage) {
        if (!hasSuperArmor()) return damage;

        var classComp = LeklaiEntityComponents.PLAYER_CLASS.getNullable(player);
        if (classComp == null) return damage;

        PlayerClass currentClass = classComp.getCurrentClass();
        if (currentClass == null) return damage;

        float reduction = currentClass.getSuperArmorReduction();
        if (reduction <= 0) return damage;

        // Example: a reduction of 0.3 turns 10 damage into 10 × 0.7 = 7.
        return damage * (1.0f - reduction);
    }

    public void sync() {
        LeklaiEntityComponents.CC_CONTROLLER.sync(player);
    }
}
