/*
 * Holds one player's grab on another player, changed on the server and pushed out through sync
 * after each change. startGrab stores the victim id, offset, duration and bone name and freezes
 * the victim's physics. Each serverTick then counts the duration down and snaps the victim to the
 * offset rotated by the grabber's body yaw. release restores the victim's physics, sends a release
 * packet to the grabber and clears the fields.
 */
package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.client.GrabSyncPayloadS2C;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * Server-authoritative grab state for a player.
 * Handles lifecycle, position locking, and rotation behavior.
 */
public  final class PlayerGrabComponent implements AutoSyncedComponent, ServerTickingComponent {
    private final Player owner;

    /**
     * -1 means no victim, and release resets it to that value; release only restores physics and
     * sends the packet when this is set and the grab is active.
     */
    private int victimId = -1;
    private Vec3 relativeOffset = Vec3.ZERO;
    /**
     * Ticks left before the grab ends by itself; zero or less at start means serverTick never
     * counts down, so the grab lasts until release is called or the victim is gone or dying.
     */
    private int remainingTicks;
    private boolean active;
    private String boneName = "right_arm";

    public PlayerGrabComponent(final Player owner) {
        this.owner = owner;
    }

    @Override
    public void readData(final ValueInput valueInput) {
    }

    @Override
    public void writeData(final ValueOutput valueOutput) {
    }

    public void startGrab(final ServerPlayer victim, final Vec3 offset, final int durationTicks, final String boneName) {
        // Only the server starts a grab; a client-side call leaves every field untouched.
        if (this.owner.level().isClientSide()) {
            return;
        }

        this.victimId = victim.getId();
        this.relativeOffset = offset;
        this.remainingTicks = durationTicks;
        this.active = true;
        this.boneName = boneName;

        // No physics and no gravity stop the victim from moving on its own; zeroed velocity and
        // fall distance keep it from carrying momentum or built-up fall damage out of the grab.
        victim.noPhysics = true;
        victim.setNoGravity(true);
        victim.setDeltaMovement(Vec3.ZERO);
        victim.fallDistance = 0;

        victim.lookAt(EntityAnchorArgument.Anchor.EYES, this.owner.getEyePosition());
        this.sync();
    }

    public void startGrab(final ServerPlayer victim, final Vec3 offset, final int durationTicks) {
        this.startGrab(victim, offset, durationTicks, "right_arm");
    }

    public void release(boolean stopAnimations) {
        // The fields below are reset and synced even when this block is skipped, so calling
        // release while idle is harmless.
        if (this.active && this.victimId != -1 && !this.owner.level().isClientSide()) {
            final Entity victimEntity = this.owner.level().getEntity(this.victimId);
            // If the victim is no longer found as a player in the grabber's level, its physics
            // flags are left as they were.
            if (victimEntity instanceof ServerPlayer victim) {
                victim.noPhysics = false;
                victim.setNoGravity(false);
                victim.fallDistance = 0;
            }

            if (this.owner instanceof ServerPlayer grabber) {
                GrabSyncPayloadS2C.sendRelease(grabber, this.victimId, stopAnimations);
            }
        }

        this.active = false;
        this.victimId = -1;
        this.remainingTicks = 0;
        this.sync();
    }

    public void release() {
        this.release(false);
    }

    public void updateOffset(final Vec3 offset) {
        this.relativeOffset = offset;
        this.sync();
    }

    public boolean isGrabbing() {
        return this.active;
    }

    public int getVictimId() {
        return this.victimId;
    }

    public int getRemainingTicks() {
        return this.remainingTicks;
    }

    public Vec3 getRelativeOffset() {
        return this.relativeOffset;
    }

    public String getBoneName() {
        return this.boneName;
    }

    @Override
    public void serverTick() {
        if (!this.active) {
            return;
        }

        // With durationTicks 20, the twentieth tick brings this to 0 and releases before moving
        // the victim, so the victim is snapped on 19 ticks.
        if (this.remainingTicks > 0) {
            this.remainingTicks--;
            if (this.remainingTicks <= 0) {
                this.release();
                return;
            }
        }

        final Entity victimEntity = this.owner.level().getEntity(this.victimId);
        if (!(victimEntity instanceof ServerPlayer victim) || victim.isDeadOrDying()) {
            this.release();
            return;
        }

        // Set again every tick, so other code that turns physics back on only has an effect until
        // the next tick.
        victim.noPhysics = true;

        // Degrees to radians. Only x and z are rotated; y is added as is. For example, offset (0,
        // 1, 1) at yaw 90 gives sin 1 and cos 0, so the victim lands 1 block toward -x and 1 block
        // up.
        final float yawRad = this.owner.yBodyRot * 0.017453292F;
        final float cos = Mth.cos(yawRad);
        final float sin = Mth.sin(yawRad);

        final double worldX = this.owner.getX() + (this.relativeOffset.x * cos - this.relativeOffset.z * sin);
        final double worldY = this.owner.getY() + this.relativeOffset.y;
        final double worldZ = this.owner.getZ() + (this.relativeOffset.x * sin + this.relativeOffset.z * cos);

        victim.setDeltaMovement(Vec3.ZERO);
        victim.fallDistance = 0;
        // Moves the victim while keeping its own yaw and pitch.
        victim.absSnapTo(worldX, worldY, worldZ, victim.getYRot(), victim.getXRot());
    }

    public void sync() {
        LeklaiEntityComponents.GRAB.sync(this.owner);
    }
}
