package com.fenrolor.leklai.system.damage.dispatch;

import com.fenrolor.leklai.common.network.client.AddElementalDamagePayloadS2C;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.world.entity.LivingEntity;

/**
 * Dispatches per-element damage numbers to all tracking clients.
 *
 * Reads elementalBreakdown directly.
 * A breakdown is shown when more than one element dealt damage.
 */
public final class DamageNumberDispatcher {

    private DamageNumberDispatcher() {}

    /**
     * Dispatch damage numbers for a processed damage context.
     * Sends S2C packets to all players tracking the target.
     */
    public static void dispatch(DamageContext context) {
        dispatch(context.defender(), context.elementalBreakdown());
    }

    /**
     * Dispatch damage numbers directly from an elemental breakdown map.
     */
    public static void dispatch(LivingEntity target, Map<ElementType, Float> elementalDamage) {
        // Only the server sends packets; on the client this call does nothing.
        if (target.level().isClientSide()) return;
        // An empty breakdown sends nothing, so no zero-damage number is shown.
        if (elementalDamage.isEmpty()) return;

        // Size counts entries, so a second element with 0 damage still sets the breakdown flag.
        boolean showBreakdown = elementalDamage.size() > 1;

        // Every tracking player receives the same map instance and flag.
        PlayerLookup.tracking(target).forEach(player ->
                AddElementalDamagePayloadS2C.send(player, target.getId(), elementalDamage, showBreakdown)
        );
    }
}
