/*
 * Builds three ImGui debug windows for the lighting renderer and hands them to ImGuiOverlayManager
 * under one group. The manager calls each window's render method, which draws its widgets
 * immediately and reads or writes static state on LightRenderer and VoxelShadowGrid. Widget values
 * live in static arrays and ImGui wrapper objects, so input persists between calls and is shared
 * by every call. Light Info shows stats and sets the debug mode. Light Editor creates, live-edits,
 * duplicates and removes persistent PointLightData entries keyed by a string ID, and Flash Spawner
 * queues GlowFlash lights. selectedLightId is shared between the first two windows.
 */
package com.fenrolor.leklai.client.compat.imgui;

import com.fenrolor.leklai.client.renderer.postprocess.light.PointLightData;
import com.fenrolor.leklai.client.util.GlowFlash;

import imgui.ImGui;
import imgui.type.ImBoolean;
import imgui.type.ImInt;
import imgui.type.ImString;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_9848;

/**
 * Leklai's ImGui debug overlays, registered under the "Lighting" group.
 * <ul>
 *   <li><b>Light Info</b> — live performance stats (frame time, light count, voxel grid status).</li>
 *   <li><b>Light Editor</b> — create / move / delete persistent {@link PointLightData} lights.</li>
 *   <li><b>Flash Spawner</b> — fire a transient {@link GlowFlash} light for testing.</li>
 * </ul>
 * Call {@link #register()} once during client init.
 */
@Environment(EnvType.CLIENT)
public final class LeklaiDebugOverlay {

    /**
     * Holds only static members, so the private constructor stops instances from being made.
     */
    private LeklaiDebugOverlay() {}

    // ─── Overlay group name (shared across all three windows) ────────────
    private static final String GROUP_LIGHTING = "Lighting";

    // ─── Debug-mode state ────────────────────────────────────────────────
    private static final ImInt debugModeRef = new ImInt(0);

    // ─── Light Editor state ──────────────────────────────────────────────
    private static final ImString  newLightId   = new ImString(64);
    /**
     * ID of the light the editor is bound to, or null when none. Light Info's Clear All Lights
     * also resets it, and every use checks LightRenderer first because the light may already be
     * gone.
     */
    private static String          selectedLightId = null;
    /**
     * These are arrays because the ImGui bindings write edited values back into element 0 (or
     * 0..2) of the array passed in. loadLightIntoEditor overwrites them when a list entry is
     * picked.
     */
    private static final float[]   editPos      = new float[]{0, 70, 0};
    private static final float[]   editColor    = new float[]{1.0f, 1.0f, 1.0f};
    private static final float[]   editRadius   = new float[]{12.0f};
    private static final float[]   editIntensity = new float[]{2.0f};
    private static final ImBoolean editOcclusion = new ImBoolean(true);

    // ─── Flash Spawner state ─────────────────────────────────────────────
    private static final float[]  flashPos       = new float[]{0, 70, 0};
    /**
     * Kept apart from the editor values, so spawning a flash never changes the light being edited,
     * and editing a light never changes the next flash.
     */
    private static final float[]  flashColor     = new float[]{1.0f, 1.0f, 1.0f};
    private static final float[]  flashRadius    = new float[]{12.0f};
    private static final float[]  flashIntensity = new float[]{2.0f};
    /**
     * Flash lifetime in ticks, limited to 1..200 by the slider in renderFlashSpawner.
     */
    private static final int[]    flashDuration  = new int[]{60};
    /**
     * Flashes start with occlusion off, while editor lights default to on.
     */
    private static final ImBoolean flashOcclusion = new ImBoolean(false);

    // ─── Registration ────────────────────────────────────────────────────

    public static void register() {
        // All three share GROUP_LIGHTING so they are grouped together. The method references are
        // what the manager later invokes to draw each window.
        ImGuiOverlayManager.register(GROUP_LIGHTING, "Light Info",      LeklaiDebugOverlay::renderLightInfo);
        ImGuiOverlayManager.register(GROUP_LIGHTING, "Light Editor",    LeklaiDebugOverlay::renderLightEditor);
        ImGuiOverlayManager.register(GROUP_LIGHTING, "Flash Spawner",   LeklaiDebugOverlay::renderFlashSpawner);
    }

