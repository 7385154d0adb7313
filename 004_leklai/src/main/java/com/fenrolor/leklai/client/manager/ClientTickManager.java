/*
 * Runs at the end of each client tick once field_1724 is set: it advances body root motion, the
 * client scheduler and held skills, then places grabbed victims, then handles key inputs. Victim
 * placement walks every player in field_1687, skips any without an active GRAB component or whose
 * victim id resolves to no entity, and moves the victim to the holder's position plus the stored
 * offset rotated by the holder's field_6283 angle.
 */
package com.fenrolor.leklai.client.manager;

import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.util.ClientScheduler;
import com.fenrolor.leklai.common.component.cca.PlayerGrabComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.skill.SkillCastingManager;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Client end-tick handler.
 */
public final class ClientTickManager implements ClientTickEvents.EndTick {
    public static void register() {
        // One shared instance is registered, so each call to register adds another handler that
        // runs every tick.
        ClientTickEvents.END_CLIENT_TICK.register(new ClientTickManager());
    }

    @Override
    public void onEndTick(class_310 client) {
        // Skips the whole tick, including key input handling, while there is no field_1724.
        if (client.field_1724 == null) return;

        AnimationManager.tickBodyRootMotion(client.field_1724);
        ClientScheduler.tick();
        SkillCastingManager.getInstance().tickHoldSkill();

        // Client-side grab hold positioning
        tickGrabPositioning(client);

        LeklaiKeyBindings.handleKeyInputs(client);
    }

    /**
     * Each tick, positions grabbed victims relative to their grabber.
     */
    private static void tickGrabPositioning(class_310 client) {
        if (client.field_1687 == null) return;

        for (class_1657 holder : client.field_1687.method_18456()) {
            PlayerGrabComponent grab = LeklaiEntityComponents.GRAB.getNullable(holder);
            if (grab == null || !grab.isGrabbing()) continue;

            class_1297 victimEntity = client.field_1687.method_8469(grab.getVictimId());
            if (victimEntity == null) continue;

            // Offset is in the holder's local frame; Y is added unrotated.
            class_243 offset = grab.getRelativeOffset();

            // Rotate offset by holder's body yaw (degrees to radians)
            float yawRad = holder.field_6283 * 0.017453292F;
            float cos = class_3532.method_15362(yawRad);
            float sin = class_3532.method_15374(yawRad);

            // Example: angle 90° gives cos 0 and sin 1, so offset (1, 0, 0) lands at holder x + 0,
            // z + 1.
            double x = holder.method_23317() + (offset.field_1352 * cos - offset.field_1350 * sin);
            double y = holder.method_23318() + offset.field_1351;
            double z = holder.method_23321() + (offset.field_1352 * sin + offset.field_1350 * cos);

            // Directly set position client-side
            victimEntity.method_5814(x, y, z);
            // Zero vector passed so the victim does not drift from the set position before the
            // next tick.
            victimEntity.method_18799(class_243.field_1353);
            victimEntity.field_6037 = true;
        }
    }
}
