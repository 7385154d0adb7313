package com.fenrolor.leklai.system.damage.dispatch;

import com.fenrolor.leklai.common.network.client.AddElementalDamagePayloadS2C;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1309;

/**
 * Dispatches elemental breakdown payloads to all tracking clients for scrolling "-X" damage
 * numbers by element via {@link PlayerLookup#tracking}.
 *
 * <p>Two overloads are provided: one takes a fully-assembled {@link DamageContext}, and the
 * lower-level one takes a raw {@link Map}. Both guard against client-world and empty maps, and
 * automatically set the breakdown flag when multiple elements are present.
 */
public final class DamageNumberDispatcher {

    /**
     * Static-only utility, so it cannot be instantiated.
     */
    private DamageNumberDispatcher() {}

    /**
     * Dispatches elemental breakdown numbers for the completed {@link DamageContext}. Delegates to
     * {@link #dispatch(class_1309, java.util.Map)} after extracting the defender and the final
     * elemental breakdown from the context.
     *
     * @param context the fully-resolved damage context from the damage pipeline
     */
    public static void dispatch(DamageContext context) {
        // The defender is the target. An empty breakdown sends nothing, for example a context from
        // create() that no stage has filled.
        dispatch(context.defender(), context.elementalBreakdown());
    }

    /**
     * Dispatches an elemental breakdown payload to all tracking clients for {@code target}. Visual
     * effect only — does not compute or modify damage. Empty maps are ignored. Does nothing on the
     * client side.
     *
     * @param target the entity receiving the elemental damage
     * @param elementalDamage per-element damage map (ElementType → float value)
     */
    public static void dispatch(class_1309 target, Map<ElementType, Float> elementalDamage) {
        // The client-side guard comes first, so payloads are only ever sent from the server world.
        if (target.method_73183().method_8608()) return;
        if (elementalDamage.isEmpty()) return;
        // A single-entry map sends false and a map of two or more entries sends true.
        boolean showBreakdown = elementalDamage.size() > 1;
        // Every tracking player receives the same map instance and the same flag.
        PlayerLookup.tracking(target).forEach(p -> AddElementalDamagePayloadS2C.send(
                        p, target.method_5628(), elementalDamage, showBreakdown));
    }
}
