/*
 * Draws two ImGui debug panels for whatever skill the SkillCastingManager singleton is currently
 * running: a tick timeline and a table that compares data sources. register hands both render
 * methods to ImGuiOverlayManager. After that, each call re-reads live state from the casting
 * manager, SkillRegistry and SkillAnimDataRegistry, and keeps nothing between frames. The timeline
 * turns ticks into pixels with tickToX, stacks phase segments, the skip tint, the playhead and
 * three marker rows, then ends with the status flags. While charging, it shows a progress bar
 * instead. The data panel sets the CastableSkill's own values beside the JSON-loaded SkillAnimData
 * and highlights whichever one wins.
 */
package com.fenrolor.leklai.client.compat.imgui;

import com.fenrolor.leklai.client.event.animation.KeyframeInstructable;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.loader.SkillAnimData;
import com.fenrolor.leklai.system.loader.SkillAnimDataRegistry;
import com.fenrolor.leklai.system.skill.CastableSkill;
import com.fenrolor.leklai.system.skill.HoldableSkill;
import com.fenrolor.leklai.system.skill.Skill;
import com.fenrolor.leklai.system.skill.SkillCastingManager;
import com.fenrolor.leklai.system.skill.SkillPhase;
import com.fenrolor.leklai.system.skill.SkillRegistry;
import com.fenrolor.leklai.system.skill.SkillTimings;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.keyframe.event.data.CustomInstructionKeyframeData;

