/*
 * Shows a player's class skills as a pannable, zoomable graph and turns clicks on nodes into
 * learn, upgrade and unlearn requests sent to the server. On construction it collects the skills
 * available to the current class, lays them out from a datapack layout when one is registered for
 * the class or from a tier grid otherwise, and fits the camera around them. Each render call
 * stores the panel bounds, recomputes which node is under the mouse, and then draws the
 * background, connections, nodes, overlays and tooltip. Input handlers use that hover index from
 * the last render and offer each event first to the camera, then to the layout editor, then to the
 * skill actions. The editor moves the same node objects, and its export writes their layout JSON
 * to the clipboard and to the config directory.
 */
package com.fenrolor.leklai.client.screen.component.tree;

import com.mojang.blaze3d.platform.InputConstants;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.client.screen.component.behavior.CameraBehavior;
import com.fenrolor.leklai.client.screen.component.behavior.EditorModeBehavior;
import com.fenrolor.leklai.client.screen.component.behavior.IDraggableItem;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.living.SkillTreeLayoutData;
import com.fenrolor.leklai.common.init.core.LeklaiDynamicRegistries;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.common.network.server.SkillActionPayloadC2S;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.plateau.client.v1.ui.core.RenderHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import org.lwjgl.glfw.GLFW;

/**
 * Holds both the node layout and the per-frame view state, so one instance belongs to one open
 * screen and one player class.
 */
public final class SkillTreeViewer {
    // Layout constants
    private static final int SKILL_SIZE = 32;
    /**
     * Horizontal distance between tier columns in the automatic layout, so tier 2 sits at x = 100
     * + 2 * 360 = 820.
     */
    private static final int TIER_SPACING = 360;
    /**
     * Vertical gap between nodes in one automatic column; with the 32-pixel node it gives a row
     * pitch of 92.
     */
    private static final int SKILL_SPACING = 60;
    /**
     * Margin used both as the automatic layout's origin offset and as the padding passed to the
     * camera fit.
     */
    private static final int TREE_PADDING = 100;

    /**
     * Level dots are 4-pixel squares, 3 pixels apart, drawn 6 pixels below the node.
     */
    private static final int DOT_SIZE = 4;
    private static final int DOT_SPACING = 3;
    private static final int DOTS_OFFSET_Y = 6;

    // Colors
    private static final int TREE_BG = 0xFF091219;

    /**
     * Border colours for the four node states picked in getNodeBorderColor; the GLOW values
     * replace the first two while hovered.
     */
    private static final int NODE_LEARNED = 0xFF238636;
    private static final int NODE_AVAILABLE = 0xFFDA8B00;
    private static final int NODE_LOCKED = 0xFF656D76;
    private static final int NODE_ERROR = 0xFFFD7A5C;

    private static final int GLOW_LEARNED = 0xFF2EA043;
    private static final int GLOW_AVAILABLE = 0xFFF2CC60;

    private static final int DOT_LEARNED = 0xFFFFC107; // Gold for learned
    private static final int DOT_UNLEARNED = 0xFF404040; // Gray for unlearned
    private static final int DOT_BORDER_LEARNED = 0xFFFFD54F;
    private static final int DOT_BORDER_UNLEARNED = 0xFF2A2A2A;

    // Textures
    private static final Identifier BG_1 = Leklai.id("textures/gui/screen/star.png");
    /**
     * Sprite handed to GuiUtils.renderConnectLine for every prerequisite link.
     */
    private static final Identifier SPRITE_SKILL_CONNECT = Leklai.id("screen/direct_connection");
    /**
     * Border atlas drawn over each node: a 32x64 sprite whose upper half is used for learned
     * skills and whose lower half for the rest.
     */
    private static final Identifier SPRITE_SKILL_BORDER = Leklai.id("screen/skill_border");

    // Background texture dimensions
    private static final int PARALLAX_TEXTURE_WIDTH = 3840;
    /**
     * Size of one star background tile in world-offset units; renderStars tiles this rectangle to
     * cover the panel.
     */
    private static final int PARALLAX_TEXTURE_HEIGHT = 2160;

    // Core data
    private final PlayerClassComponent classComponent;
    /**
     * Used for the player, level, window, clipboard and sound manager, so those must be available
     * while the viewer is live.
     */
    private final Minecraft client;
    /**
     * Captured once at construction; later class changes do not change where layouts are looked up
     * or exported.
     */
    private final Identifier classLayoutId; // Needed for saving file in correct directory
    /**
     * Node order matters: it is the draw order, the hover search order and the index space used by
     * hoveredNodeIndex and the editor's dragged index.
     */
    private final List<SkillTreeNode> treeNodes = new ArrayList<>();
    /**
     * Maps each skill to its node so renderConnections can find a prerequisite's node; a
     * prerequisite outside this class's skill list has no entry and draws no line.
     */
    private final Map<Skill, SkillTreeNode> nodeMap = new HashMap<>();

    // Behaviors
    private final CameraBehavior camera;
    /**
     * Built over treeNodes, which is only cleared and refilled in place, never reassigned.
     */
    private final EditorModeBehavior<SkillTreeNode> editor;

    // Panel bounds (set during render)
    private int panelX, panelY, panelWidth, panelHeight;
    /**
     * Index into treeNodes of the node under the mouse, or -1; recomputed every render and read by
     * the click handler afterwards.
     */
    private int hoveredNodeIndex = -1;
    /**
     * Remembers whether the previous hover check found a node, so the hover sound plays only when
     * the mouse enters a node rather than on every frame.
     */
    private boolean wasNodeHovered = false;

