package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.classes.PlayerClass;
import com.fenrolor.leklai.system.classes.PlayerClassManager;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * CC (Crowd Control) system with tier-based resistance
 *
 * Tiers:
 * - SOFT: Stun, Stiffness (can apply if no HARD CC)
 * - HARD: Knockdown, Bound, Float, Grab
 *
 * Status Flags:
 * - IFRAME: Invincibility frames
 * - SUPER_ARMOR: Blocks CC and reduces damage by the class value
 * - FORWARD_GUARD: Can block attacks from the front
 *
 * CC Mechanics:
 * - Each CC adds its points, up to a max of 2.0
 * - On reaching the max: immunity for 200 ticks, then all points are cleared
 * - Points are also cleared 200 ticks after the last CC
 *
 * Uses 5-bit mask: bits 0-1 = CC tier, bit 2 = IFRAME, bit 3 = SUPER_ARMOR, bit 4 = FORWARD_GUARD
 */
public final class PlayerCCResistanceComponent implements AutoSyncedComponent, ServerTickingComponent {
    private final class_1657 player;
    /**
     * One 200-tick span serves two rules: how long immunity lasts after reaching the cap, and how
     * long points survive after the last CC.
     */
    private final int MAX_IMMUNITY_TIME = 4 * 50; // 200 ticks
    private float ccPoints;
    private int lastCCTick;
    private int immunityEndTick;
    /**
     * Only bits 0-4 are used. The tier bits and the flag bits are cleared separately, so reset()
     * keeps IFRAME, SUPER_ARMOR and FORWARD_GUARD.
     */
    private byte statusMask; // Bits 0-1: CC Tier | Bit 2: IFRAME | Bit 3: SUPER_ARMOR | Bit 4: FORWARD_GUARD

    // NBT keys
    private final String CCPOINT = "CCPoints";
    private final String LASTCCTICKS = "LastCCTick";
    private final String IMMUNITYENDTICKS = "ImmunityEndTick";
    private final String STATUSMASK = "StatusMask";

    public PlayerCCResistanceComponent(class_1657 player) {
        this.player = player;
    }

    @Override
    public void readData(class_11368 valueInput) {
        ccPoints = valueInput.method_71423(CCPOINT, 0f);
        lastCCTick = valueInput.method_71424(LASTCCTICKS, 0);
        // A missing immunity key reads as 200, not 0. Since isImmune() accepts any positive end
        // tick, such a player counts as immune until the tick count reaches 200.
        immunityEndTick = valueInput.method_71424(IMMUNITYENDTICKS, MAX_IMMUNITY_TIME);
        statusMask = valueInput.method_71421(STATUSMASK, CCTier.NONE.mask);
    }

    @Override
    public void writeData(class_11372 valueOutput) {
        valueOutput.method_71464(CCPOINT, ccPoints);
        valueOutput.method_71465(LASTCCTICKS, lastCCTick);
        valueOutput.method_71465(IMMUNITYENDTICKS, immunityEndTick);
        valueOutput.method_71462(STATUSMASK, statusMask);
    }

    @Override
    public void serverTick() {
        int tick = player.field_6012;

        // Immunity ends at its end tick. A remaining span over 200 cannot come from apply(), so it
        // is treated as stale, e.g. the tick count is now lower than when the end tick was stored.
        if (isImmune() && (tick >= immunityEndTick || immunityEndTick - tick > MAX_IMMUNITY_TIME)) {
            reset();
            // Returning here skips the auto-block update for this tick only.
            return;
        } else if (ccPoints > 0 && (tick - lastCCTick >= MAX_IMMUNITY_TIME || lastCCTick > tick)) {
            reset();
        }

        // Server-authoritative auto-block: sync state from input packets
        if (player instanceof class_3222 serverPlayer) {
            var inputInput = serverPlayer.method_63562();
            boolean walkingBackward = inputInput.comp_3160();
            boolean wasForwardGuard = isForwardGuard();
            // Guard needs both the reported walking-backward input and a class that allows
            // auto-block. Either one failing drops it.
            boolean canAutoBlock = walkingBackward && canPlayerAutoBlock();

            // Only state changes call startBlocking/stopBlocking, so each is called once per
            // transition and not on every tick.
            if (canAutoBlock && !wasForwardGuard) {
                setForwardGuard(true);
                ((PlayerShieldScoreComponent) LeklaiEntityComponents.PLAYER_SHIELD_SCORE.get(player)).startBlocking();
            } else if (!canAutoBlock && wasForwardGuard) {
                setForwardGuard(false);
                ((PlayerShieldScoreComponent) LeklaiEntityComponents.PLAYER_SHIELD_SCORE.get(player)).stopBlocking();
            }
        }
    }