import imgui.ImDrawList;
import imgui.ImGui;
import imgui.ImVec2;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * ImGui overlay panels for skill debugging.
 * <p>
 * Registers two panels in the "Skills" group:
 * <ul>
 *   <li>"Skill Timeline" — phase progress bar and action markers</li>
 *   <li>"Skill Data Sources" — Java vs JSON comparison table</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class SkillDebugOverlay {

	/**
	 * Both panels share this group name, so the overlay manager lists them together.
	 */
	private static final String GROUP = "Skills";

	// Phase colors (ImU32, RGBA packed as ABGR little-endian)
	private static final int COL_WINDUP     = ImGui.colorConvertFloat4ToU32(0.2f, 0.4f, 1.0f, 1.0f);
	private static final int COL_ACTIVE     = ImGui.colorConvertFloat4ToU32(1.0f, 0.27f, 0.27f, 1.0f);
	private static final int COL_RECOVERY   = ImGui.colorConvertFloat4ToU32(1.0f, 0.8f, 0.0f, 1.0f);
	private static final int COL_CHARGING   = ImGui.colorConvertFloat4ToU32(0.6f, 0.27f, 1.0f, 1.0f);
	/**
	 * The background is drawn first across the full bar, so any tick range without a phase segment
	 * stays this dark color.
	 */
	private static final int COL_BG         = ImGui.colorConvertFloat4ToU32(0.1f, 0.1f, 0.1f, 1.0f);
	private static final int COL_PLAYHEAD   = ImGui.colorConvertFloat4ToU32(1.0f, 1.0f, 1.0f, 1.0f);
	/**
	 * The alpha of 0.15 lets the skip region tint the phase segments drawn before it instead of
	 * hiding them.
	 */
	private static final int COL_SKIP       = ImGui.colorConvertFloat4ToU32(1.0f, 1.0f, 1.0f, 0.15f);

	// Marker colors
	private static final int COL_KFI        = ImGui.colorConvertFloat4ToU32(1.0f, 0.6f, 0.27f, 1.0f);
	/**
	 * Used for JSON markers and the JSON legend only when the Java side has no scheduled actions
	 * of its own.
	 */
	private static final int COL_JSON       = ImGui.colorConvertFloat4ToU32(0.27f, 0.8f, 1.0f, 1.0f);
	private static final int COL_SVA        = ImGui.colorConvertFloat4ToU32(0.27f, 1.0f, 0.27f, 1.0f);

	// Status colors
	private static final int COL_ACTIVE_SRC = ImGui.colorConvertFloat4ToU32(0.27f, 1.0f, 0.27f, 1.0f);
	/**
	 * A translucent gray marks a source that has data but loses to the higher-priority Java side.
	 */
	private static final int COL_OVERRIDDEN = ImGui.colorConvertFloat4ToU32(0.5f, 0.5f, 0.5f, 0.6f);

	/**
	 * Every member is static, so no instance is ever needed.
	 */
	private SkillDebugOverlay() {}

	/**
	 * Both panels show up only after this runs, and the overlay manager then invokes each method
	 * reference when it draws that panel.
	 */
	public static void register() {
		ImGuiOverlayManager.register(GROUP, "Skill Timeline", SkillDebugOverlay::renderTimeline);
		ImGuiOverlayManager.register(GROUP, "Skill Data Sources", SkillDebugOverlay::renderDataSources);
	}

	// ========== Panel 1: Timeline ==========

	private static void renderTimeline() {
		class_310 mc = class_310.method_1551();
		// getActionAnimation and the status flags both read field_1724, so the panel stops early
		// when it is null.
		if (mc.field_1724 == null) {
			ImGui.textDisabled("No player");
			return;
		}

		SkillCastingManager mgr = SkillCastingManager.getInstance();
		SkillPhase phase = mgr.getCurrentPhase();
		class_2960 skillId = mgr.getCurrentSkill();

		// Both checks are needed: if a non-IDLE phase still had a null id, the registry lookup
		// below would receive null.
		if (phase == SkillPhase.IDLE || skillId == null) {
			ImGui.textDisabled("IDLE — no active skill");
			return;
		}

		Skill skill = SkillRegistry.getSkill(skillId);
		if (skill == null) {
			ImGui.textDisabled("Unknown skill: " + skillId);
			return;
		}

		// Skill name + phase
		ImGui.text(skill.getName().getString());
		// sameLine keeps the skill name, the phase label and the optional speed on a single row.
		ImGui.sameLine();
		phaseColoredLabel(phase);
		ImGui.sameLine();

		// Speed info
		float speed = mgr.getAnimationSpeed();
		// The speed is printed only when it differs from 1, e.g. 1.5 shows as "(1.5x)".
		if (speed != 1.0f) {
			ImGui.textDisabled(String.format("(%.1fx)", speed));
			ImGui.sameLine();
		}

		// Charging: render progress bar instead
		if (mgr.isHolding() && phase == SkillPhase.CHARGING) {
			// The charging bar replaces the tick timeline and returns right away, because hold
			// progress is measured against max hold ticks, not phase timings.
			renderChargingBar(mgr, skill);
			return;
		}

		SkillTimings timings = mgr.getCurrentTimings();
		// Without timings there is nothing to scale against, so the rest of the panel, status
		// flags included, is skipped.
		if (timings == null) return;

		int elapsed = mgr.getElapsedTicks();
		int skipOffset = mgr.getSkipOffset();
		// Skipped windup ticks are added to the elapsed count so the playhead sits where the
		// animation really is; e.g. elapsed 5 with skipOffset 4 gives tick 9.
		int effectiveTick = elapsed + skipOffset;
		// The end of recovery is treated as the full length, so the bar spans tick 0 up to that
		// tick.
		int totalDuration = timings.recoveryEndTick();

		if (totalDuration <= 0) return;

		// Timeline bar
		ImGui.text(String.format("%d/%dt", effectiveTick, totalDuration));
		// The bar fills whatever width the window has left, so every pixel position below scales
		// with it.
		float barWidth = ImGui.getContentRegionAvailX();
		float barHeight = 20f;
		// Screen coordinates are captured because the draw list uses absolute positions rather
		// than the layout cursor.
		ImVec2 cursor = ImGui.getCursorScreenPos();
		float bx = cursor.x, by = cursor.y;

		ImDrawList drawList = ImGui.getWindowDrawList();

		// Background
		drawList.addRectFilled(bx, by, bx + barWidth, by + barHeight, COL_BG);

		// Phase segments (pixel positions from tick positions)
		float windupEnd = tickToX(timings.windupEndTick(), totalDuration, barWidth);
		// Each boundary is scaled the same way; e.g. windup end 10 of a 40-tick total on a 200 px
		// bar lands at 50 px.
		float activeEnd = tickToX(timings.activeEndTick(), totalDuration, barWidth);
		float recoveryStart = tickToX(timings.recoveryStartTick(), totalDuration, barWidth);
		float recoveryEnd = tickToX(timings.recoveryEndTick(), totalDuration, barWidth);

		// Windup
		if (timings.windupEndTick() > 0) {
			// Windup is drawn only when its end tick is positive, which avoids a zero-width
			// rectangle.
			drawList.addRectFilled(bx, by, bx + windupEnd, by + barHeight, COL_WINDUP);
		}
		// Active
		if (timings.activeEndTick() > timings.windupEndTick()) {
			// Active starts at the windup boundary and is skipped when it does not extend past it.
			drawList.addRectFilled(bx + windupEnd, by, bx + activeEnd, by + barHeight, COL_ACTIVE);
		}
		// Recovery
		if (timings.recoveryEndTick() > timings.recoveryStartTick()) {
			// Recovery uses its own start tick, so any gap after the active end shows the
			// background color.
			drawList.addRectFilled(bx + recoveryStart, by, bx + recoveryEnd, by + barHeight, COL_RECOVERY);
		}

		// Skip windup region
		if (skipOffset > 0) {
			// The skip tint covers ticks 0 to skipOffset and is drawn after the segments so it
			// overlays them.
			float skipEnd = tickToX(skipOffset, totalDuration, barWidth);
			drawList.addRectFilled(bx, by, bx + skipEnd, by + barHeight, COL_SKIP);
		}

		// Playhead
		if (effectiveTick <= totalDuration) {
			// The playhead is drawn only while the effective tick lies within the total duration.
			float px = tickToX(Math.min(effectiveTick, totalDuration), totalDuration, barWidth);
			drawList.addLine(bx + px, by - 2, bx + px, by + barHeight + 2, COL_PLAYHEAD, 2.0f);
		}

		// Phase boundary lines
		drawList.addLine(bx + windupEnd, by, bx + windupEnd, by + barHeight, 0x88FFFFFF, 1.0f);
		// Boundary lines mark only the windup and active ends; recovery start gets no line.
		drawList.addLine(bx + activeEnd, by, bx + activeEnd, by + barHeight, 0x88FFFFFF, 1.0f);

		// Advance cursor past the bar
		ImGui.dummy(barWidth, barHeight);

		// Markers row
		CastableSkill castable = skill instanceof CastableSkill c ? c : null;
		// Markers need the CastableSkill accessors for the action animation and the scheduled
		// actions.
		if (castable != null) {
			renderMarkers(castable, mc, totalDuration, barWidth, speed);
		}

		// Status flags come last, under the marker rows.
		renderStatusFlags(mc);
	}

	private static void renderChargingBar(SkillCastingManager mgr, Skill skill) {
		float chargePercent = mgr.getChargePercent();
		int holdElapsed = mgr.getHoldElapsedTicks();
		int maxHoldTicks = mgr.getMaxHoldTicks();

		// The charge fraction is scaled for display, so 0.42 prints as "42%".
		ImGui.text(String.format("%.0f%%  %dt/%dt", chargePercent * 100f, holdElapsed, maxHoldTicks));

		float barWidth = ImGui.getContentRegionAvailX();
		ImGui.progressBar(chargePercent, barWidth, 16f);

		// Min charge indicator
		float minCharge = 0f;
		// The minimum-charge hint appears only for a HoldableSkill that reports a positive
		// minimum.
		if (skill instanceof HoldableSkill hs) {
			minCharge = hs.getMinChargePercent();
		}
		if (minCharge > 0f) {
			// Min-charge hint as text
			ImGui.text(String.format("Min charge: %.0f%%", minCharge * 100f));
		}

		class_310 mc = class_310.method_1551();
		// The flags are drawn here as well, because renderTimeline returns right after calling
		// this method.
		renderStatusFlags(mc);
	}

	private static void renderMarkers(CastableSkill castable, class_310 mc, int totalDuration, float barWidth, float speed) {
		// The animation id can depend on field_1724, and the JSON data is looked up by that same
		// id.
		class_2960 animId = castable.getActionAnimation(mc.field_1724);
		SkillAnimData animData = animId != null ? SkillAnimDataRegistry.INSTANCE.get(animId) : null;
		// Java actions count as present when the list for argument 1 is non-empty; the same call
		// drives the green row and the data panel's Actions row.
		boolean hasJavaActions = !castable.getScheduledActions(1).isEmpty();
		boolean hasJsonActions = animData != null && animData.hasScheduledActions();

		ImGui.spacing();

		// There are three marker rows of 8 px each: keyframe instructions at the top, Java actions
		// 10 px down and JSON actions 20 px down.
		float markerHeight = 8f;
		ImVec2 cursor = ImGui.getCursorScreenPos();
		float mx = cursor.x, my = cursor.y;
		ImDrawList drawList = ImGui.getWindowDrawList();

		// KFI markers from keyframe data (warm orange)
		if (animId != null) {
			Animation anim = PlayerAnimResources.getAnimation(animId);
			if (anim != null && anim.keyFrames() != null) {
				CustomInstructionKeyframeData[] instrs = anim.keyFrames().customInstructions();
				if (instrs != null) {
					for (CustomInstructionKeyframeData kf : instrs) {
						// Keyframe ticks are divided by speed to match on-screen ticks, so tick 20
						// at speed 2 lands at 10. A non-positive speed uses the raw tick, which
						// avoids dividing by zero or a negative.
						int tick = speed > 0 ? Math.round(kf.getStartTick() / speed) : Math.round(kf.getStartTick());
						float x = mx + tickToX(tick, totalDuration, barWidth);
						// Small triangle
						drawList.addTriangleFilled(x, my, x - 3, my + markerHeight, x + 3, my + markerHeight, COL_KFI);
						// Label
						String label = kf.getInstructions().replace(";", "").trim();
						// Semicolons are stripped and the result trimmed; an instruction that ends
						// up empty gets a marker but no text.
						if (!label.isEmpty()) {
							drawList.addText(x + 5, my, COL_KFI, label);
						}
					}
				}
			}
		}

		// Java SVA markers (green) — only show if actions exist
		if (hasJavaActions) {
			List<CastableSkill.ScheduledAction> actions = castable.getScheduledActions(1);
			for (CastableSkill.ScheduledAction action : actions) {
				// Action ticks are scaled by speed exactly as the keyframe ticks are.
				int tick = speed > 0 ? Math.round(action.tick() / speed) : action.tick();
				float x = mx + tickToX(tick, totalDuration, barWidth);
				// The apex sits at the top of the second row and the base 8 px lower, so each
				// marker points up at its tick.
				drawList.addTriangleFilled(x, my + markerHeight + 2, x - 3, my + markerHeight * 2 + 2, x + 3, my + markerHeight * 2 + 2, COL_SVA);
			}
		}

		// JSON markers (cyan or overridden gray)
		if (hasJsonActions) {
			// When Java actions exist, the JSON entries are still drawn but grayed, because the
			// Java list takes precedence.
			int color = hasJavaActions ? COL_OVERRIDDEN : COL_JSON;
			for (SkillAnimData.ScheduledEntry entry : animData.scheduledActions()) {
				int tick = speed > 0 ? Math.round(entry.tick() / speed) : entry.tick();
				float x = mx + tickToX(tick, totalDuration, barWidth);
				drawList.addTriangleFilled(x, my + markerHeight * 2 + 4, x - 3, my + markerHeight * 3 + 4, x + 3, my + markerHeight * 3 + 4, color);
			}
		}

		// Advance past markers
		float totalMarkerHeight = markerHeight * 3 + 8;
		// This reserves 3 × 8 + 8 = 32 px, covering the lowest row's base at +28 plus a margin, so
		// later widgets start below the markers.
		ImGui.dummy(barWidth, totalMarkerHeight);

		// Legend (inline)
		legendDot(COL_KFI, "KFI (keyframe)");
		ImGui.sameLine();
		// The legend colors follow the same precedence as the markers: the Java entry is green
		// only when it has actions.
		legendDot(hasJavaActions ? COL_SVA : COL_OVERRIDDEN, hasJavaActions ? "SVA (active)" : "SVA");
		ImGui.sameLine();
		// The JSON legend dot is gray whenever Java actions exist; its label shows active,
		// overridden or plain JSON.
		legendDot(hasJavaActions ? COL_OVERRIDDEN : COL_JSON, hasJsonActions ? (hasJavaActions ? "JSON (overridden)" : "JSON (active)") : "JSON");
	}

	// ========== Panel 2: Data Sources ==========

	private static void renderDataSources() {
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null) {
			ImGui.textDisabled("No player");
			return;
		}

		SkillCastingManager mgr = SkillCastingManager.getInstance();
		class_2960 skillId = mgr.getCurrentSkill();
		SkillPhase phase = mgr.getCurrentPhase();

		if (phase == SkillPhase.IDLE || skillId == null) {
			ImGui.textDisabled("IDLE — no active skill");
			return;
		}

		Skill skill = SkillRegistry.getSkill(skillId);
		// Unlike the timeline, an unknown skill returns here without printing any text.
		if (skill == null) return;

		CastableSkill castable = skill instanceof CastableSkill c ? c : null;
		if (castable == null) {
			ImGui.textDisabled("Not a CastableSkill");
			return;
		}

		class_2960 animId = castable.getActionAnimation(mc.field_1724);
		SkillAnimData animData = animId != null ? SkillAnimDataRegistry.INSTANCE.get(animId) : null;

		ImGui.text("Skill: " + skillId);
		if (animId != null) {
			ImGui.text("Animation: " + animId);
		}
		// The type depends only on whether the castable implements KeyframeInstructable.
		ImGui.text("Type: " + (castable instanceof KeyframeInstructable ? "KeyframeInstructable" : "ScheduledAction"));

		ImGui.separator();

		// Priority comparison table (flags: Borders | RowBg)
		if (ImGui.beginTable("priority", 4, 1984)) {
			ImGui.tableSetupColumn("Data");
			ImGui.tableSetupColumn("Java (1st)");
			ImGui.tableSetupColumn("JSON (2nd)");
			ImGui.tableSetupColumn("Active");
			ImGui.tableHeadersRow();

			// Timings row
			@Nullable SkillTimings javaTimings = castable.getTimings(1);
			boolean jsonHasTimings = animData != null && animData.hasTimings();
			@Nullable SkillTimings jsonTimings = jsonHasTimings ? animData.timings() : null;

			// Java timings win whenever they are non-null. The JSON cell is highlighted only when
			// Java has none, and "derived" is shown when neither source has timings.
			boolean timingsFromJava = javaTimings != null;
			ImGui.tableNextRow();
			ImGui.tableSetColumnIndex(0);
			ImGui.text("Timings");
			ImGui.tableSetColumnIndex(1);
			if (javaTimings != null) {
				sourceLabel(String.format("%d/%d/%d", javaTimings.windupEndTick(), javaTimings.activeEndTick(), javaTimings.recoveryEndTick()), timingsFromJava);
			} else {
				ImGui.textDisabled("null");
			}
			ImGui.tableSetColumnIndex(2);
			if (jsonTimings != null) {
				sourceLabel(String.format("%d/%d/%d", jsonTimings.windupEndTick(), jsonTimings.activeEndTick(), jsonTimings.recoveryEndTick()), !timingsFromJava);
			} else {
				ImGui.textDisabled("none");
			}
			ImGui.tableSetColumnIndex(3);
			ImGui.textColored(0.27f, 1.0f, 0.27f, 1.0f, timingsFromJava ? "Java" : (jsonHasTimings ? "JSON" : "derived"));

			// Skip windup row
			int javaSkip = castable.getSkipWindupTicks();
			int jsonSkip = animData != null ? animData.skipWindupTicks() : 0;
			// Java skip wins only when it is positive, so a Java value of 0 falls through; e.g.
			// Java 0 with JSON 3 reports JSON.
			boolean skipFromJava = javaSkip > 0;
			ImGui.tableNextRow();
			ImGui.tableSetColumnIndex(0);
			ImGui.text("Skip Windup");
			ImGui.tableSetColumnIndex(1);
			sourceLabel(String.valueOf(javaSkip), skipFromJava);
			ImGui.tableSetColumnIndex(2);
			sourceLabel(String.valueOf(jsonSkip), !skipFromJava && jsonSkip > 0);
			ImGui.tableSetColumnIndex(3);
			String skipSrc = skipFromJava ? "Java" : (jsonSkip > 0 ? "JSON" : "default (0)");
			ImGui.textColored(0.27f, 1.0f, 0.27f, 1.0f, skipSrc);

			// Actions row
			List<CastableSkill.ScheduledAction> javaActions = castable.getScheduledActions(1);
			boolean jsonHasActions = animData != null && animData.hasScheduledActions();
			// Java actions win whenever their list is non-empty; otherwise JSON wins if it has
			// entries.
			boolean actionsFromJava = !javaActions.isEmpty();
			ImGui.tableNextRow();
			ImGui.tableSetColumnIndex(0);
			ImGui.text("Actions");
			ImGui.tableSetColumnIndex(1);
			sourceLabel(javaActions.isEmpty() ? "empty" : javaActions.size() + " actions", actionsFromJava);
			ImGui.tableSetColumnIndex(2);
			sourceLabel(jsonHasActions ? animData.scheduledActions().size() + " actions" : "none", !actionsFromJava && jsonHasActions);
			ImGui.tableSetColumnIndex(3);
			String actionSrc = actionsFromJava ? "Java" : (jsonHasActions ? "JSON" : "none");
			ImGui.textColored(0.27f, 1.0f, 0.27f, 1.0f, actionSrc);

			// Instruction path row
			ImGui.tableNextRow();
			ImGui.tableSetColumnIndex(0);
			ImGui.text("Instruction Path");
			ImGui.tableSetColumnIndex(1);
			// Only the Java column can carry an instruction path; the JSON column is always a
			// dash.
			if (castable instanceof KeyframeInstructable) {
				ImGui.textColored(1.0f, 0.6f, 0.27f, 1.0f, "KeyframeInstructable");
			} else {
				ImGui.textDisabled("—");
			}
			ImGui.tableSetColumnIndex(2);
			ImGui.textDisabled("—");
			ImGui.tableSetColumnIndex(3);
			// The active path follows the same KeyframeInstructable check used for the type line
			// above.
			ImGui.textColored(0.27f, 1.0f, 0.27f, 1.0f, castable instanceof KeyframeInstructable ? "Client KF" : "Server Queue");

			ImGui.endTable();
		}

		// Raw JSON tree
		if (animData != null) {
			ImGui.spacing();
			// treeNode returns true only while expanded, and treePop is paired with that branch
			// alone.
			if (ImGui.treeNode("Raw JSON Data (" + animId + ")")) {
				if (animData.hasTimings()) {
					SkillTimings t = animData.timings();
					ImGui.bulletText(String.format("timings: windup=%d active=%d total=%d",
							t.windupEndTick(), t.activeEndTick(), t.recoveryEndTick()));
				}
				// The skip value is printed even when it is zero, unlike the timings and actions,
				// which are printed only when present.
				ImGui.bulletText("skip_windup_ticks: " + animData.skipWindupTicks());
				if (animData.hasScheduledActions()) {
					for (SkillAnimData.ScheduledEntry e : animData.scheduledActions()) {
						ImGui.bulletText(String.format("action: tick=%d instruction=\"%s\"", e.tick(), e.instruction()));
					}
				}
				ImGui.treePop();
			}
		}
	}

	// ========== Helpers ==========

	private static float tickToX(int tick, int totalDuration, float barWidth) {
		// A non-positive total maps every tick to 0, which avoids a division by zero.
		if (totalDuration <= 0) return 0f;
		// The result is not clamped, so ticks past the total map beyond barWidth.
		return ((float) tick / totalDuration) * barWidth;
	}

	private static void phaseColoredLabel(SkillPhase phase) {
		float r, g, b;
		// The RGB values match the COL_ phase constants; any other phase is shown in gray.
		switch (phase) {
			case WINDUP -> { r = 0.2f; g = 0.4f; b = 1.0f; }
			case ACTIVE -> { r = 1.0f; g = 0.27f; b = 0.27f; }
			case RECOVERY -> { r = 1.0f; g = 0.8f; b = 0.0f; }
			case CHARGING -> { r = 0.6f; g = 0.27f; b = 1.0f; }
			default -> { r = 0.5f; g = 0.5f; b = 0.5f; }
		}
		ImGui.textColored(r, g, b, 1.0f, phase.name());
	}

	/**
	 * The winning source is drawn in green; the other one uses the disabled text style.
	 */
	private static void sourceLabel(String text, boolean isActive) {
		if (isActive) {
			ImGui.textColored(0.27f, 1.0f, 0.27f, 1.0f, text);
		} else {
			ImGui.textDisabled(text);
		}
	}

	private static void legendDot(int color, String label) {
		ImVec2 pos = ImGui.getCursorScreenPos();
		// The dot is centered 4 px right and 6 px down inside the 10 × 12 box reserved by dummy,
		// so the label follows on the same line.
		ImGui.getWindowDrawList().addCircleFilled(pos.x + 4, pos.y + 6, 4, color);
		ImGui.dummy(10, 12);
		ImGui.sameLine();
		ImGui.text(label);
	}

	private static void renderStatusFlags(class_310 mc) {
		if (mc.field_1724 == null) return;
		// When the component is absent, getNullable yields null and no flags are drawn.
		PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(mc.field_1724);
		if (cc == null) return;
		ImGui.spacing();
		ImGui.separator();
		// IF, SA and FG reflect hasIFrame, hasSuperArmor and isForwardGuard, in that order, on one
		// row.
		statusFlag("IF", cc.hasIFrame());
		ImGui.sameLine();
		statusFlag("SA", cc.hasSuperArmor());
		ImGui.sameLine();
		statusFlag("FG", cc.isForwardGuard());
	}

	private static void statusFlag(String label, boolean active) {
		// An active flag uses the same green as the winning-source labels.
		if (active) {
			ImGui.textColored(0.27f, 1.0f, 0.27f, 1.0f, label);
		} else {
			ImGui.textDisabled(label);
		}
	}
}
