/*
 * Builds four ImGui debug panels for the lighting renderer and registers them under one "Lighting"
 * group. Each panel method reads live numbers from LightRenderer and ShadowAtlas, draws widgets,
 * and writes user actions back through their static calls. Editor, flash and tuning values live in
 * static single-element arrays and ImGui value holders, so they survive between panel draws and
 * closing a panel. The light editor and light list share selectedLightId, which links the ID text
 * field to one stored light for live edits. Renderer code can read the tuning sliders through the
 * four public getters.
 */
package com.fenrolor.leklai.client.compat.imgui;

import com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.light.PointLightData;
import com.fenrolor.leklai.client.renderer.postprocess.light.ShadowAtlas;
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
 * Debug/profiler overlay panels for the Leklai engine.
 * <p>
 * {@link #register()} adds the engine-specific panels to the shared ImGui
 * overlay manager.
 */
@Environment(EnvType.CLIENT)
public final class LeklaiDebugOverlay {

    /**
     * Group name shared by all four registrations, so the panels appear together.
     */
    private static final String GROUP_LIGHTING = "Lighting";

    // Shared debug mode selector state
    private static final ImInt debugModeRef = new ImInt(0);

    // Persistent light editor state — persists across panel toggle
    private static final ImString newLightId   = new ImString(64);
    /**
     * Light that the editor is bound to, or null for none; Add, list selection and Duplicate set
     * it, while Remove and Clear All Lights reset it to null.
     */
    private static String selectedLightId = null;
    /**
     * Single-element arrays let ImGui drag and slider widgets write straight into index 0, which
     * the panel code then reads.
     */
    private static final float[]   editPos        = { 0f, 70f, 0f };
    private static final float[]   editColor      = { 1f, 1f, 1f };
    private static final float[]   editRadius     = { 12f };
    private static final float[]   editIntensity  = { 2f };
    private static final ImBoolean editOcclusion  = new ImBoolean(true);

    // Flash spawner state
    private static final float[] flashPos       = { 0f, 70f, 0f };
    /**
     * Kept apart from the editor arrays, so spawning flashes never changes the light being edited.
     */
    private static final float[] flashColor     = { 1f, 1f, 1f };
    private static final float[] flashRadius    = { 12f };
    private static final float[] flashIntensity = { 2f };
    private static final int[]   flashDuration  = { 60 };
    private static final ImBoolean flashOcclusion = new ImBoolean(false);

    // Shadow tuning (exposed via public accessors)
    private static final float[] normalBias      = { 0.35f };
    /**
     * The Reset Defaults button in renderEngineSettings repeats these four initial values, so a
     * change to a default must be made in both places.
     */
    private static final float[] pcfBias         = { 0.005f };
    private static final float[] intensityMult   = { 1f };
    private static final float[] ambientMin      = { 0f };

    private LeklaiDebugOverlay() {}

    // ---- Shadow tuning accessors ----

    public static float getNormalBias() { return normalBias[0]; }
    public static float getPcfBias() { return pcfBias[0]; }
    public static float getIntensityMultiplier() { return intensityMult[0]; }
    public static float getAmbientMinimum() { return ambientMin[0]; }

    // ---- Registration ----

    public static void register() {
        // Each method reference draws one panel entirely from this class's static state.
        ImGuiOverlayManager.register(GROUP_LIGHTING, "Light Info", LeklaiDebugOverlay::renderLightInfo);
        ImGuiOverlayManager.register(GROUP_LIGHTING, "Light Editor", LeklaiDebugOverlay::renderLightEditor);
        ImGuiOverlayManager.register(GROUP_LIGHTING, "Flash Spawner", LeklaiDebugOverlay::renderFlashSpawner);
        ImGuiOverlayManager.register(GROUP_LIGHTING, "Engine Settings", LeklaiDebugOverlay::renderEngineSettings);
    }

    // ---- Panel: Light Info ----

    static void renderLightInfo() {
        ImGui.separatorText("Performance");
        // Nanoseconds are cut to whole microseconds before being shown as milliseconds, e.g.
        // 1,234,567 ns gives 1234 µs and prints "1.23 ms". The four-decimal shadow line can
        // therefore show only microsecond steps.
        long totalUs = LightRenderer.getLastTotalTimeNs() / 1000L;
        long shadowUs = LightRenderer.getLastShadowTimeNs() / 1000L;
        long postUs = LightRenderer.getLastPostChainTimeNs() / 1000L;
        ImGui.text(String.format("Total: %.2f ms", totalUs / 1000.0));
        ImGui.text(String.format("  Shadow Atlas: %.4f ms", shadowUs / 1000.0));
        ImGui.text(String.format("  PostChain: %.2f ms", postUs / 1000.0));

        ImGui.separatorText("Lights");
        ImGui.text(String.format("Active: %d", LightRenderer.getLastLightCount()));
        ImGui.text(String.format("Persistent: %d", LightRenderer.getPersistentLightCount()));
        ImGui.text(String.format("Flashes: %d", LightRenderer.getActiveFlashCount()));

        Set<String> ids = LightRenderer.getLightIds();
        // treeNode is only called when IDs exist, and treePop runs only when treeNode returned
        // true, which is the pairing ImGui requires.
        if (!ids.isEmpty() && ImGui.treeNode("Persistent Light IDs")) {
            for (String id : ids) {
                PointLightData light = LightRenderer.getLight(id);
                // An ID whose light lookup returns null still gets a bullet, showing the bare ID
                // with no properties.
                if (light != null) {
                    ImGui.bulletText(String.format("%s  r=%.1f i=%.1f occ=%s",
                            id, light.getRadius(), light.getIntensity(),
                            light.isOcclusionEnabled()));
                } else {
                    ImGui.bulletText(id);
                }
            }
            ImGui.treePop();
        }

        ImGui.separatorText("Shadow Atlas");
        ImGui.text(String.format("Ready: %s", ShadowAtlas.isReady()));
        ImGui.text(String.format("GL ID: %d", ShadowAtlas.getDebugGlId()));
        ImGui.text(String.format("Max Shadow Slots: %d", ShadowAtlas.getMaxShadowLights()));

        ImGui.separatorText("Debug Visualization");
        // The renderer's mode is copied into the radio state first, so changes made elsewhere show
        // up. A click then writes the chosen mode number back.
        debugModeRef.set(LightRenderer.getDebugMode());
        if (ImGui.radioButton("Off", debugModeRef, 0)) LightRenderer.setDebugMode(0);
        ImGui.sameLine();
        if (ImGui.radioButton("Atlas", debugModeRef, 1)) LightRenderer.setDebugMode(1);
        ImGui.sameLine();
        if (ImGui.radioButton("Shadow", debugModeRef, 2)) LightRenderer.setDebugMode(2);
        if (ImGui.radioButton("Face", debugModeRef, 3)) LightRenderer.setDebugMode(3);
        ImGui.sameLine();
        if (ImGui.radioButton("Light Only", debugModeRef, 4)) LightRenderer.setDebugMode(4);

        ImGui.separatorText("Actions");
        if (ImGui.button("Rebuild Shadows")) ShadowAtlas.markAllDirty();
        ImGui.sameLine();
        if (ImGui.button("Clear All Lights")) {
            // The selection is dropped as well, so the editor's live updates stop pointing at a
            // light that no longer exists.
            LightRenderer.clearLights();
            selectedLightId = null;
        }

        String err = LightRenderer.getLastError();
        if (!err.isEmpty()) {
            ImGui.separatorText("Error");
            ImGui.textColored(1f, 0.3f, 0.3f, 1f, err);
        }
    }

    // ---- Panel: Light Editor ----

    static void renderLightEditor() {
        class_310 mc = class_310.method_1551();

        ImGui.separatorText("Properties");
        ImGui.inputText("ID", newLightId);
        ImGui.dragFloat3("Position", editPos, 0.1f);
        ImGui.sameLine();
        // The click is evaluated first and ignored when field_1724 is null. The Y value gets one
        // added to it.
        if (ImGui.smallButton("From Player") && mc.field_1724 != null) {
            editPos[0] = (float) mc.field_1724.method_23317();
            editPos[1] = (float) mc.field_1724.method_23318() + 1f;
            editPos[2] = (float) mc.field_1724.method_23321();
        }
        ImGui.colorEdit3("Color", editColor);
        ImGui.sliderFloat("Radius", editRadius, 1f, 64f);
        ImGui.sliderFloat("Intensity", editIntensity, 0.1f, 10f);
        ImGui.checkbox("Occlusion (shadows)", editOcclusion);

        // Whitespace-only IDs count as empty and disable the button. A typed " lamp " is stored as
        // "lamp".
        var hasId = !newLightId.get().trim().isEmpty();
        if (!hasId) {
            // beginDisabled and endDisabled are guarded by the same hasId value, so the pair stays
            // balanced even when a click changes state in between.
            ImGui.beginDisabled();
        }
        if (ImGui.button("Add / Update")) {
            String id = newLightId.get().trim();
            int color = packColor(editColor);
            LightRenderer.addLight(id, new PointLightData(
                    new class_243(editPos[0], editPos[1], editPos[2]),
                    color, editRadius[0], editIntensity[0],
                    editOcclusion.get()));
            ShadowAtlas.markAllDirty();
            // Selecting the new ID puts it in the field and the selection at once, so the live
            // block below edits this light from the next draw on.
            selectedLightId = id;
        }
        if (!hasId) {
            ImGui.endDisabled();
        }

        // Live propagate editor values to the selected light while its ID is in the ID field
        if (selectedLightId != null) {
            PointLightData sel = LightRenderer.getLight(selectedLightId);
            // Live edits only apply while the trimmed ID field still equals the selection. Typing
            // another ID detaches the editor without clearing the selection.
            if (sel != null && selectedLightId.equals(newLightId.get().trim())) {
                ImGui.sameLine();
                ImGui.textDisabled("(live)");
                sel.setPosition(new class_243(editPos[0], editPos[1], editPos[2]));
                sel.setColor(packColor(editColor));
                sel.setRadius(editRadius[0]);
                sel.setIntensity(editIntensity[0]);
                sel.setOcclusionEnabled(editOcclusion.get());
                // Runs on every draw while live, so the shadow atlas is marked dirty each time,
                // even if no value changed.
                ShadowAtlas.markAllDirty();
            }
        }

        ImGui.separatorText("Persistent Lights");
        Set<String> ids = LightRenderer.getLightIds();
        if (ids.isEmpty()) {
            ImGui.textDisabled("No persistent lights");
        } else {
            // Snapshot keys so we can iterate safely
            List<String> idList = new ArrayList<>(ids);
            // endChild is called whatever beginChild returns, as ImGui requires.
            if (ImGui.beginChild("LightList", 0f, 150f, true)) {
                for (String id : idList) {
                    boolean selected = id.equals(selectedLightId);
                    if (ImGui.selectable(id, selected)) {
                        // Load into editor
                        selectedLightId = id;
                        // Loading also writes the ID into the text field, which makes the live
                        // block start applying edits to this light.
                        loadLightIntoEditor(id);
                    }
                }
            }
            ImGui.endChild();
        }

        if (selectedLightId != null && LightRenderer.getLight(selectedLightId) != null) {
            if (ImGui.button("Remove Selected")) {
                LightRenderer.removeLight(selectedLightId);
                // The editor fields keep the removed light's values, so Add / Update can recreate
                // it.
                selectedLightId = null;
            }
            ImGui.sameLine();
            if (ImGui.button("Duplicate")) {
                PointLightData src = LightRenderer.getLight(selectedLightId);
                if (src != null) {
                    // Each duplicate appends "_copy" to the current selection. Since the selection
                    // moves to the copy, duplicating "lamp" twice gives "lamp_copy" and then
                    // "lamp_copy_copy". The copy's position is the source position passed through
                    // method_1031(1.0, 0.0, 0.0).
                    String dupId = selectedLightId + "_copy";
                    LightRenderer.addLight(dupId, new PointLightData(
                            src.getPosition().method_1031(1.0, 0.0, 0.0),
                            src.getColor(), src.getRadius(),
                            src.getIntensity(), src.isOcclusionEnabled()));
                    selectedLightId = dupId;
                    loadLightIntoEditor(dupId);
                    ShadowAtlas.markAllDirty();
                }
            }
        }
    }

    private static void loadLightIntoEditor(String id) {
        PointLightData light = LightRenderer.getLight(id);
        // An unknown ID leaves every editor field and the ID text unchanged.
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

    // ---- Panel: Flash Spawner ----

    static void renderFlashSpawner() {
        class_310 mc = class_310.method_1551();

        // The "##flash" suffix is hidden in the label but gives these widgets ImGui IDs distinct
        // from the editor's fields.
        ImGui.dragFloat3("Position##flash", flashPos, 0.1f);
        ImGui.sameLine();
        if (ImGui.smallButton("Player##flash") && mc.field_1724 != null) {
            flashPos[0] = (float) mc.field_1724.method_23317();
            flashPos[1] = (float) mc.field_1724.method_23318() + 1f;
            flashPos[2] = (float) mc.field_1724.method_23321();
        }
        ImGui.colorEdit3("Color##flash", flashColor);
        ImGui.sliderFloat("Radius##flash", flashRadius, 1f, 64f);
        ImGui.sliderFloat("Intensity##flash", flashIntensity, 0.1f, 10f);
        // Duration is limited to 1 to 200 ticks and is passed to GlowFlash as is.
        ImGui.sliderInt("Duration (ticks)", flashDuration, 1, 200);
        ImGui.checkbox("Occlusion##flash", flashOcclusion);

        ImGui.spacing();
        // Flashes have no ID, so each click adds another flash and none can be edited afterwards.
        if (ImGui.button("Spawn Flash")) {
            int color = packColor(flashColor);
            LightRenderer.addFlash(new GlowFlash(
                    new class_243(flashPos[0], flashPos[1], flashPos[2]),
                    color, flashRadius[0], flashIntensity[0],
                    flashDuration[0], flashOcclusion.get()));
        }
        ImGui.sameLine();
        ImGui.textDisabled(String.format("Active flashes: %d", LightRenderer.getActiveFlashCount()));
    }

    // ---- Panel: Engine Settings ----

    static void renderEngineSettings() {
        ImGui.separatorText("Shadow Tuning");
        // These sliders write directly into the arrays the public getters read, so a new value is
        // visible to any caller on its next read.
        ImGui.sliderFloat("Normal Bias", normalBias, 0f, 2f, "%.3f");
        if (ImGui.isItemHovered()) ImGui.setTooltip("Push shadow test point toward light to reduce acne");
        ImGui.sliderFloat("PCF Bias", pcfBias, 0f, 0.05f, "%.4f");
        if (ImGui.isItemHovered()) ImGui.setTooltip("Depth comparison bias for shadow map sampling");

        ImGui.separatorText("Lighting");
        ImGui.sliderFloat("Intensity Multiplier", intensityMult, 0f, 5f, "%.2f");
        if (ImGui.isItemHovered()) ImGui.setTooltip("Global multiplier for all light contributions");
        ImGui.sliderFloat("Ambient Minimum", ambientMin, 0f, 0.5f, "%.3f");
        if (ImGui.isItemHovered()) ImGui.setTooltip("Minimum light contribution (prevents fully dark shadows)");

        ImGui.spacing();
        if (ImGui.button("Reset Defaults")) {
            normalBias[0] = 0.35f;
            pcfBias[0] = 0.005f;
            intensityMult[0] = 1f;
            ambientMin[0] = 0f;
        }

        ImGui.separatorText("Current Values (shader)");
        ImGui.textDisabled(String.format("normalBias=%.3f  pcfBias=%.4f", normalBias[0], pcfBias[0]));
        ImGui.textDisabled(String.format("intensityMult=%.2f  ambientMin=%.3f", intensityMult[0], ambientMin[0]));
    }

    // ---- Helpers ----

    private static int packColor(float[] rgb) {
        // Each float channel goes through class_9848.method_61326 before the three results are
        // combined by method_61323 into one int color.
        return class_9848.method_61323(
                class_9848.method_61326(rgb[0]),
                class_9848.method_61326(rgb[1]),
                class_9848.method_61326(rgb[2]));
    }
}
