/*
 * Registers four ImGui debug panels in two groups with the overlay manager, which then calls them
 * to draw. Light Info shows timings, light counts and voxel grid state from LightRenderer and
 * VoxelShadowGrid and switches debug modes; Light Editor and Flash Spawner edit persistent lights
 * and spawn timed flashes through LightRenderer; Distortion Test places one heat distortion test
 * source. Widget values live in static fields that persist across frames, and Light Info's Clear
 * All Lights also resets the editor's selectedLightId.
 */
package com.fenrolor.leklai.client.compat.imgui.overlay;

import com.fenrolor.leklai.client.compat.imgui.ImGuiOverlayManager;
import com.fenrolor.leklai.client.renderer.postprocess.HeatDistortionRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.light.PointLightData;
import com.fenrolor.leklai.client.renderer.postprocess.light.VoxelShadowGrid;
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
import net.minecraft.client.Minecraft;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

/**
 * Registers Leklai debug panels into ImGuiOverlayManager.
 */
@Environment(EnvType.CLIENT)
public final class LeklaiDebugOverlay {
    private static final String GROUP_LIGHTING = "Lighting";

    private LeklaiDebugOverlay() {
    }

    public static void register() {
        ImGuiOverlayManager.register(GROUP_LIGHTING, "Light Info", LeklaiDebugOverlay::renderLightInfo);
        ImGuiOverlayManager.register(GROUP_LIGHTING, "Light Editor", LeklaiDebugOverlay::renderLightEditor);
        ImGuiOverlayManager.register(GROUP_LIGHTING, "Flash Spawner", LeklaiDebugOverlay::renderFlashSpawner);

        ImGuiOverlayManager.register(GROUP_DISTORTION, "Distortion Test", LeklaiDebugOverlay::renderDistortionTest);
    }

    // ── Light Info ────────────────────────────────────────────────────────────
    private static final ImInt debugModeRef     = new ImInt(0);

    // ── Light Editor ──────────────────────────────────────────────────────────
    private static final ImString newLightId    = new ImString(64);
    /**
     * ID of the light the editor is bound to, or null; set by Add / Update, list selection and
     * Duplicate, cleared by Remove Selected and Clear All Lights.
     */
    private static       String   selectedLightId = null;
    /**
     * Arrays of one or three elements because ImGui widgets write edited values back into them in
     * place; they keep the editor's values between frames.
     */
    private static final float[]  editPos       = {0f, 70f, 0f};
    private static final float[]  editColor     = {1f, 1f, 1f};
    private static final float[]  editRadius    = {12f};
    private static final float[]  editIntensity = {2f};
    private static final ImBoolean editOcclusion = new ImBoolean(true);

    // ── Flash Spawner ─────────────────────────────────────────────────────────
    private static final float[] flashPos       = {0f, 70f, 0f};
    private static final float[] flashColor     = {1f, 1f, 1f};
    private static final float[] flashRadius    = {12f};
    private static final float[] flashIntensity = {2f};
    private static final int[]   flashDuration  = {60};
    /**
     * Kept apart from the editor fields, so spawning a flash never changes the selected light.
     */
    private static final ImBoolean flashOcclusion = new ImBoolean(false);

