/*
 * Reads weapon draw and sheath timing from every .json resource under player_animations on each
 * resource reload, and answers how many ticks a stance transition should wait. Each entry of a
 * file's animations object gets an identifier, and its timeline is scanned for the earliest time
 * holding a draw_weapon or sheath_weapon instruction, converted to ticks. Reload results replace
 * the shared cache, which resolveTransitionDelayTicks reads; before any reload every lookup yields
 * 0.
 */
package com.fenrolor.leklai.client.classweapon.presentation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.CombatStanceTransition;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.jspecify.annotations.Nullable;

public final class CombatStanceAnimationDataRegistry implements ResourceManagerReloadListener {
    private static final String DRAW_WEAPON_INSTRUCTION = "draw_weapon";
    private static final String SHEATH_WEAPON_INSTRUCTION = "sheath_weapon";
    public static final CombatStanceAnimationDataRegistry INSTANCE = new CombatStanceAnimationDataRegistry();
    private final Map<Identifier, CombatStanceAnimationData> cache = new ConcurrentHashMap<>();

    private CombatStanceAnimationDataRegistry() {
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        // Built aside and then swapped into the cache whole, so animations removed from resources
        // disappear; a file that fails mid-parse keeps the entries it had already added.
        Map<Identifier, CombatStanceAnimationData> next = new HashMap<>();
        resourceManager.listResources("player_animations", path -> path.getPath().endsWith(".json")).forEach((resourceId, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                // Files lacking an animations member add nothing.
                if (!root.has("animations")) {
                    return;
                }

                JsonObject animations = root.getAsJsonObject("animations");
                for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
                    if (!entry.getValue().isJsonObject()) {
                        continue;
                    }

                    JsonObject animation = entry.getValue().getAsJsonObject();
                    // A key with a colon is a full identifier; otherwise it takes the file's
                    // namespace, so key slash in a file under namespace foo becomes foo:slash. A
                    // later duplicate overwrites an earlier one.
                    Identifier animationId = entry.getKey().contains(":")
                            ? Identifier.parse(entry.getKey())
                            : Identifier.fromNamespaceAndPath(resourceId.getNamespace(), entry.getKey());
                    next.put(animationId, parseAnimationData(animationId, animation));
                }
            } catch (IOException | RuntimeException e) {
                // Covers unreadable files, malformed JSON and wrong element types such as a
                // non-object root, so one bad file does not stop the reload.
                Leklai.LOGGER.error("[CombatStanceAnimationData] Failed to parse {}: {}", resourceId, e.getMessage());
            }
        });

        this.cache.clear();
        this.cache.putAll(next);
        Leklai.LOGGER.info("[CombatStanceAnimationData] Loaded {} animation metadata entries", this.cache.size());
    }

    /**
     * Returns 0 when there is no animation, the transition is inactive, or the animation has no
     * metadata; otherwise the stored data picks the tick, told true for DRAWING and false for any
     * other active transition.
     */
    public int resolveTransitionDelayTicks(@Nullable Identifier animationId, CombatStanceTransition transition) {
        if (animationId == null || !transition.isActive()) {
            return 0;
        }

        CombatStanceAnimationData data = this.cache.get(animationId);
        if (data == null) {
            return 0;
        }

        return data.resolveTick(transition == CombatStanceTransition.DRAWING);
    }

    private static CombatStanceAnimationData parseAnimationData(Identifier animationId, JsonObject animation) {
        int drawTick = 0;
        int sheathTick = 0;
        if (animation.has("timeline") && animation.get("timeline").isJsonObject()) {
            JsonObject timeline = animation.getAsJsonObject("timeline");
            drawTick = findFirstInstructionTick(timeline, DRAW_WEAPON_INSTRUCTION);
            sheathTick = findFirstInstructionTick(timeline, SHEATH_WEAPON_INSTRUCTION);
        }

        return new CombatStanceAnimationData(animationId, drawTick, sheathTick);
    }

    /**
     * Timeline keys are times in seconds; the smallest key whose value holds the instruction wins,
     * non-numeric keys are skipped, and no match gives 0. Seconds become ticks at 20 per second,
     * rounded and floored at 0: 0.375 gives 7.5, rounded to 8, while -0.2 gives 0.
     */
    private static int findFirstInstructionTick(JsonObject timeline, String instruction) {
        float earliestSeconds = Float.POSITIVE_INFINITY;
        for (Map.Entry<String, JsonElement> entry : timeline.entrySet()) {
            if (!containsInstruction(entry.getValue(), instruction)) {
                continue;
            }

            try {
                earliestSeconds = Math.min(earliestSeconds, Float.parseFloat(entry.getKey()));
            } catch (NumberFormatException ignored) {
            }
        }

        if (!Float.isFinite(earliestSeconds)) {
            return 0;
        }

        return Math.max(0, Math.round(earliestSeconds * 20.0F));
    }

    /**
     * Searches nested arrays and object values, not object keys, so an instruction anywhere inside
     * a timeline entry counts.
     */
    private static boolean containsInstruction(@Nullable JsonElement element, String instruction) {
        if (element == null || element.isJsonNull()) {
            return false;
        }

        if (element.isJsonPrimitive()) {
            return containsInstructionText(element.getAsString(), instruction);
        }

        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                if (containsInstruction(child, instruction)) {
                    return true;
                }
            }
            return false;
        }

        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : element.getAsJsonObject().entrySet()) {
                if (containsInstruction(child.getValue(), instruction)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean containsInstructionText(@Nullable String raw, String instruction) {
        if (raw == null || raw.isBlank()) {
            return false;
        }

        // Text may hold several instructions separated by semicolons; each piece is trimmed and
        // compared ignoring case, so "play_sound; Draw_Weapon" matches draw_weapon.
        String[] parts = raw.split(";");
        for (String part : parts) {
            if (instruction.equalsIgnoreCase(part.trim())) {
                return true;
            }
        }

        return false;
    }
}