    /**
     * Requires a player class to be set on the component, because its id is read immediately.
     */
    public SkillTreeViewer(PlayerClassComponent classComponent, Minecraft client) {
        this.classComponent = classComponent;
        this.client = client;
        this.classLayoutId = classComponent.getCurrentClass().getId();

        // Initialize behaviors
        this.camera = new CameraBehavior();
        // Zoom is held between 0.2 and 1.0, so the tree can be shrunk for overview but never
        // magnified past its natural size.
        this.camera.setZoomLimits(0.2, 1.0);
        this.editor = new EditorModeBehavior<>(treeNodes, camera);
        this.editor.setSnapGridSize(5); // Snap to 5-pixel grid
        this.editor.setOnExport(this::handleExport);
        // Only the enabling direction shows a message; turning the editor off is silent.
        this.editor.setOnToggle(() -> {
            if (editor.isEnabled()) {
                client.player.sendOverlayMessage(Component.literal("[EDITOR MODE ENABLED]")
                    .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));
            }
        });

        // Runs last so the camera and editor exist before the nodes are built and the camera is
        // fitted.
        buildSkillTreeAndCamera();
    }

    /**
     * Toggle layout editor mode
     */
    public void toggleEditorMode() {
        editor.toggle();
    }

    /**
     * Build tree and auto-center camera
     */
    private void buildSkillTreeAndCamera() {
        // Both collections are cleared so a rebuild never keeps nodes from a previous class or
        // layout.
        treeNodes.clear();
        nodeMap.clear();

        // A datapack layout is only looked up while a level is loaded; otherwise, or when the
        // class has no registered layout, the tier grid is used.
        List<Skill> skills = getSkillsForClass(classComponent.getCurrentClass());

        // Try to load datapack layout
        SkillTreeLayoutData layout = client.level != null ?
            LeklaiDynamicRegistries.skillTreeLayouts(client.level.registryAccess()).getValue(classLayoutId) : null;

        if (layout != null) {
            buildFromDatapack(skills, layout);
        } else {
            buildAutoLayout(skills);
        }

        // Auto-center camera on content
        fitCameraToContent();
    }

    /**
     * Build tree using datapack layout data
     */
    private void buildFromDatapack(List<Skill> skills, SkillTreeLayoutData layout) {
        // Skills missing from the layout are not dropped but stacked below one another at x = 0.
        for (Skill skill : skills) {
            SkillTreeLayoutData.NodePosition pos = layout.getPosition(skill.getId());

            int x, y;
            float scale;

            if (pos != null) {
                // Use position from datapack
                x = pos.x();
                y = pos.y();
                scale = pos.scale();
            } else {
                // Fallback: stack unplaced skills in a column at x = 0
                x = 0;
                // Uses the count of nodes already added, placed or not, so the fourth skill
                // processed lands at y = 3 * 52 = 156 even if the first three came from the
                // layout.
                y = treeNodes.size() * 52;
                scale = 1.0f;
            }

            // Calculate tier based on prerequisites depth
            int tier = calculateTier(skill);

            SkillTreeNode node = new SkillTreeNode(skill, tier, x, y, scale);
            treeNodes.add(node);
            nodeMap.put(skill, node);
        }
    }

    private void buildAutoLayout(List<Skill> skills) {
        // TreeMap keeps tiers in ascending order, so nodes are appended column by column from tier
        // 0 upward.
        Map<Integer, List<Skill>> tierMap = new TreeMap<>();
        for (Skill skill : skills) {
            int tier = calculateTier(skill);
            tierMap.computeIfAbsent(tier, k -> new ArrayList<>()).add(skill);
        }
        
        // Within a column, cheaper skills come first, i.e. nearer the top; equal costs keep their
        // registry order because the sort is stable.
        tierMap.values().forEach(list -> list.sort(Comparator.comparingInt(Skill::getBaseClassPointCost)));

        // Position nodes - NO DIAGONAL OFFSETS for straight lines
        for (Map.Entry<Integer, List<Skill>> entry : tierMap.entrySet()) {
            int tier = entry.getKey();
            List<Skill> tierSkills = entry.getValue();

            // Every node of a tier shares this x, giving straight vertical columns.
            int tierX = TREE_PADDING + (tier * TIER_SPACING);

            for (int i = 0; i < tierSkills.size(); i++) {
                Skill skill = tierSkills.get(i);

                // Straight vertical line - all nodes in this tier at same X
                int nodeY = TREE_PADDING + (i * (SKILL_SPACING + 32));

                SkillTreeNode node = new SkillTreeNode(skill, tier, tierX, nodeY, 1.0f);
                treeNodes.add(node);
                nodeMap.put(skill, node);
            }
        }
    }

    /**
     * With no nodes the camera is left untouched.
     */
    private void fitCameraToContent() {
        if (treeNodes.isEmpty()) return;

        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

        for (SkillTreeNode node : treeNodes) {
            // The bounding box extends each node by the unscaled 32-pixel SKILL_SIZE regardless of
            // the node's own scale.
            minX = Math.min(minX, node.getX());
            maxX = Math.max(maxX, node.getX() + SKILL_SIZE);
            minY = Math.min(minY, node.getY());
            maxY = Math.max(maxY, node.getY() + SKILL_SIZE);
        }

        camera.fitToContent(minX, minY, maxX, maxY, TREE_PADDING);
    }

    /**
     * Tier is the length of the longest prerequisite chain below the skill: a root is 0, a skill
     * needing only a root is 1, and a skill needing both of those is max(0, 1) + 1 = 2.
     */
    private int calculateTier(Skill skill) {
        return calculateTier(skill, new HashSet<>());
    }

    private int calculateTier(Skill skill, Set<Identifier> visited) {
        // A skill already on the current chain counts as tier 0, which stops a prerequisite loop
        // from recursing forever.
        if (visited.contains(skill.getId())) return 0; // Circular dependency protection
        visited.add(skill.getId());

        if (skill.getPrerequisites().isEmpty()) return 0;

        int maxTier = 0;
        for (Skill.SkillRequirement req : skill.getPrerequisites()) {
            Skill prereq = SkillRegistry.getSkill(req.skillId());
            // Prerequisite ids that the registry does not know are ignored, so a skill whose only
            // prerequisites are unknown still ends up at tier 1.
            if (prereq != null) {
                // Each branch gets its own copy of the visited set, so a prerequisite reached
                // through two different paths is counted on both instead of being treated as a
                // loop.
                maxTier = Math.max(maxTier, calculateTier(prereq, new HashSet<>(visited)));
            }
        }
        return maxTier + 1;
    }

    /**
     * Client-side check run before sending a single unlearn; the checks go config switch, class
     * skill, the basic skill, level-1 default skill, then dependents.
     */
    private boolean canUnlearnSkill(Skill skill) {
        // Check if unlearning is enabled
        if (!LeklaiServerConfig.getInstance().unlearnskill) {
            return false;
        }

        // Can't unlearn class skills
        if (skill.isClassSkill()) {
            return false;
        }

        // Can't unlearn Basic Skill
        if (skill.getId().equals(LeklaiClassesSkill.BASIC_SKILL.id())) {
            return false;
        }

        // Get current skill level
        int currentLevel = classComponent.getSkillLevel(skill.getId());

        // Can't unlearn default skills if at level 1
        if (skill.isDefaultSkill() && currentLevel <= 1) {
            return false;
        }

        // Check if any OTHER skills depend on this skill
        List<Identifier> dependentSkills = findDependentSkills(skill.getId(), currentLevel);
        return dependentSkills.isEmpty();
    }

    /**
     * Returns the learned skills of the current class whose requirement on skillId would no longer
     * be met after lowering it by one level, e.g. from level 3 to 2 against a minLevel of 3.
     */
    private List<Identifier> findDependentSkills(Identifier skillId, int currentLevel) {
        List<Identifier> dependentSkills = new ArrayList<>();

        List<Skill> allSkills = getSkillsForClass(classComponent.getCurrentClass());

        for (Skill skill : allSkills) {
            // Skip if player hasn't learned this skill
            if (!classComponent.hasLearnedSkill(skill.getId())) {
                continue;
            }

            // Check if this skill requires the skill we're trying to unlearn
            for (Skill.SkillRequirement req : skill.getPrerequisites()) {
                // Only the first requirement naming skillId is checked per skill, because of the
                // break below.
                if (req.skillId().equals(skillId)) {
                    // Check if unlearning would break the requirement
                    // If current level is 1, new level would be 0 (unlearned)
                    // If current level > 1, new level would be currentLevel - 1
                    int newLevel = currentLevel <= 1 ? 0 : currentLevel - 1;

                    if (newLevel < req.minLevel()) {
                        dependentSkills.add(skill.getId());
                    }
                    break;
                }
            }
        }

        return dependentSkills;
    }

    /**
     * Render with camera transform and editor overlay
     */
    public void render(GuiGraphicsExtractor context, Font textRenderer, int x, int y, int width, int height,
                       float delta, double mouseX, double mouseY) {
        // Store panel bounds
        this.panelX = x;
        // Bounds are saved before the size check so hover detection and the editor overlay always
        // use the latest panel rectangle.
        this.panelY = y;
        this.panelWidth = width;
        this.panelHeight = height;

        // A zero or negative panel draws nothing and also skips the hover and camera updates.
        if (width <= 0 || height <= 0) return;

        // Update camera viewport
        camera.setViewport(x, y, width, height);

        renderParallaxBackground(context, x, y, width, height);

        context.outline(x, y, width, height, 0xFF30363D);

        // With no nodes the hover state is not recomputed, so hoveredNodeIndex keeps its previous
        // value.
        if (treeNodes.isEmpty()) {
            context.centeredText(textRenderer,
                Component.literal("No skills available").withStyle(ChatFormatting.GRAY),
                x + width / 2, y + height / 2, 0xFF888888);
            return;
        }

        // Update hover state with world coordinates
        updateHoverState(mouseX, mouseY);

        // Update animations & transitions
        camera.update(delta);

        // Enable scissor & apply camera transform
        context.enableScissor(x, y, x + width, y + height);
        // Everything drawn from here until removeTransform is in world coordinates and clipped to
        // the panel.
        camera.applyTransform(context);

        // Render connections (background layer)
        renderConnections(context);

        // Render nodes
        for (int i = 0; i < treeNodes.size(); i++) {
            SkillTreeNode node = treeNodes.get(i);

            boolean isHovered = (i == hoveredNodeIndex);
            // The editor's dragged index refers to the same positions in treeNodes.
            boolean isDragged = editor.isEnabled() && i == editor.getDraggedItemIndex();

            renderSkillNode(context, textRenderer, node, node.getX(), node.getY(), isHovered, isDragged);
        }

        // Clear camera transform & scissor
        camera.removeTransform(context);
        // Editor text and the tooltip below are drawn after this point, in screen coordinates and
        // without clipping.
        context.disableScissor();

        // Overlays (outside camera transform)
        if (editor.isEnabled()) {
            renderEditorOverlay(context, textRenderer, mouseX, mouseY);
        }

        // Render tooltip (outside camera transform, only for hovering, NOT while dragging)
        if (hoveredNodeIndex >= 0 && hoveredNodeIndex < treeNodes.size()) {
            // Don't render tooltips if we're actively interacting with editor
            if (!editor.isDragging()) {
                renderSkillTooltip(context, textRenderer, treeNodes.get(hoveredNodeIndex), mouseX, mouseY);
            }
        }
    }

    private void renderParallaxBackground(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        // The solid fill is drawn before the scissor is set, so it fills the panel even where star
        // tiles do not reach.
        RenderHelper.rectangle(context, x, y, width, height, TREE_BG);
        // Apply scissor to prevent background from rendering outside panel
        context.enableScissor(x, y, x + width, y + height);

        // Draw stars
        renderStars(context, x, y, width, height);

        // Disable scissor
        context.disableScissor();
    }
    
    private void renderEarth(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        // 1. Calculate Parallax Offset
        // Factor 0.35 means it moves 35% as fast as the main camera (Distant object)
        int ox = (int)(-camera.getCamX() * 0.35f);
        int oy = (int)(-camera.getCamY() * 0.35f);
        
        // 2. Center the image
        // If camera is at 0,0, this centers the image in the panel
        int baseX = x + (width / 2) - (3840 / 2);
        int baseY = y + (height / 2) - (2160 / 2);
        
        // 3. Apply Parallax
        int drawX = baseX + ox;
        int drawY = baseY + oy;
    }

    /**
     * Star tiles move at 0.2 of the camera offset, so the backdrop drifts slower than the nodes.
     */
    private void renderStars(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        // Slow parallax (0.2x camera speed)
        double ox = -camera.getCamX() * 0.2f;
        double oy = -camera.getCamY() * 0.2f;

        // Tiling Logic
        double offsetX = ox % PARALLAX_TEXTURE_WIDTH;
        // Reduces the offset into one tile width and height and then makes it non-negative; camX
        // 1000 gives ox of about -200, which becomes offsetX 3640.
        double offsetY = oy % PARALLAX_TEXTURE_HEIGHT;
        if (offsetX < 0) offsetX += PARALLAX_TEXTURE_WIDTH;
        if (offsetY < 0) offsetY += PARALLAX_TEXTURE_HEIGHT;

        // Starts one tile before the wrapped offset so the left and top edges are always covered;
        // with offsetX 3640 the first tile begins at x - 200.
        int startTx = x + (int)offsetX - PARALLAX_TEXTURE_WIDTH;
        int startTy = y + (int)offsetY - PARALLAX_TEXTURE_HEIGHT;

        // Loops one tile past the panel's far edge so partial tiles on the right and bottom are
        // also drawn.
        for (int tx = startTx; tx < x + width + PARALLAX_TEXTURE_WIDTH; tx += PARALLAX_TEXTURE_WIDTH) {
            for (int ty = startTy; ty < y + height + PARALLAX_TEXTURE_HEIGHT; ty += PARALLAX_TEXTURE_HEIGHT) {
                context.blit(RenderPipelines.GUI_TEXTURED, BG_1, tx, ty, 0, 0,
                    PARALLAX_TEXTURE_WIDTH, PARALLAX_TEXTURE_HEIGHT, PARALLAX_TEXTURE_WIDTH / 9, PARALLAX_TEXTURE_HEIGHT / 9);
            }
        }
    }

    /**
     * Drawn in screen space at fixed offsets from the panel corner, so it does not move with the
     * camera.
     */
    private void renderEditorOverlay(GuiGraphicsExtractor context, Font textRenderer, double mouseX, double mouseY) {
        context.text(textRenderer,
                Component.literal("[EDITOR MODE]")
                        .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD),
                panelX + 5, panelY + 5, 0xFFFFFF00);

        // Show hovered node coordinates
        if (hoveredNodeIndex >= 0 && hoveredNodeIndex < treeNodes.size()) {
            SkillTreeNode node = treeNodes.get(hoveredNodeIndex);
            String coords = String.format("X: %d, Y: %d", node.getX(), node.getY());
            context.text(textRenderer,
                Component.literal(coords).withStyle(ChatFormatting.WHITE),
                panelX + 5, panelY + 18, 0xFFFFFFFF);
        }

        context.text(textRenderer,
                Component.literal("Drag: Move | E: Export | F8: Exit Editor")
                        .withStyle(ChatFormatting.GRAY),
                panelX + 5, panelY + panelHeight - 12, 0xFF888888);
    }

    /**
     * Handle layout export: copy to clipboard, save to the config directory and notify the player
     */
    private void handleExport(String json) {
        // 1. Copy to Clipboard
        client.keyboardHandler.setClipboard(json);

        // The clipboard is set first, so the layout is kept even if writing the file fails below.
        assert client.player != null;
        try {
            // 2. Save directly to config/leklai/skill_tree_layouts/
            Path configDir = FabricLoader.getInstance().getConfigDir();
            // Target is config/leklai/skill_tree_layouts/<namespace>/<path>.json, e.g. an id
            // leklai:warrior becomes leklai/warrior.json under that folder.
            Path layoutsBaseDir = configDir.resolve("leklai").resolve("skill_tree_layouts");

            // Sub-folder per namespace, file named after the identifier path
            Path namespaceDir = layoutsBaseDir.resolve(classLayoutId.getNamespace());
            Path filePath = namespaceDir.resolve(classLayoutId.getPath() + ".json");

            Files.createDirectories(namespaceDir);
            Files.writeString(filePath, json);

            // 3. Notify player with path
            Component message = Component.literal("Layout copied to clipboard and saved to:\n")
                    .withStyle(ChatFormatting.GREEN)
                    .append(Component.literal(filePath.toString())
                            .withStyle(ChatFormatting.WHITE))
                    .append(Component.literal("\n\nTo make this layout permanent/distributable:\n").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal("Copy the file to a resource pack or data pack at:\n").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal("data/" + classLayoutId.getNamespace() + "/leklai/skill_tree_layouts/" + classLayoutId.getPath() + ".json")
                            .withStyle(ChatFormatting.AQUA));

            // The message also gives the datapack-relative path where the same file would be read
            // as a registered layout.
            client.player.sendSystemMessage(message);
            Leklai.LOGGER.info("[SkillTreeEditor] Saved layout for {} to {}", classLayoutId, filePath);

        } catch (IOException e) {
            // Failures to create the folder or write the file are reported to the player and
            // logged; nothing is thrown out of the export callback.
            Component errorMessage = Component.literal("Layout copied to clipboard, but failed to save file: " + e.getMessage())
                    .withStyle(ChatFormatting.RED);
            client.player.sendSystemMessage(errorMessage);
            Leklai.LOGGER.error("[SkillTreeEditor] Failed to save layout for {}", classLayoutId, e);
        }

        // 4. Log to console
        Leklai.LOGGER.info("[SkillTreeEditor] Exported layout:\n{}", json);
    }

    private void updateHoverState(double mouseX, double mouseY) {
        // Reset first so a stale index never survives a frame in which the mouse has moved off
        // every node.
        hoveredNodeIndex = -1;

        // The panel edges are inclusive; outside them no node can be hovered even if it is drawn
        // beyond the panel.
        if (mouseX < panelX || mouseX > panelX + panelWidth ||
            mouseY < panelY || mouseY > panelY + panelHeight) {
            if (wasNodeHovered) {
                wasNodeHovered = false;
            }
            return;
        }

        // Converts the mouse to world coordinates through the camera so the test matches nodes
        // drawn under the camera transform.
        double worldX = camera.screenToWorldX(mouseX);
        double worldY = camera.screenToWorldY(mouseY);

        for (int i = 0; i < treeNodes.size(); i++) {
            SkillTreeNode node = treeNodes.get(i);

            // The first node in list order wins when nodes overlap.
            if (node.contains(worldX, worldY)) {
                hoveredNodeIndex = i;

                // Play sound when a node starts being hovered
                if (!wasNodeHovered && !editor.isEnabled()) {
                    boolean prerequisitesMet = node.skill.arePrerequisitesMet(client.player);

                    // Only play sound if the skill's prerequisites are met
                    if (prerequisitesMet) {
                        client.getSoundManager().play(SimpleSoundInstance.forUI(
                            SoundEvents.NOTE_BLOCK_HAT, 1.8f
                        ));
                    }
                    wasNodeHovered = true;
                }
                return;
            }
        }

        // Mouse is not over any node - reset hover sound state
        if (wasNodeHovered) {
            wasNodeHovered = false;
        }
    }

    /**
     * A line is drawn from each prerequisite's node to the node that needs it.
     */
    private void renderConnections(GuiGraphicsExtractor context) {
        for (SkillTreeNode node : treeNodes) {
            if (node.skill.getPrerequisites().isEmpty()) continue;

            for (Skill.SkillRequirement req : node.skill.getPrerequisites()) {
                SkillTreeNode prereq = nodeMap.get(SkillRegistry.getSkill(req.skillId()));
                if (prereq == null) continue;

                // The connection byte lets renderConnectLine style the line by whether the
                // dependent skill is learned and the requirement met.
                byte conn = getConnection(node.skill, req);
                drawConnection(context, prereq, node, conn);
            }
        }
    }

    private void drawConnection(GuiGraphicsExtractor context, SkillTreeNode from, SkillTreeNode to, byte connection) {
        // Endpoints are node centres computed from the unscaled size, 16 pixels in from the
        // corner.
        int fromX = from.getX() + (SKILL_SIZE / 2);
        int fromY = from.getY() + (SKILL_SIZE / 2);
        int toX = to.getX() + (SKILL_SIZE / 2);
        int toY = to.getY() + (SKILL_SIZE / 2);

        GuiUtils.renderConnectLine(context, fromX, fromY, toX, toY, SPRITE_SKILL_CONNECT, connection);
    }

    private void renderSkillNode(GuiGraphicsExtractor context, Font textRenderer, SkillTreeNode node,
                                 int x, int y, boolean isHovered, boolean isDragged) {
        boolean isLearned = classComponent.hasLearnedSkill(node.skill.getId());
        int skillLevel = isLearned ? classComponent.getSkillLevel(node.skill.getId()) : 0;
        boolean prerequisitesMet = node.skill.arePrerequisitesMet(client.player);
        int availablePoints = classComponent.getClassPoints();
        // Class skills can never be learned or upgraded from here, so they never get the pulse or
        // the available colour.
        boolean canLearn = !isLearned && !node.skill.isClassSkill() && prerequisitesMet &&
            availablePoints >= node.skill.getBaseClassPointCost();
        boolean canUpgrade = isLearned && !node.skill.isClassSkill() &&
            skillLevel < node.skill.getMaxSkillLevel() &&
            availablePoints >= node.skill.getUpgradeClassPointCost();

        int nodeColor = getNodeColor(isLearned, prerequisitesMet, canLearn, canUpgrade);
        int borderColor = getNodeBorderColor(isLearned, prerequisitesMet, canLearn, canUpgrade, isHovered);

        if (isDragged) {
            // Overrides the state colour so the node being moved stands out regardless of its
            // skill state.
            borderColor = 0xFFFFFF00; // Yellow outline when dragging
        }

        // Calculate scaled size
        int scaledSize = (int)(SKILL_SIZE * node.scale);

        // Background
        RenderHelper.rectangle(context, x, y, scaledSize, scaledSize, nodeColor);

        // Dragging glow effect
        if (isDragged) {
            int glowAlpha = 80;
            // Keeps the border's RGB but forces alpha to 80, then draws three outlines growing 1,
            // 2 and 3 pixels outward.
            int glowColor = (glowAlpha << 24) | (borderColor & 0xFFFFFF);
            for (int i = 1; i <= 3; i++) {
                context.outline(x - i, y - i, scaledSize + i * 2, scaledSize + i * 2, glowColor);
            }
        }

        // Icon and border sprite
        renderSkillIcon(context, textRenderer, x, y, scaledSize, node.skill, isLearned, prerequisitesMet);
        // Chooses the sprite's top half (v = 0) for learned skills and the lower half (v = 32)
        // otherwise.
        context.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITE_SKILL_BORDER, 32, 64, 0, isLearned ? 0 : SKILL_SIZE, x, y, SKILL_SIZE, SKILL_SIZE);
        // Level dots (centered below skill icon)
        if (node.skill.getMaxSkillLevel() > 0) {
            renderLevelDots(context, x, y, scaledSize, skillLevel, node.skill.getMaxSkillLevel());
        }

        // Pulsing indicator (if learnable/upgradeable)
        if ((canLearn || canUpgrade) && !editor.isEnabled()) {
            // The pulse is hidden in editor mode so it does not distract from layout work.
            renderActionPulse(context, textRenderer, x, y, scaledSize);
        }

        // Skill name (centered above node)
        renderSkillName(context, textRenderer, x, y, scaledSize, node.skill, isLearned, prerequisitesMet);
    }

    /**
     * Lays the dots out centred under the node: 5 levels take 5 * 4 + 4 * 3 = 32 pixels, so on a
     * 32-pixel node they start at x and sit at y + 38.
     */
    private void renderLevelDots(GuiGraphicsExtractor context, int x, int y, int size, int currentLevel, int maxLevel) {
        if (maxLevel <= 0) return;

        // Calculate dots layout
        int totalDotsWidth = (maxLevel * DOT_SIZE) + ((maxLevel - 1) * DOT_SPACING);
        int startX = x + (size - totalDotsWidth) / 2; // Center horizontally
        int dotsY = y + size + DOTS_OFFSET_Y; // Below the skill icon

        // Draw dots
        for (int i = 0; i < maxLevel; i++) {
            int dotX = startX + (i * (DOT_SIZE + DOT_SPACING));
            // Dots up to the current level are filled; unlearned skills pass level 0 and show all
            // dots empty.
            boolean isLearned = i < currentLevel;

            // Dot color
            int dotColor = isLearned ? DOT_LEARNED : DOT_UNLEARNED;
            int borderColor = isLearned ? DOT_BORDER_LEARNED : DOT_BORDER_UNLEARNED;

            // Draw dot with border
            RenderHelper.rectangle(context, dotX, dotsY, DOT_SIZE, DOT_SIZE, dotColor);
            context.outline(dotX, dotsY, DOT_SIZE, DOT_SIZE, borderColor);
        }
    }

    private void renderSkillIcon(GuiGraphicsExtractor context, Font textRenderer, int x, int y, int size,
                                 Skill skill, boolean isLearned, boolean prerequisitesMet) {
        // The icon is inset one pixel on every side so the border sprite frames it.
        int iconX = x + 1;
        int iconY = y + 1;
        int iconSize = size - 2;

        // Skill name fallback
        String skillName = skill.getName().getString();

        // Without an icon the first two letters of the name, upper-cased, stand in; a one-letter
        // name uses that letter.
        if (skill.getIcon() != null) {
            context.blitSprite(RenderPipelines.GUI_TEXTURED, skill.getIcon(), iconX, iconY, iconSize, iconSize);

        } else {
            String abbrev = skillName.length() >= 2 ?
                    skillName.substring(0, 2).toUpperCase() :
                    skillName.substring(0, 1).toUpperCase();

            int textColor = isLearned ? 0xFFFFFFFF :
                    prerequisitesMet ? 0xFFCCCCCC : 0xFF666666;
            context.centeredText(textRenderer,
                    Component.literal(abbrev).withStyle(ChatFormatting.BOLD),
                    x + size / 2, y + size / 2 - 4, textColor);
        }

        // Locked skills get a darker overlay plus a red X; learnable but unlearned skills only get
        // a lighter dim.
        if (!prerequisitesMet && !isLearned) {
            RenderHelper.rectangle(context, iconX, iconY, iconSize, iconSize, 0x88000000); // More transparent
            context.centeredText(textRenderer, Component.literal("X"), x + size / 2, y + size / 2 - 4, NODE_ERROR);
        } else if (!isLearned) {
            // Also apply to "not learned" state
            RenderHelper.rectangle(context, iconX, iconY, iconSize, iconSize, 0x66000000);
        }
    }

    private void renderActionPulse(GuiGraphicsExtractor context, Font textRenderer, int x, int y, int size) {
        // Sine of the clock scaled by 0.008 gives a period of about 785 ms, and the result swings
        // between 0.4 and 1.0.
        float pulse = (float)(Math.sin(Util.getMillis() * 0.008) * 0.3 + 0.7);

        int pulseX = x + size + 8;
        int pulseY = y + size / 2;

        context.pose().pushMatrix();
        context.pose().translate(pulseX, pulseY);
        // The plus grows from 0.48 to 1.2 times its size while its alpha moves from 102 to 255 in
        // step with it.
        context.pose().scale(pulse * 1.2f);

        int alpha = (int)(pulse * 255);
        int pulseColor = (alpha << 24) | 0x00F2CC60;

        context.text(textRenderer,
                Component.literal("+").withStyle(ChatFormatting.BOLD),
                -textRenderer.width("+") / 2, -textRenderer.lineHeight / 2, pulseColor, true);

        context.pose().popMatrix();
    }

    private void renderSkillName(GuiGraphicsExtractor context, Font textRenderer, int x, int y, int size,
                                 Skill skill, boolean isLearned, boolean prerequisitesMet) {
        ChatFormatting color = isLearned ? ChatFormatting.GREEN :
                prerequisitesMet ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY;

        Component nameText = skill.getName().copy().withStyle(color);

        float scale = 0.6f;
        // Width is measured at full size and scaled by 0.6 to centre the name; a 50-pixel name
        // becomes 30 and starts at x + 1 over a 32-pixel node.
        int rawWidth = textRenderer.width(nameText);
        int scaledWidth = (int)(rawWidth * scale);

        int nameX = x + (size - scaledWidth) / 2;
        int nameY = y - 6;

        context.pose().pushMatrix();
        context.pose().translate(nameX, nameY);
        context.pose().scale(scale, scale);
        context.text(textRenderer, nameText, 0, 0, 0xFFFFFFFF);
        context.pose().popMatrix();
    }

    private void renderSkillTooltip(GuiGraphicsExtractor context, Font textRenderer, SkillTreeNode node,
                                    double mouseX, double mouseY) {
        boolean isLearned = classComponent.hasLearnedSkill(node.skill.getId());
        // An unlearned skill is described at level 1, i.e. the level it would be learned at.
        int skillLevel = isLearned ? classComponent.getSkillLevel(node.skill.getId()) : 1;
        List<Component> tooltip = node.skill.generateTooltip(client.player, skillLevel,
                isLearned, Skill.TooltipContext.LEARNING_SCREEN);

        // The requirements list is only added for skills not yet learned; prerequisites unknown to
        // the registry are left out of it.
        if (!isLearned && !node.skill.getPrerequisites().isEmpty()) {
            tooltip.add(Component.literal(""));
            tooltip.add(Component.literal("  Requirements").withStyle(ChatFormatting.YELLOW));

            for (Skill.SkillRequirement req : node.skill.getPrerequisites()) {
                Skill prereq = SkillRegistry.getSkill(req.skillId());
                if (prereq != null) {
                    boolean learned = classComponent.hasLearnedSkill(req.skillId());
                    int level = learned ? classComponent.getSkillLevel(req.skillId()) : 0;
                    // A requirement counts as met only if the prerequisite is learned and at least
                    // at the required level.
                    boolean met = learned && level >= req.minLevel();

                    String symbol = met ? "✓" : "✗";
                    ChatFormatting reqColor = met ? ChatFormatting.GREEN : ChatFormatting.RED;

                    tooltip.add(Component.literal(
                            String.format("%s %s Lv.%d",
                                    symbol, prereq.getName().getString(), req.minLevel())
                    ).withStyle(reqColor));
                }
            }
        }

        // Queues the tooltip for the end of the frame instead of drawing it now, so it appears
        // above other screen elements.
        context.setTooltipForNextFrame(textRenderer, tooltip, Optional.empty(), (int) mouseX, (int) (mouseY));
    }

    /**
     * State priority is learned, then learnable or upgradeable, then locked by prerequisites, with
     * the panel background as the last case.
     */
    private int getNodeColor(boolean isLearned, boolean prerequisitesMet, boolean canLearn, boolean canUpgrade) {
        if (isLearned) return 0xFF0D2818;
        if (canLearn || canUpgrade) return 0xFF2A1F0A;
        if (!prerequisitesMet) return 0xFF2A1010;
        return TREE_BG;
    }

    private int getNodeBorderColor(boolean isLearned, boolean prerequisitesMet, boolean canLearn, boolean canUpgrade, boolean isHovered) {
        if (isLearned) return isHovered ? GLOW_LEARNED : NODE_LEARNED;
        if (canLearn || canUpgrade) return isHovered ? GLOW_AVAILABLE : NODE_AVAILABLE;
        if (!prerequisitesMet) return NODE_ERROR;
        return NODE_LOCKED;
    }

    // Bit 0: skill learned and requirement met; bit 1: skill learned
    private byte getConnection(Skill skill, Skill.SkillRequirement req) {
        // An unlearned skill gives 0; a learned skill with its prerequisite at level 2 against
        // minLevel 3 gives 2; learned and met gives 3.
        boolean hasLearnedSkill = classComponent.hasLearnedSkill(skill.getId());
        boolean meetRequirement = classComponent.getSkillLevel(req.skillId()) >= req.minLevel();
        return (byte) ((hasLearnedSkill && meetRequirement ? 1 : 0) | (hasLearnedSkill ? 2 : 0));
    }

    // Input handling
    public boolean keyPressed(int keyCode) {
        // Keys are only forwarded to the layout editor; the viewer itself binds none.
        return editor.keyPressed(keyCode);
    }

    /**
     * Each handler in turn may consume the click: camera first, then the editor, and only then a
     * skill action on the node hovered during the last render.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (camera.mouseClicked(event, doubleClick)) {
            return true;
        }

        if (editor.mouseClicked(event, hoveredNodeIndex)) {
            return true;
        }

        // Skill actions are blocked while the editor is on, so clicks there only move nodes.
        if ((event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT || event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) 
            && hoveredNodeIndex >= 0 && !editor.isEnabled()) {
            
            SkillTreeNode node = treeNodes.get(hoveredNodeIndex);
            return handleSkillClick(node, event.button());
        }

        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event) {
        // Drag and release go to the camera first and fall through to the editor only if the
        // camera does not consume them.
        if (camera.mouseDragged(event)) {
            return true;
        }
        return editor.mouseDragged(event);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (camera.mouseReleased(event)) {
            return true;
        }
        return editor.mouseReleased(event);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double verticalAmount) {
        return camera.mouseScrolled(mouseX, mouseY, verticalAmount);
    }

    /**
     * Returns true whenever a left click reaches a non-class skill, even when nothing could be
     * done, so the click is still consumed and only a bass sound plays.
     */
    private boolean handleSkillClick(SkillTreeNode node, int button) {
        if (node.skill.isClassSkill()) return false;

        boolean shift = InputConstants.isKeyDown(client.getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT) ||
                InputConstants.isKeyDown(client.getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT);

        boolean isLearned = classComponent.hasLearnedSkill(node.skill.getId());
        int skillLevel = isLearned ? classComponent.getSkillLevel(node.skill.getId()) : 0;
        boolean prerequisitesMet = node.skill.arePrerequisitesMet(client.player);
        int availablePoints = classComponent.getClassPoints();
        // Mirrors renderSkillNode's tests minus the class-skill check, which the early return
        // above already covers, so what is clickable matches what pulses.
        boolean canLearn = !isLearned && prerequisitesMet &&
                availablePoints >= node.skill.getBaseClassPointCost();
        boolean canUpgrade = isLearned && skillLevel < node.skill.getMaxSkillLevel() &&
                availablePoints >= node.skill.getUpgradeClassPointCost();

        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Shift with any learn or upgrade possible sends one batch request; otherwise learning
            // is tried before upgrading, and the pitch tells the three apart.
            if (shift && (canLearn || canUpgrade)) {
                SkillActionPayloadC2S.sendBatchLearn(node.skill.getId());
                client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_LOOM_TAKE_RESULT, 1.4f));
            } else if (canLearn) {
                SkillActionPayloadC2S.sendLearn(node.skill.getId());
                client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_LOOM_TAKE_RESULT, 1.2f));
            } else if (canUpgrade) {
                SkillActionPayloadC2S.sendUpgrade(node.skill.getId());
                client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_LOOM_TAKE_RESULT, 1.0f));
            } else {
                client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS, 0.8f));
            }
            return true;
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && isLearned && LeklaiServerConfig.getInstance().unlearnskill) {
            if (shift) {
                // Shift sends a batch unlearn without running the local canUnlearnSkill check used
                // for a single step.
                SkillActionPayloadC2S.sendBatchUnlearn(node.skill.getId());
                client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_LOOM_SELECT_PATTERN, 0.8f));
            } else if (canUnlearnSkill(node.skill)) {
                SkillActionPayloadC2S.sendUnlearn(node.skill.getId());
                client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_LOOM_SELECT_PATTERN, 1.0f));
            } else {
                client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS, 0.5f));
            }
            return true;
        }

        return false;
    }

    /**
     * Node order in the automatic layout ties and in the datapack fallback column follows the
     * iteration order of the registry's skill map.
     */
    private List<Skill> getSkillsForClass(PlayerClass playerClass) {
        return SkillRegistry.getSkills().values().stream()
                .filter(skill -> skill.isAvailableForClass(playerClass))
                .toList();
    }

    /**
     * Node wrapper the editor can drag: skill, tier and scale are fixed, while x and y are world
     * coordinates changed through setPosition.
     */
    private static class SkillTreeNode implements IDraggableItem {
        final Skill skill;
        final int tier;
        final float scale;
        private int x, y;

        SkillTreeNode(Skill skill, int tier, int x, int y, float scale) {
            this.skill = skill;
            this.tier = tier;
            this.x = x;
            this.y = y;
            this.scale = scale;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean contains(double worldX, double worldY) {
            // Hit box uses the node's scaled size with inclusive edges, so a node at scale 1.5
            // covers 48 by 48 pixels from its corner.
            int size = (int)(32 * scale);
            return worldX >= x && worldX <= x + size &&
                    worldY >= y && worldY <= y + size;
        }

        @Override
        public String getIdentifier() {
            // The skill id string names the node in the editor's export.
            return skill.getId().toString();
        }
    }
}