    static void renderLightInfo() {
        ImGui.separatorText("Performance");
        // Timings arrive in nanoseconds; integer division to microseconds then division by 1000.0
        // gives milliseconds, so 2,500,000 ns becomes 2500 µs and prints as 2.50 ms.
        long totalUs   = LightRenderer.getLastTotalTimeNs()      / 1000L;
        long voxelUs   = LightRenderer.getLastVoxelUpdateTimeNs() / 1000L;
        long postUs    = LightRenderer.getLastPostChainTimeNs()   / 1000L;
        ImGui.text(String.format("Total: %.2f ms", totalUs / 1000.0));
        ImGui.text(String.format("  Voxel Grid: %.4f ms", voxelUs / 1000.0));
        ImGui.text(String.format("  PostChain: %.2f ms", postUs / 1000.0));

        ImGui.separatorText("Lights");
        ImGui.text(String.format("Active: %d", LightRenderer.getLastLightCount()));
        ImGui.text(String.format("Persistent: %d", LightRenderer.getPersistentLightCount()));
        ImGui.text(String.format("Flashes: %d", LightRenderer.getActiveFlashCount()));

        Set<String> ids = LightRenderer.getLightIds();
        // The && skips the node for an empty set, and treePop runs only when treeNode returned
        // true, keeping the tree stack balanced.
        if (!ids.isEmpty() && ImGui.treeNode("Persistent Light IDs")) {
            for (String id : ids) {
                PointLightData light = LightRenderer.getLight(id);
                // An ID without data is listed by name alone.
                if (light != null) {
                    ImGui.bulletText(String.format("%s  r=%.1f i=%.1f occ=%s",
                            id, light.getRadius(), light.getIntensity(), light.isOcclusionEnabled()));
                } else {
                    ImGui.bulletText(id);
                }
            }
            ImGui.treePop();
        }

        ImGui.separatorText("Voxel Shadow Grid");
        ImGui.text(String.format("Ready: %s", VoxelShadowGrid.isReady()));
        ImGui.text(String.format("Grid: %d^3", 64));
        ImGui.text(String.format("Origin: %d, %d, %d",
                VoxelShadowGrid.getGridOriginX(),
                VoxelShadowGrid.getGridOriginY(),
                VoxelShadowGrid.getGridOriginZ()));

        ImGui.separatorText("Debug Visualization");
        // Reloaded from LightRenderer every frame so the buttons show the mode even if it changed
        // elsewhere; a click writes that button's value into both the ref and the renderer.
        debugModeRef.set(LightRenderer.getDebugMode());
        if (ImGui.radioButton("Off", debugModeRef, 0)) LightRenderer.setDebugMode(0);
        ImGui.sameLine();
        if (ImGui.radioButton("Voxel Grid", debugModeRef, 1)) LightRenderer.setDebugMode(1);
        ImGui.sameLine();
        if (ImGui.radioButton("Shadow", debugModeRef, 2)) LightRenderer.setDebugMode(2);
        if (ImGui.radioButton("Light Only", debugModeRef, 4)) LightRenderer.setDebugMode(4);

        ImGui.separatorText("Actions");
        if (ImGui.button("Rebuild Voxels")) VoxelShadowGrid.markDirty();
        ImGui.sameLine();
        if (ImGui.button("Clear All Lights")) {
            LightRenderer.clearLights();
            // Reset here too, so the editor does not stay bound to a light that was just cleared.
            selectedLightId = null;
        }

        String err = LightRenderer.getLastError();
        // The Error section appears only when the renderer reports a non-empty message.
        if (!err.isEmpty()) {
            ImGui.separatorText("Error");
            ImGui.textColored(1f, 0.3f, 0.3f, 1f, err);
        }
    }

