// Stand-in for Fabric API's HudElementRegistry (net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry): keeps the HUD layers
// in drawing order; mods' elements are placed after the layer they are attached to, in registration order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class HudElementRegistry {
    /** Layer ids in drawing order; the game's own layers have no element here. */
    private static final List<Identifier> ORDER = new ArrayList<>(List.of(VanillaHudElements.BOSS_BAR));
    private static final Map<Identifier, HudElement> ELEMENTS = new HashMap<>();
    /** The last id attached after each layer, so later attachments come after earlier ones. */
    private static final Map<Identifier, Identifier> LAST_ATTACHED = new HashMap<>();

    private HudElementRegistry() {}

    public static synchronized void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        Objects.requireNonNull(element, "element");
        if (ORDER.contains(id)) throw new IllegalArgumentException("HUD element " + id + " is already registered");
        if (!ORDER.contains(after)) throw new IllegalArgumentException("No HUD element " + after + " to attach " + id + " after");
        Identifier anchor = LAST_ATTACHED.getOrDefault(after, after);
        ORDER.add(ORDER.indexOf(anchor) + 1, id);
        LAST_ATTACHED.put(after, id);
        ELEMENTS.put(id, element);
    }

    public static synchronized @Nullable HudElement getElement(Identifier id) {
        return ELEMENTS.get(id);
    }

    /** The mods' elements in drawing order. */
    public static synchronized Map<Identifier, HudElement> getElements() {
        Map<Identifier, HudElement> out = new LinkedHashMap<>();
        for (Identifier id : ORDER) {
            HudElement element = ELEMENTS.get(id);
            if (element != null) out.put(id, element);
        }
        return out;
    }
}