    /**
     * Returns true only when the CC landed. Immunity, IFRAME and SUPER_ARMOR reject every type
     * before tier or points are looked at.
     */
    public boolean apply(CCType type) {
        // Check invincibility status first
        if (isImmune() || hasIFrame() || hasSuperArmor()) return false;

        CCTier currentTier = getCurrentTier();

        // If we already have HARD CC, don't apply SOFT CC
        if (currentTier == CCTier.HARD && type.tier == CCTier.SOFT) {
            return false;
        }

        float MAX_CC = 2.0f; // Max 2 CC points
        // The cap is checked before adding, so the final hit can overshoot it. For example, 1.4 +
        // 1.0 = 2.4 still lands and starts immunity.
        if (ccPoints >= MAX_CC) {
            return false; // Already at max
        }

        // Add CC points and update tier
        ccPoints += type.points;
        lastCCTick = player.field_6012;
        // Tier bits are only ever OR-ed in, so the tier never drops until reset().
        statusMask |= type.tier.mask;

        // If the max is reached, start immunity timer
        if (ccPoints >= MAX_CC) {
            // Immunity runs from the hit that reached the cap. A hit at tick 1000 gives an end
            // tick of 1200.
            immunityEndTick = player.field_6012 + MAX_IMMUNITY_TIME;
        }

        sync();
        return true;
    }

    public boolean isImmune() {
        // Any positive end tick means immune. reset() writes 0 to end it.
        return immunityEndTick > 0;
    }

    public float getCCPoints() {
        return ccPoints;
    }

    public void reset() {
        ccPoints = 0;
        // HARD's mask is 0b11, covering both tier bits, so this clears SOFT as well.
        statusMask &= (byte)~CCTier.HARD.mask; // Clear CC tier bits
        lastCCTick = 0;
        immunityEndTick = 0;
        sync();
    }

    public CCTier getCurrentTier() {
        return CCTier.fromMask(statusMask);
    }

    public int getImmunityEndTick() {
        return immunityEndTick;
    }

    // Get last CC tick
    public int getLastCCTick() {
        return lastCCTick;
    }

    public int getMAX_IMMUNITY_TIME() {
        return MAX_IMMUNITY_TIME;
    }

    /**
     * I-Frame (Invincibility Frame) management
     */
    public void setIFrame(boolean active) {
        // Every setter syncs, even when the flag already had the requested value.
        if (active) {
            statusMask |= PlayerStatus.IFRAME.mask;
        } else {
            statusMask &= (byte)~PlayerStatus.IFRAME.mask;
        }
        sync();
    }

    public boolean hasIFrame() {
        return (statusMask & PlayerStatus.IFRAME.mask) != 0;
    }

    /**
     * Super Armor management
     */
    public void setSuperArmor(boolean active) {
        if (active) {
            statusMask |= PlayerStatus.SUPER_ARMOR.mask;
        } else {
            statusMask &= (byte)~PlayerStatus.SUPER_ARMOR.mask;
        }
        sync();
    }

    public boolean hasSuperArmor() {
        return (statusMask & PlayerStatus.SUPER_ARMOR.mask) != 0;
    }


    /**
     * Check if player has no status effects (all status flags are false)
     * This ignores CC tiers and only checks status flags
     */
    public boolean isNormalStatus() {
        // Check if all status flag bits are clear (ignore CC tier bits 0-1)
        return (statusMask & PlayerStatus.ALL_STATUS_MASK) == 0;
    }


    /**
     * Forward guard management (blocking attacks from the front)
     */
    public void setForwardGuard(boolean active) {
        if (active) {
            statusMask |= PlayerStatus.FORWARD_GUARD.mask;
        } else {
            statusMask &= (byte)~PlayerStatus.FORWARD_GUARD.mask;
        }
        sync();
    }

    public boolean isForwardGuard() {
        return (statusMask & PlayerStatus.FORWARD_GUARD.mask) != 0;
    }

    private boolean canPlayerAutoBlock() {
        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(player);
        // Without a stance component, or outside combat stance, auto-block is never allowed.
        if (stance == null || !stance.isInCombatStance()) return false;

        PlayerClassComponent classComp = LeklaiEntityComponents.PLAYER_CLASS.getNullable(player);
        if (classComp == null) return false;

        PlayerClassManager classManager = classComp.getClassManager();
        PlayerClass currentClass = classManager.getCurrentClass();

        return currentClass != null && currentClass.canAutoBlock();
    }

    /**
     * Apply damage reduction from SUPER_ARMOR based on the player's current class
     *
     * @param damage Original damage amount
     * @return Reduced damage amount
     */
    public float applySuperArmorReduction(float damage) {
        if (!hasSuperArmor()) return damage;

        // A missing class component or current class leaves damage unchanged.
        PlayerClassComponent classComp = LeklaiEntityComponents.PLAYER_CLASS.getNullable(player);
        if (classComp == null) return damage;

        PlayerClassManager classManager = classComp.getClassManager();
        PlayerClass currentClass = classManager.getCurrentClass();
        if (currentClass == null) return damage;

        // Get super armor reduction from the player class
        float reduction = currentClass.getSuperArmorReduction();

        // A zero or negative reduction passes damage through untouched.
        if (reduction <= 0f) return damage;

        // Apply reduction: finalDamage = damage * (1 - reduction)
        // e.g., 100 damage with 0.75 reduction = 25 final damage
        return damage * (1.0f - reduction);
    }