    static void renderLightEditor() {
        Minecraft mc = Minecraft.getInstance();

        ImGui.separatorText("Properties");
        ImGui.inputText("ID", newLightId);
        ImGui.dragFloat3("Position", editPos, 0.1f);
        ImGui.sameLine();
        // Places the light one block above the player's feet; ignored when there is no player.
        if (ImGui.smallButton("From Player") && mc.player != null) {
            editPos[0] = (float) mc.player.getX();
            editPos[1] = (float) mc.player.getY() + 1f;
            editPos[2] = (float) mc.player.getZ();
        }
        ImGui.colorEdit3("Color", editColor);
        ImGui.sliderFloat("Radius", editRadius, 1f, 64f);
        ImGui.sliderFloat("Intensity", editIntensity, 0.1f, 10f);
        ImGui.checkbox("Occlusion (shadows)", editOcclusion);

        // Computed once so beginDisabled and endDisabled see the same value and stay paired; a
        // blank or whitespace-only ID disables Add / Update.
        boolean hasId = !newLightId.get().trim().isEmpty();
        if (!hasId) ImGui.beginDisabled();
        // Adds under the trimmed ID and binds the editor to it, so live editing below starts in
        // this same frame.
        if (ImGui.button("Add / Update")) {
            String id = newLightId.get().trim();
            int color = packColor(editColor);
            LightRenderer.addLight(id, new PointLightData(
                    new Vec3(editPos[0], editPos[1], editPos[2]),
                    color, editRadius[0], editIntensity[0], editOcclusion.get()));
            selectedLightId = id;
        }
        if (!hasId) ImGui.endDisabled();

        // Live update selected light when fields change
        if (selectedLightId != null) {
            PointLightData sel = LightRenderer.getLight(selectedLightId);
            if (sel != null && selectedLightId.equals(newLightId.get().trim())) {
                ImGui.sameLine();
                ImGui.textDisabled("(live)");
                // Update position/color/etc. directly on the data object.
                sel.setPosition(new Vec3(editPos[0], editPos[1], editPos[2]));
                sel.setColor(packColor(editColor));
                sel.setRadius(editRadius[0]);
                sel.setIntensity(editIntensity[0]);
                sel.setOcclusionEnabled(editOcclusion.get());
            }
        }

        // ── Persistent lights list ────────────────────────────────────────────
        ImGui.separatorText("Persistent Lights");
        Set<String> ids = LightRenderer.getLightIds();
        if (ids.isEmpty()) {
            ImGui.textDisabled("No persistent lights");
        } else {
            List<String> idList = new ArrayList<>(ids);
            if (ImGui.beginChild("LightList", 0, 150f, true)) {
                for (String id : idList) {
                    boolean selected = id.equals(selectedLightId);
                    if (ImGui.selectable(id, selected)) {
                        selectedLightId = id;
                        // Selecting a row copies that light, ID included, into the editor, which
                        // makes it the live-edited light.
                        loadLightIntoEditor(id);
                    }
                }
            }
            // ImGui needs endChild after beginChild whether or not beginChild returned true, so it
            // sits outside the if.
            ImGui.endChild();
        }

        // Shown only while the selection names a light that still exists.
        if (selectedLightId != null && LightRenderer.getLight(selectedLightId) != null) {
            if (ImGui.button("Remove Selected")) {
                LightRenderer.removeLight(selectedLightId);
                selectedLightId = null;
            }
            ImGui.sameLine();
            if (ImGui.button("Duplicate")) {
                PointLightData src = LightRenderer.getLight(selectedLightId);
                if (src != null) {
                    // The copy takes the ID with _copy appended and sits one block further along
                    // x; the editor then switches to it.
                    String dupId = selectedLightId + "_copy";
                    LightRenderer.addLight(dupId, new PointLightData(
                            src.getPosition().add(1, 0, 0), src.getColor(),
                            src.getRadius(), src.getIntensity(), src.isOcclusionEnabled()));
                    selectedLightId = dupId;
                    loadLightIntoEditor(dupId);
                }
            }
        }
    }

    /**
     * Does nothing for an unknown ID; otherwise fills every editor field and the ID field, so the
     * live-edit check matches on the next pass.
     */
    private static void loadLightIntoEditor(String id) {
        PointLightData light = LightRenderer.getLight(id);
        if (light == null) return;
        editPos[0] = (float) light.getPosition().x;
        editPos[1] = (float) light.getPosition().y;
        editPos[2] = (float) light.getPosition().z;
        editColor[0] = light.getRed();
        editColor[1] = light.getGreen();
        editColor[2] = light.getBlue();
        editRadius[0] = light.getRadius();
        editIntensity[0] = light.getIntensity();
        editOcclusion.set(light.isOcclusionEnabled());
        newLightId.set(id);
    }

    // ── Flash Spawner ─────────────────────────────────────────────────────────

