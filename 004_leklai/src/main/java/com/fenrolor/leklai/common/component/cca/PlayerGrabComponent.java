package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.client.GrabSyncPayloadS2C;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2183;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_9129;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * Per-player Grab state component.
 *
 * <p>When a player grabs another player the following happens:
 * <ol>
 *   <li>This component stores the victim's entity ID and a relative offset.</li>
 *   <li>Each {@link #serverTick()} the component re-positions the victim to the
 *       owner's position plus the offset rotated by the owner's body yaw.</li>
 *   <li>On release the component clears victim flags and sends a release sync
 *       payload.</li>
 * </ol>
 *
 * <p><b>Attachment type:</b> {@link com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents#GRAB}
 *
 * <p><b>Actual exist component both Client + Server</b>
 */
public final class PlayerGrabComponent implements AutoSyncedComponent, ServerTickingComponent {

    private final class_1657 owner;

    /**
     * -1 means no victim. release() resets it to -1 and only touches a victim when the id is not
     * -1.
     */
    private int victimId = -1;
    /**
     * x and z are rotated by the owner's body yaw each tick; y is added to the owner's height
     * unrotated.
     */
    private class_243 relativeOffset = class_243.field_1353;
    /**
     * Zero or less means no timed expiry. serverTick() only counts down while this is above 0, so
     * a grab started with duration 0 lasts until it is released.
     */
    private int remainingTicks;
    private boolean active;
    private String boneName = "right_arm";

    // =========================================================================
    // Construction and lifecycle
    // =========================================================================

    public PlayerGrabComponent(class_1657 owner) {
        this.owner = owner;
    }

    @Override
    public void readData(class_11368 valueInput) {
        // This component intentionally does not persist per-entity transient state.
    }

    @Override
    public void writeData(class_11372 valueOutput) {
        // This component intentionally does not persist per-entity transient state.
    }

    @Override
    public void writeSyncPacket(class_9129 buf, class_3222 recipient) {
        // Field order must match applySyncPacket exactly: int, x/y/z doubles, int, boolean,
        // string.
        buf.writeInt(victimId);
        buf.writeDouble(relativeOffset.field_1352);
        buf.writeDouble(relativeOffset.field_1351);
        buf.writeDouble(relativeOffset.field_1350);
        buf.writeInt(remainingTicks);
        buf.writeBoolean(active);
        buf.method_10814(boneName);
    }

    @Override
    public void applySyncPacket(class_9129 buf) {
        // Reads in the same order writeSyncPacket writes; reordering either side corrupts every
        // later field.
        this.victimId = buf.readInt();
        this.relativeOffset = new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
        this.remainingTicks = buf.readInt();
        this.active = buf.readBoolean();
        this.boneName = buf.method_19772();
    }

    /**
     * Starts a new grab with an explicit mount bone.
     *
     * @param victim          the player to pin
     * @param offset          offset relative to the owner, rotated by the owner's body yaw each tick
     * @param durationTicks   total timed grab duration in ticks
     * @param boneName        bone name stored for the grab
     */
    public void startGrab(class_3222 victim, class_243 offset, int durationTicks, String boneName) {
        // Only the logical server starts a grab; elsewhere the call does nothing and the state
        // arrives through sync().
        if (owner.method_73183().method_8608()) return;

        this.victimId = victim.method_5628();
        this.relativeOffset = offset;
        this.remainingTicks = durationTicks;
        this.active = true;
        this.boneName = boneName;

        // Disable collision / gravity on victim so they don't fight the position override
        victim.field_5960 = true;
        // The victim's velocity and the field below are cleared so the victim starts from rest at
        // the pinned spot.
        victim.method_5875(true);
        victim.method_18799(class_243.field_1353);
        victim.field_6017 = 0.0;
        victim.method_5702(class_2183.class_2184.field_9851, owner.method_33571());

        // Sync after every field is set so clients receive the complete new grab in one packet.
        sync();
    }

    /** Overload that defaults to {@code right_arm}. */
    public void startGrab(class_3222 victim, class_243 offset, int durationTicks) {
        startGrab(victim, offset, durationTicks, "right_arm");
    }

    /**
     * Releases the grab: restores the victim's collision/gravity flags, sends the
     * release payload and clears component state.
     *
     * @param stopAnimations passed on in the release payload
     */
    public void release(boolean stopAnimations) {
        // Victim flags are only restored on the server, for an active grab with a known victim.
        // The state reset below always runs, so calling release on an idle component still clears
        // and syncs.
        if (active && victimId != -1 && !owner.method_73183().method_8608()) {
            class_1297 victimEntity = owner.method_73183().method_8469(victimId);
            if (victimEntity instanceof class_3222 victim) {
                victim.field_5960 = false;
                victim.method_5875(false);
                victim.field_6017 = 0.0;

            }

            if (owner instanceof class_3222 grabber) {
                GrabSyncPayloadS2C.sendRelease(grabber, victimId, stopAnimations);
            }
        }
        // Cleared only after the release payload has been sent, because that payload still needs
        // victimId.
        active = false;
        victimId = -1;
        remainingTicks = 0;
        sync();
    }

    /** Releases without stopping animations (convenience overload). */
    public void release() {
        release(false);
    }

    // =========================================================================
    // Mutators
    // =========================================================================

    /**
     * Updates the relative offset while held.
     */
    public void updateOffset(class_243 offset) {
        // Not gated on active; the offset changes even when nothing is held.
        this.relativeOffset = offset;
        sync();
    }

    // =========================================================================
    // Queries
    // =========================================================================

    public boolean isGrabbing() {
        return active;
    }

    public int getVictimId() {
        return victimId;
    }

    public int getRemainingTicks() {
        return remainingTicks;
    }

    public class_243 getRelativeOffset() {
        return relativeOffset;
    }

    public String getBoneName() {
        return boneName;
    }

    // =========================================================================
    // Tick
    // =========================================================================

    @Override
    public void serverTick() {
        if (!active) return;

        // Timed grab expiry
        if (remainingTicks > 0) {
            remainingTicks--;
            if (remainingTicks <= 0) {
                release(false);
                return;
            }
        }

        // Keep victim at owner + offset rotated by the owner's body yaw
        class_1297 victimEntity = owner.method_73183().method_8469(victimId);
        // Release when the id no longer resolves to a player or the check on the victim fails, so
        // a stale id is never moved.
        if (!(victimEntity instanceof class_3222 victim) || victim.method_29504()) {
            release(false);
            return;
        }

        // Set again every tick, not only in startGrab.
        victim.field_5960 = true;
        // Degrees to radians. Example: yaw 90 gives cos 0 and sin 1, so offset (1, 0, 0) becomes
        // world (0, 0, 1).
        float bodyYawRad = owner.field_6283 * ((float) Math.PI / 180f);
        float cosY = class_3532.method_15362(bodyYawRad);
        float sinY = class_3532.method_15374(bodyYawRad);
        double worldOffsetX = relativeOffset.field_1352 * cosY - relativeOffset.field_1350 * sinY;
        double worldOffsetZ = relativeOffset.field_1352 * sinY + relativeOffset.field_1350 * cosY;
        double newX = owner.method_23317() + worldOffsetX;
        double newY = owner.method_23318() + relativeOffset.field_1351;
        double newZ = owner.method_23321() + worldOffsetZ;
        // Counteract any residual velocity each tick
        victim.method_18799(class_243.field_1353);
        victim.field_6017 = 0.0;
        // Keeps the victim's own yaw and pitch; only the position is overridden.
        victim.method_5641(newX, newY, newZ, victim.method_36454(), victim.method_36455());
    }

    /**
     * Pushes the whole state through writeSyncPacket.
     */
    public void sync(){
        LeklaiEntityComponents.GRAB.sync(owner);
    }
}