    // ─── Overlay 1️⃣: Light Info ──────────────────────────────────────────

    static void renderLightInfo() {
        ImGui.separatorText("Performance");
        // The renderer reports nanoseconds. Long division by 1000 truncates to whole microseconds,
        // and the text lines divide by 1000.0 for milliseconds. For example, 1,234,567 ns becomes
        // 1234 µs and prints as 1.23 ms.
        long totalUs = com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getLastTotalTimeNs() / 1000L;
        long voxelUs = com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getLastVoxelUpdateTimeNs() / 1000L;
        long postUs  = com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getLastPostChainTimeNs() / 1000L;

        ImGui.text(String.format("Total: %.2f ms", totalUs / 1000.0));
        ImGui.text(String.format("  Voxel Grid: %.4f ms", voxelUs / 1000.0));
        ImGui.text(String.format("  PostChain: %.2f ms", postUs / 1000.0));

        ImGui.separatorText("Lights");
        ImGui.text(String.format("Active: %d", com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getLastLightCount()));
        ImGui.text(String.format("Persistent: %d", com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getPersistentLightCount()));
        ImGui.text(String.format("Flashes: %d", com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getActiveFlashCount()));

        Set<String> ids = com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getLightIds();
        // The tree is skipped entirely when there are no persistent lights. treePop runs only when
        // treeNode returned true, which ImGui requires.
        if (!ids.isEmpty()) {
            if (ImGui.treeNode("Persistent Light IDs")) {
                for (String id : ids) {
                    var light = com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getLight(id);
                    // getLight may return null for an ID taken from the set, in which case only
                    // the bare ID is listed.
                    if (light != null) {
                        ImGui.bulletText(String.format("%s  r=%.1f i=%.1f occ=%s",
                                id, light.getRadius(), light.getIntensity(), light.isOcclusionEnabled()));
                    } else {
                        ImGui.bulletText(id);
                    }
                }
                ImGui.treePop();
            }
        }

        ImGui.separatorText("Voxel Shadow Grid");
        ImGui.text(String.format("Ready: %s", com.fenrolor.leklai.client.renderer.postprocess.light.VoxelShadowGrid.isReady()));
        ImGui.text(String.format("Grid: %d^3", 64));
        ImGui.text(String.format("Origin: %d, %d, %d",
                com.fenrolor.leklai.client.renderer.postprocess.light.VoxelShadowGrid.getGridOriginX(),
                com.fenrolor.leklai.client.renderer.postprocess.light.VoxelShadowGrid.getGridOriginY(),
                com.fenrolor.leklai.client.renderer.postprocess.light.VoxelShadowGrid.getGridOriginZ()));

        ImGui.separatorText("Debug Visualization");
        // Reloaded from LightRenderer before the radio buttons, so a mode changed elsewhere shows
        // as selected. A click both updates debugModeRef and pushes the new value back through
        // setDebugMode.
        debugModeRef.set(com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getDebugMode());
        if (ImGui.radioButton("Off", debugModeRef, 0)) {
            com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.setDebugMode(0);
        }
        ImGui.sameLine();
        if (ImGui.radioButton("Voxel Grid", debugModeRef, 1)) {
            com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.setDebugMode(1);
        }
        ImGui.sameLine();
        if (ImGui.radioButton("Shadow", debugModeRef, 2)) {
            com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.setDebugMode(2);
        }
        // With no sameLine before it, Light Only starts a new row; it selects mode value 4.
        if (ImGui.radioButton("Light Only", debugModeRef, 4)) {
            com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.setDebugMode(4);
        }

        ImGui.separatorText("Actions");
        if (ImGui.button("Rebuild Voxels")) {
            // Only calls markDirty; nothing is rebuilt inside this method.
            com.fenrolor.leklai.client.renderer.postprocess.light.VoxelShadowGrid.markDirty();
        }
        ImGui.sameLine();
        if (ImGui.button("Clear All Lights")) {
            com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.clearLights();
            // Cleared so the editor does not keep pointing at a light that was just removed.
            selectedLightId = null;
        }

        String err = com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getLastError();
        // An empty string means no error, so this section appears only when getLastError returns
        // text. Its result is used without a null check.
        if (!err.isEmpty()) {
            ImGui.separatorText("Error");
            ImGui.textColored(1.0f, 0.3f, 0.3f, 1.0f, err);
        }
    }