    static void renderFlashSpawner() {
        Minecraft mc = Minecraft.getInstance();

        // The ##flash suffix is hidden from the label but keeps these widget IDs apart from
        // similarly labelled widgets.
        ImGui.dragFloat3("Position##flash", flashPos, 0.1f);
        ImGui.sameLine();
        if (ImGui.smallButton("Player##flash") && mc.player != null) {
            flashPos[0] = (float) mc.player.getX();
            flashPos[1] = (float) mc.player.getY() + 1f;
            flashPos[2] = (float) mc.player.getZ();
        }
        ImGui.colorEdit3("Color##flash", flashColor);
        ImGui.sliderFloat("Radius##flash", flashRadius, 1f, 64f);
        ImGui.sliderFloat("Intensity##flash", flashIntensity, 0.1f, 10f);
        ImGui.sliderInt("Duration (ticks)", flashDuration, 1, 200);
        ImGui.checkbox("Occlusion##flash", flashOcclusion);

        ImGui.spacing();
        // Each click adds an independent flash from the current fields, its duration in ticks
        // limited by the slider to 1–200.
        if (ImGui.button("Spawn Flash")) {
            int color = packColor(flashColor);
            LightRenderer.addFlash(new GlowFlash(
                    new Vec3(flashPos[0], flashPos[1], flashPos[2]),
                    color, flashRadius[0], flashIntensity[0],
                    flashDuration[0], flashOcclusion.get()));
        }
        ImGui.sameLine();
        ImGui.textDisabled(String.format("Active flashes: %d", LightRenderer.getActiveFlashCount()));
    }

    // ── Utility ───────────────────────────────────────────────────────────────

    private static int packColor(float[] rgb) {
        // Turns each 0–1 float channel into an 8-bit channel and packs the three, so white {1, 1,
        // 1} packs full red, green and blue.
        return ARGB.color(
                ARGB.as8BitChannel(rgb[0]),
                ARGB.as8BitChannel(rgb[1]),
                ARGB.as8BitChannel(rgb[2]));
    }

    /**
     * Used at registration further up, which works because it is a compile-time constant.
     */
    private static final String GROUP_DISTORTION = "Distortion";

    private static final float[] distortPos       = {8f, -58f, 8f};
    private static final float[] distortRadius     = {4f};
    private static final float[] distortIntensity  = {0.8f};
    /**
     * Whether this panel currently has a test source set; only the buttons below change it.
     */
    private static boolean distortActive = false;

    static void renderDistortionTest() {
        ImGui.separatorText("Test Source");
        ImGui.dragFloat3("Position", distortPos, 0.5f);
        ImGui.dragFloat("Radius", distortRadius, 0.1f, 0.5f, 32f);
        ImGui.dragFloat("Intensity", distortIntensity, 0.01f, 0f, 1f);

        ImGui.spacing();
        // With a source active, Clear removes it and Update resends the current fields; otherwise
        // the two spawn buttons create one.
        if (distortActive) {
            if (ImGui.button("Clear")) {
                HeatDistortionRenderer.clearTestSource();
                distortActive = false;
            }
            ImGui.sameLine();
            if (ImGui.button("Update")) {
                HeatDistortionRenderer.setTestSource(
                        new Vec3(distortPos[0], distortPos[1], distortPos[2]),
                        distortRadius[0], distortIntensity[0]);
            }
        } else {
            if (ImGui.button("Spawn at pos")) {
                HeatDistortionRenderer.setTestSource(
                        new Vec3(distortPos[0], distortPos[1], distortPos[2]),
                        distortRadius[0], distortIntensity[0]);
                distortActive = true;
            }
            ImGui.sameLine();
            // Copies the player's position into the fields first, so a later Update keeps the
            // source there unless edited; nothing happens without a player.
            if (ImGui.button("Spawn at player")) {
                var mc = Minecraft.getInstance();
                if (mc.player != null) {
                    var p = mc.player.position();
                    distortPos[0] = (float) p.x;
                    distortPos[1] = (float) p.y;
                    distortPos[2] = (float) p.z;
                    HeatDistortionRenderer.setTestSource(p, distortRadius[0], distortIntensity[0]);
                    distortActive = true;
                }
            }
        }

        // Checked again after the buttons, so the status line reflects a spawn or clear made this
        // frame.
        if (distortActive) {
            ImGui.textColored(0xFF00FF00,
                    "Active @ (%.1f, %.1f, %.1f)".formatted(distortPos[0], distortPos[1], distortPos[2]));
        }
    }
}
