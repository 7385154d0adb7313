/*
 * Each frame, unless the GUI is hidden or a screen is open, the renderer gathers the skills whose
 * cooldowns are still running, sorts them by id, and lays them out row by row in a four-column
 * grid anchored below and right of the screen centre. Each cell gets a background, an outline, the
 * skill icon and a cooldown shade, all drawn through SkillHudOverlayRenderer helpers. The shade's
 * size is the remaining time divided by the skill's cooldown at the player's current skill level.
 */
package com.fenrolor.leklai.client.event.hudelement;

import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.cooldown.ClientSkillCooldowns;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

/**
 * A small grid, right of and below the crosshair, of every skill whose cooldown is still running (bound
 * or not), each with its cooldown shade and the seconds left. Skills appear in id order, so an icon keeps its
 * cell while it cools down.
 */
@Environment(EnvType.CLIENT)
public final class SkillCooldownGridRenderer implements HudElement {
    private static final int COLUMNS = 4;
    private static final int CELL_SIZE = 18;
    private static final int CELL_GAP = 2;
    /** Offset of the grid's top-left corner from the screen centre. */
    private static final int OFFSET_X = 12;
    private static final int OFFSET_Y = 12;
    private static final int BG_COLOR = 0x90101018;
    private static final int BORDER_COLOR = 0xC03A3A48;

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, @NonNull DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        // The grid is also hidden whenever any screen is open.
        if (client.player == null || client.options.hideGui || client.screen != null) return;

        List<Identifier> cooling = coolingSkills();
        if (cooling.isEmpty()) return;

        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.getNullable(client.player);
        int x0 = graphics.guiWidth() / 2 + OFFSET_X;
        int y0 = graphics.guiHeight() / 2 + OFFSET_Y;
        for (int i = 0; i < cooling.size(); i++) {
            Identifier skillId = cooling.get(i);
            Skill skill = SkillRegistry.getSkill(skillId);
            // A skill id missing from the registry is skipped, but its index is still used up, so
            // its cell stays empty.
            if (skill == null) continue;
            // Cells fill row by row: for example i = 5 gives column 1 and row 1, so the cell sits
            // 20 pixels right of and 20 below the grid origin.
            int x = x0 + (i % COLUMNS) * (CELL_SIZE + CELL_GAP);
            int y = y0 + (i / COLUMNS) * (CELL_SIZE + CELL_GAP);
            // The level is at least 1, and a missing class component also counts as level 1, so
            // getCooldown always gets a level of 1 or more.
            int level = classComponent != null ? Math.max(1, classComponent.getSkillLevel(skillId)) : 1;
            float remaining = ClientSkillCooldowns.getRemainingSeconds(skillId);

            graphics.fill(x, y, x + CELL_SIZE, y + CELL_SIZE, BG_COLOR);
            graphics.outline(x, y, CELL_SIZE, CELL_SIZE, BORDER_COLOR);
            int size = SkillHudOverlayRenderer.ICON_SIZE;
            // The icon sits 1 pixel inside the cell, inside its outline.
            SkillHudOverlayRenderer.drawSkillIcon(graphics, client.font, skill, x + 1, y + 1, size, 1.0f);
            SkillHudOverlayRenderer.drawCooldown(graphics, client.font, x + 1, y + 1, size,
                    SkillHudOverlayRenderer.cooldownFraction(remaining, skill.getCooldown(level)), remaining, 1.0f);
        }
    }

    /** The skills still cooling down, in id order. */
    private static List<Identifier> coolingSkills() {
        List<Identifier> result = new ArrayList<>();
        for (Identifier skillId : ClientSkillCooldowns.getActiveCooldownSkills()) {
            // Each id is filtered again through isCoolingDown, so the grid lists exactly the
            // remaining times that the shade helper treats as still running.
            if (SkillHudOverlayRenderer.isCoolingDown(ClientSkillCooldowns.getRemainingSeconds(skillId))) {
                result.add(skillId);
            }
        }
        // Ids are sorted by their full string form (namespace and path), so cells keep a stable
        // order across frames whatever order the cooldown source returns; when one cooldown ends,
        // the later icons move back one cell.
        result.sort(Comparator.comparing(Identifier::toString));
        return result;
    }
}