    // ─── Overlay 2️⃣: Light Editor ────────────────────────────────────────

    static void renderLightEditor() {
        // Fetched on each call. Its field_1724 is null-checked before the From Player button reads
        // coordinates from it.
        class_310 mc = class_310.method_1551();

        // ── Create / Update ──────────────────────────────────────────────
        ImGui.separatorText("Properties");

        ImGui.inputText("ID", newLightId);
        ImGui.dragFloat3("Position", editPos, 0.1f);
        ImGui.sameLine();
        // The && short-circuits, so a click while field_1724 is null does nothing. The +1 raises
        // the second coordinate one unit above the value read.
        if (ImGui.smallButton("From Player") && mc.field_1724 != null) {
            editPos[0] = (float) mc.field_1724.method_23317();
            editPos[1] = (float) mc.field_1724.method_23318() + 1;
            editPos[2] = (float) mc.field_1724.method_23321();
        }

        ImGui.colorEdit3("Color", editColor);
        ImGui.sliderFloat("Radius", editRadius, 1.0f, 64.0f);
        ImGui.sliderFloat("Intensity", editIntensity, 0.1f, 10.0f);
        ImGui.checkbox("Occlusion (shadows)", editOcclusion);

        // The trimmed ID drives both the disabled state and the stored key, so "lamp" and "  lamp
        // " address the same light. hasId is captured once, so beginDisabled and endDisabled stay
        // paired even if the button changes the field.
        boolean hasId = !newLightId.get().trim().isEmpty();
        if (!hasId) ImGui.beginDisabled();

        // addLight receives a new PointLightData built from the current edit values. The added
        // light becomes the selection, so live sync applies to it from this same call on.
        if (ImGui.button("Add / Update")) {
            String id = newLightId.get().trim();
            int color = packColor(editColor);
            com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.addLight(id,
                    new com.fenrolor.leklai.client.renderer.postprocess.light.PointLightData(
                            new class_243(editPos[0], editPos[1], editPos[2]),
                            color,
                            editRadius[0],
                            editIntensity[0],
                            editOcclusion.get()));
            selectedLightId = id;
        }

        if (!hasId) ImGui.endDisabled();

        // Sync edits to selected light in real-time
        if (selectedLightId != null) {
            // Live sync writes every edit field into the stored light on each call, but only while
            // the ID field matches the selection. Typing another ID stops it, so those values can
            // be saved as a new light without altering this one.
            var sel = com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getLight(selectedLightId);
            if (sel != null && selectedLightId.equals(newLightId.get().trim())) {
                ImGui.sameLine();
                ImGui.textDisabled("(live)");
                sel.setPosition(new class_243(editPos[0], editPos[1], editPos[2]));
                sel.setColor(packColor(editColor));
                sel.setRadius(editRadius[0]);
                sel.setIntensity(editIntensity[0]);
                sel.setOcclusionEnabled(editOcclusion.get());
            }
        }

        // ── Lights List ──────────────────────────────────────────────────
        ImGui.separatorText("Persistent Lights");

        Set<String> ids = com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getLightIds();
        if (ids.isEmpty()) {
            ImGui.textDisabled("No persistent lights");
        } else {
            // Rows are drawn from a list copy of the ID set.
            List<String> idList = new ArrayList<>(ids);
            // endChild runs after the if whatever beginChild returns, as ImGui requires for child
            // windows. The child is full width, 150 pixels tall and bordered.
            if (ImGui.beginChild("LightList", 0, 150, true)) {
                for (String id : idList) {
                    boolean selected = id.equals(selectedLightId);
                    if (ImGui.selectable(id, selected)) {
                        selectedLightId = id;
                        // Loading also copies the ID into the ID field, which lets the live-sync
                        // check above match on the next call.
                        loadLightIntoEditor(id);
                    }
                }
            }
            ImGui.endChild();
        }

        // Remove and Duplicate appear only while the selection still resolves to a stored light.
        if (selectedLightId != null && com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getLight(selectedLightId) != null) {
            if (ImGui.button("Remove Selected")) {
                com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.removeLight(selectedLightId);
                selectedLightId = null;
            }
            ImGui.sameLine();
            if (ImGui.button("Duplicate")) {
                var src = com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getLight(selectedLightId);
                if (src != null) {
                    // The copy's key is the selected ID plus "_copy", so lamp becomes lamp_copy.
                    // Its position is the source position passed through method_1031 with (1, 0,
                    // 0); every other property is copied unchanged.
                    String dupId = selectedLightId + "_copy";
                    com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.addLight(dupId,
                            new com.fenrolor.leklai.client.renderer.postprocess.light.PointLightData(
                                    src.getPosition().method_1031(1, 0, 0),
                                    src.getColor(),
                                    src.getRadius(),
                                    src.getIntensity(),
                                    src.isOcclusionEnabled()));
                    // Selecting and loading the copy makes further edits, including live sync,
                    // apply to the duplicate instead of the source.
                    selectedLightId = dupId;
                    loadLightIntoEditor(dupId);
                }
            }
        }
    }

