/*
 * Tracks crowd-control (CC) pressure on one player and the player's status flags, persisting and
 * syncing them as a component. apply adds CC points and tier bits and, once points reach 2, starts
 * a 200-tick immunity window. serverTick clears points and immunity when the window or decay time
 * passes, and toggles a forward guard that starts or stops blocking on the shield component. Tier
 * bits and status bits share one statusMask byte, and every mutator calls sync afterwards.
 */
package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.classes.PlayerClass;
import com.fenrolor.leklai.system.classes.PlayerClassManager;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public final class PlayerCCResistanceComponent implements AutoSyncedComponent, ServerTickingComponent {
    private final class_1657 player;
    /**
     * Used both as the immunity length and as the time after the last CC before points are
     * cleared.
     */
    private final int MAX_IMMUNITY_TIME = 200;
    private float ccPoints;
    private int lastCCTick;
    private int immunityEndTick;
    /**
     * Bits 0-1 hold the CCTier, bits 2-4 hold the PlayerStatus flags.
     */
    private byte statusMask;
    private final String CCPOINT = "CCPoints";
    private final String LASTCCTICKS = "LastCCTick";
    private final String IMMUNITYENDTICKS = "ImmunityEndTick";
    private final String STATUSMASK = "StatusMask";

    public PlayerCCResistanceComponent(class_1657 player) {
        this.player = player;
    }

    @Override
    public void readData(class_11368 valueInput) {
        this.ccPoints = valueInput.method_71423(CCPOINT, 0.0f);
        this.lastCCTick = valueInput.method_71424(LASTCCTICKS, 0);
        this.immunityEndTick = valueInput.method_71424(IMMUNITYENDTICKS, MAX_IMMUNITY_TIME);
        this.statusMask = valueInput.method_71421(STATUSMASK, CCTier.NONE.mask);
    }

    @Override
    public void writeData(class_11372 valueOutput) {
        valueOutput.method_71464(CCPOINT, this.ccPoints);
        valueOutput.method_71465(LASTCCTICKS, this.lastCCTick);
        valueOutput.method_71465(IMMUNITYENDTICKS, this.immunityEndTick);
        valueOutput.method_71462(STATUSMASK, this.statusMask);
    }

    @Override
    public void serverTick() {
        // The code treats this counter as the current tick for all timing below.
        int tick = player.field_6012;

        // apply only ever sets the end to now plus 200, so an end further ahead than that is out
        // of step with the counter and is cleared like an expired one.
        if (isImmune() && (tick >= immunityEndTick || immunityEndTick - tick > MAX_IMMUNITY_TIME)) {
            reset();
            return;
        }

        // A lastCCTick above the current tick means the counter is behind the stored value, so the
        // points are cleared instead of waiting on a negative gap.
        if (ccPoints > 0 && (tick - lastCCTick >= MAX_IMMUNITY_TIME || lastCCTick > tick)) {
            reset();
        }

        if (player instanceof class_3222 serverPlayer) {
            boolean walkingBackward = serverPlayer.method_63562().comp_3160();
            boolean wasForwardGuard = isForwardGuard();
            boolean canAutoBlock = walkingBackward && canPlayerAutoBlock();

            // Only changes of state call into the shield component, so startBlocking and
            // stopBlocking run once per switch rather than every tick.
            if (canAutoBlock && !wasForwardGuard) {
                setForwardGuard(true);
                LeklaiEntityComponents.PLAYER_SHIELD_SCORE.get(player).startBlocking();
            } else if (!canAutoBlock && wasForwardGuard) {
                setForwardGuard(false);
                LeklaiEntityComponents.PLAYER_SHIELD_SCORE.get(player).stopBlocking();
            }
        }
    }

    public boolean apply(CCType type) {
        // The HARD check below relies on tier bits from earlier calls; reset clears them.
        if (isImmune() || hasIFrame() || hasSuperArmor()) return false;

        CCTier currentTier = getCurrentTier();
        if (currentTier == CCTier.HARD && type.tier == CCTier.SOFT) return false;

        final float MAX_CC = 2;

        // Points are checked before adding, so the total can pass 2: STIFFNESS 0.7 then KNOCKDOWN
        // 1.0 gives 1.7, then GRAB gives 2.7 and starts immunity.
        if (ccPoints >= MAX_CC) return false;

        this.ccPoints += type.points;
        this.lastCCTick = player.field_6012;
        // OR-ing SOFT (0b001) then HARD (0b011) leaves 0b011, which reads back as HARD.
        this.statusMask |= type.tier.mask;

        if (ccPoints >= MAX_CC) immunityEndTick = player.field_6012 + MAX_IMMUNITY_TIME;

        sync();
        return true;
    }

    public boolean isImmune() {
        // reset sets the end to 0, so any positive end counts as immune until serverTick clears
        // it.
        return immunityEndTick > 0;
    }


    public float getCCPoints() {
        return ccPoints;
    }

    public void reset() {
        this.ccPoints = 0;
        // The HARD mask covers both CC bits, so SOFT is cleared too while IFRAME, SUPER_ARMOR and
        // FORWARD_GUARD stay.
        this.statusMask &= (byte) ~CCTier.HARD.mask;
        this.lastCCTick = 0;
        this.immunityEndTick = 0;
        sync();
    }

    public CCTier getCurrentTier() {
        return CCTier.fromMask(this.statusMask);
    }

    public int getImmunityEndTick() {
        return immunityEndTick;
    }

    public int getLastCCTick() {
        return lastCCTick;
    }

    public int getMAX_IMMUNITY_TIME() {
        return MAX_IMMUNITY_TIME;
    }

    public void setIFrame(boolean active) {
        if (active) {
            this.statusMask |= PlayerStatus.IFRAME.mask;
        } else {
            this.statusMask &= (byte) ~PlayerStatus.IFRAME.mask;
        }
        sync();
    }

    public boolean hasIFrame() {
        return (this.statusMask & PlayerStatus.IFRAME.mask) != 0;
    }

    public void setSuperArmor(boolean active) {
        if (active) {
            this.statusMask |= PlayerStatus.SUPER_ARMOR.mask;
        } else {
            this.statusMask &= (byte) ~PlayerStatus.SUPER_ARMOR.mask;
        }
        sync();
    }

    public boolean hasSuperArmor() {
        return (this.statusMask & PlayerStatus.SUPER_ARMOR.mask) != 0;
    }

    public boolean isNormalStatus() {
        // Looks only at the three status bits; CC tier bits do not affect the result.
        return (this.statusMask & PlayerStatus.ALL_STATUS_MASK) == 0;
    }

    public void setForwardGuard(boolean active) {
        if (active) {
            this.statusMask |= PlayerStatus.FORWARD_GUARD.mask;
        } else {
            this.statusMask &= (byte) ~PlayerStatus.FORWARD_GUARD.mask;
        }
        sync();
    }

    public boolean isForwardGuard() {
        return (this.statusMask & PlayerStatus.FORWARD_GUARD.mask) != 0;
    }

    private boolean canPlayerAutoBlock() {
        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(player);
        // All three checks must pass: combat stance, a class component, and a current class that
        // allows auto-blocking.
        if (stance == null || !stance.isInCombatStance()) return false;

        PlayerClassComponent classComp = LeklaiEntityComponents.PLAYER_CLASS.getNullable(player);
        if (classComp == null) return false;

        PlayerClassManager classManager = classComp.getClassManager();
        PlayerClass currentClass = classManager.getCurrentClass();

        return currentClass != null && currentClass.canAutoBlock();

    }

    /**
     * Returns, in radians, the angle between the look direction and the direction to the source,
     * using only field_1352 and field_1350 of each vector; Double.MAX_VALUE means no usable
     * direction.
     */
    public double getBlockingAngle(class_1282 source) {
        class_243 sourcePos = source.method_5510();

        if (sourcePos == null) return Double.MAX_VALUE;

        // Normalising in three dimensions leaves the horizontal part shorter than 1, which is why
        // both magnitudes are computed again below.
        class_243 toSource = sourcePos.method_1020(player.method_73189()).method_1029();
        class_243 look = player.method_5720();

        double dot = (toSource.field_1352 * look.field_1352) + (toSource.field_1350 * look.field_1350);

        double magSource = Math.sqrt(toSource.field_1352 * toSource.field_1352 + toSource.field_1350 * toSource.field_1350);
        double magLook = Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350);

        // A source almost straight above or below, or a near-vertical look, gives a near-zero
        // length and would make the division unstable.
        if (magSource < 1.0e-6 || magLook < 1.0e-6) return Double.MAX_VALUE;

        // The clamp keeps rounding error from pushing the cosine outside the range acos accepts.
        return Math.acos(class_3532.method_15350(dot / (magSource * magLook), -1.0, 1.0));
    }

    /**
     * Returns the amount blocked, which is all of the damage or none of it.
     */
    public float resolveBlockedDamage(class_1282 source, float damage) {

        if (!isForwardGuard()) return 0.0f;
        double angle = getBlockingAngle(source);

        final float horizontalBlockingAngle = 90f;

        // 0.017453292 converts degrees to radians, so the limit is about 1.5708: a source straight
        // ahead (angle 0) is blocked, one behind (about 3.14) is not.
        if (angle > 0.017453292F * horizontalBlockingAngle) {
            return 0.0f;
        }
        return damage;
    }

    public enum CCTier {
        NONE((byte) 0b000),
        SOFT((byte) 0b001),
        HARD((byte) 0b011);

        public final byte mask;

        CCTier(byte mask) {
            this.mask = mask;
        }

        public static CCTier fromMask(byte mask) {
            // HARD's mask includes the SOFT bit, so HARD needs both bits set; a lone 0b010 maps to
            // NONE.
            byte ccBits = (byte) (mask & 0b011);

            if ((ccBits & HARD.mask) == HARD.mask) return HARD;
            if ((ccBits & SOFT.mask) != 0) return SOFT;

            return NONE;
        }

    }

    public enum PlayerStatus {
        IFRAME((byte) 0b00000100),
        SUPER_ARMOR((byte) 0b00001000),
        FORWARD_GUARD((byte) 0b00010000);

        public final byte mask;
        /**
         * The union of the three flag bits, disjoint from the CC tier bits 0b011.
         */
        public static final byte ALL_STATUS_MASK = 0b00011100;

        PlayerStatus(byte mask) {
            this.mask = mask;
        }
    }

    public enum CCType {
        KNOCKDOWN(1.0f, CCTier.HARD, Leklai.id("cc/knockdown")),
        BOUND(1.0f, CCTier.HARD, Leklai.id("cc/bound")),
        FLOAT(1.0f, CCTier.HARD, Leklai.id("cc/float")),
        GRAB(1.0f, CCTier.HARD, Leklai.id("cc/grab")),

        STUN(1.0f, CCTier.SOFT, Leklai.id("cc/stun")),
        STIFFNESS(0.7f, CCTier.SOFT, Leklai.id("cc/stiffness"));

        /**
         * Added to ccPoints by apply and compared against the limit of 2.
         */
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