    /**
     * Calculate angle between player's facing direction and the attack source.
     * Uses dot product of 2D horizontal vectors.
     */
    public double getBlockingAngle(class_1282 source) {
        var sourcePos = source.method_5510();
        // Double.MAX_VALUE is larger than any blocking limit, so a source with no position is
        // never blocked.
        if (sourcePos == null) return Double.MAX_VALUE;

        // The 3D direction is normalized first, then only its x/z parts are used. Dividing by the
        // horizontal magnitudes below yields the horizontal angle alone.
        var toSource = sourcePos.method_1020(player.method_73189()).method_1029();
        var look = player.method_5720();

        double dot = toSource.field_1352 * look.field_1352 + toSource.field_1350 * look.field_1350;
        double magSource = Math.sqrt(toSource.field_1352 * toSource.field_1352 + toSource.field_1350 * toSource.field_1350);
        double magLook = Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350);

        // A source almost straight above or below, or a vertical look, has no usable horizontal
        // direction and counts as unblockable.
        if (magSource < 1e-6 || magLook < 1e-6) return Double.MAX_VALUE;

        // Rounding can push the ratio just outside [-1, 1], and acos would then return NaN. The
        // clamp prevents that.
        return Math.acos(class_3532.method_15350(dot / (magSource * magLook), -1.0, 1.0));
    }

    /**
     * Determine blocked damage from the angle between the player's look and the attack source.
     * Attacks within 90° to either side of the look direction are blocked.
     *
     * @return amount of damage blocked: 0 = not blocked, unchanged = fully blocked
     */
    public float resolveBlockedDamage(class_1282 source, float damage) {
        if (!isForwardGuard()) return 0.0f;
        double angle = getBlockingAngle(source);
        float horizontalBlockingAngle = 90.0f; // 90° to either side
        // 0.017453292 is pi/180, so the limit is about 1.5708 rad. An angle of exactly 90° is
        // still blocked.
        if (angle > 0.017453292F * horizontalBlockingAngle) return 0.0f;
        // The block is all or nothing: either 0 or the full damage, never a part.
        return damage; // Whole hit is blocked
    }

    /**
     * Status effect tier (bits 0-1)
     */
    public enum CCTier {
        NONE((byte)0b00),
        SOFT((byte)0b01),
        /**
         * HARD must contain SOFT's bit so OR-ing gives HARD and its mask clears both tier bits.
         */
        HARD((byte)0b11);

        public final byte mask;

        CCTier(byte mask) {
            this.mask = mask;
        }

        public static CCTier fromMask(byte mask) {
            // Extract only bits 0-1 for tier
            byte ccBits = (byte)(mask & 0b11);

            // 0b11 reads as HARD and 0b01 as SOFT. A lone 0b10 matches neither and reads as NONE.
            if ((ccBits & HARD.mask) == HARD.mask) return HARD;
            if ((ccBits & SOFT.mask) != 0) return SOFT;
            return NONE;
        }
    }

    /**
     * Status flags (bits 2-4)
     */
    public enum PlayerStatus {
        IFRAME((byte)0b00100),         // Bit 2: Invincibility frames
        SUPER_ARMOR((byte)0b01000),    // Bit 3: Super armor
        FORWARD_GUARD((byte)0b10000);  // Bit 4: Can block attacks from the front

        public final byte mask;

        // Mask for all status flags (bits 2-4)
        public static final byte ALL_STATUS_MASK = (byte)0b11100;

        PlayerStatus(byte mask) {
            this.mask = mask;
        }
    }

    /**
     * CC types with their assigned tier and points
     */
    public enum CCType {
        KNOCKDOWN(1.0f, CCTier.HARD, Leklai.id("cc/knockdown")),
        BOUND(1.0f, CCTier.HARD, Leklai.id("cc/bound")),
        FLOAT(1.0f, CCTier.HARD, Leklai.id("cc/float")),
        GRAB(1.0f, CCTier.HARD, Leklai.id("cc/grab")),
        STUN(1.0f, CCTier.SOFT, Leklai.id("cc/stun")),
        /**
         * Three STIFFNESS hits (0.7, 1.4, 2.1) reach the cap. Two of any 1.0 type reach it
         * exactly.
         */
        STIFFNESS(0.7f, CCTier.SOFT, Leklai.id("cc/stiffness"));

        public final float points;
        public final CCTier tier;
        public final class_2960 id;

        CCType(float points, CCTier tier, class_2960 id) {
            this.points = points;
            this.tier = tier;
            this.id = id;
        }
    }

    public void sync() {
        LeklaiEntityComponents.CC_CONTROLLER.sync(player);
    }
}