    /**
     * Returns without change when the ID no longer resolves. Otherwise it fills every editor field
     * from the stored light, taking color from getRed, getGreen and getBlue rather than unpacking
     * the int, and sets the ID field last.
     */
    private static void loadLightIntoEditor(String id) {
        var light = com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getLight(id);
        if (light == null) return;
        editPos[0] = (float) light.getPosition().field_1352;
        editPos[1] = (float) light.getPosition().field_1351;
        editPos[2] = (float) light.getPosition().field_1350;
        editColor[0] = light.getRed();
        editColor[1] = light.getGreen();
        editColor[2] = light.getBlue();
        editRadius[0] = light.getRadius();
        editIntensity[0] = light.getIntensity();
        editOcclusion.set(light.isOcclusionEnabled());
        newLightId.set(id);
    }

    // ─── Overlay 3️⃣: Flash Spawner ───────────────────────────────────────

    static void renderFlashSpawner() {
        class_310 mc = class_310.method_1551();

        // The ##flash suffix is hidden from the label but keeps these widget IDs distinct from the
        // editor's same-named controls.
        ImGui.dragFloat3("Position##flash", flashPos, 0.1f);
        ImGui.sameLine();
        // Same pattern as the editor: skipped while field_1724 is null, and the second coordinate
        // is raised by one.
        if (ImGui.smallButton("Player##flash") && mc.field_1724 != null) {
            flashPos[0] = (float) mc.field_1724.method_23317();
            flashPos[1] = (float) mc.field_1724.method_23318() + 1;
            flashPos[2] = (float) mc.field_1724.method_23321();
        }

        ImGui.colorEdit3("Color##flash", flashColor);
        ImGui.sliderFloat("Radius##flash", flashRadius, 1.0f, 64.0f);
        ImGui.sliderFloat("Intensity##flash", flashIntensity, 0.1f, 10.0f);
        ImGui.sliderInt("Duration (ticks)", flashDuration, 1, 200);
        ImGui.checkbox("Occlusion##flash", flashOcclusion);

        ImGui.spacing();
        // Each click adds a new GlowFlash built from the current values. No reference is kept
        // here, so a spawned flash cannot be edited afterwards.
        if (ImGui.button("Spawn Flash")) {
            int color = packColor(flashColor);
            com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.addFlash(new com.fenrolor.leklai.client.util.GlowFlash(
                    new class_243(flashPos[0], flashPos[1], flashPos[2]),
                    color,
                    flashRadius[0],
                    flashIntensity[0],
                    flashDuration[0],
                    flashOcclusion.get()));
        }

        ImGui.sameLine();
        // Read from LightRenderer on every call, so the count shows the flashes it currently
        // holds.
        ImGui.textDisabled(String.format("Active flashes: %d", com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer.getActiveFlashCount()));
    }

    // ─── Utility ─────────────────────────────────────────────────────────

    private static int packColor(float[] rgb) {
        // Each 0..1 channel from colorEdit3 goes through method_61326, and the three results go to
        // method_61323. The returned int is the packed color that both PointLightData and
        // GlowFlash receive.
        return class_9848.method_61323(
                class_9848.method_61326(rgb[0]), class_9848.method_61326(rgb[1]), class_9848.method_61326(rgb[2]));
    }
}
