/*
 * Runs the client's per-tick work at the end of every client tick once register has been called,
 * and only while a local player exists. The order is fixed: body root motion, scheduled tasks,
 * held-skill casting, grab positioning, then key input, so key handling sees state already updated
 * this tick. Grab positioning pins each grabbed entity to a point around the player holding it.
 */
package com.fenrolor.leklai.client.manager;

import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.util.ClientScheduler;
import com.fenrolor.leklai.common.component.cca.PlayerGrabComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.skill.SkillCastingManager;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ClientTickManager implements ClientTickEvents.EndTick {
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(new ClientTickManager());
    }

    @Override
    public void onEndTick(Minecraft client) {
        if (client.player == null) return;
        AnimationManager.tickBodyRootMotion(client.player);
        ClientScheduler.tick();
        SkillCastingManager.getInstance().tickHoldSkill();
        tickGrabPositioning(client);
        LeklaiKeyBindings.handleKeyInputs(client);
    }

    private static void tickGrabPositioning(Minecraft client) {
        if (client.level == null) return;
        for (Player holder : client.level.players()) {
            PlayerGrabComponent grab = LeklaiEntityComponents.GRAB.getNullable(holder);
            if (grab == null || !grab.isGrabbing()) continue;

            Entity victimEntity = client.level.getEntity(grab.getVictimId());
            if (victimEntity == null) continue;

            // Rotate the grab offset by the holder's body yaw
            Vec3 offset = grab.getRelativeOffset();
            // Converts degrees to radians. The offset is rotated around the vertical axis, e.g.
            // yaw 90 gives cos 0 and sin 1, so an offset of (0, 0, 1) lands at holder x - 1 with
            // the same z.
            float yawRad = holder.yBodyRot * 0.017453292F;
            float cos = Mth.cos(yawRad);
            float sin = Mth.sin(yawRad);
            double x = holder.getX() + (offset.x * cos - offset.z * sin);
            double y = holder.getY() + offset.y;
            double z = holder.getZ() + (offset.x * sin + offset.z * cos);

            victimEntity.setPos(x, y, z);
            // Zeroing velocity stops the victim's own motion from carrying it away between these
            // updates. Players without a grab component, or whose victim is not loaded, are
            // skipped.
            victimEntity.setDeltaMovement(Vec3.ZERO);
            victimEntity.hurtMarked = true;
        }
    }
}
