/*
 * Builds and draws an interactive skill tree for the player's current class. On construction it
 * creates one node per class skill, placed either from a layout stored in a dynamic registry under
 * the class id or in an automatic grid whose columns are prerequisite depth, and then fits the
 * camera around them. Each render records the panel rectangle, recomputes the hovered node, and
 * draws a tiled parallax star background. Prerequisite lines and nodes are drawn inside the camera
 * transform, with overlays and tooltips drawn afterwards in screen space. Mouse events go to the
 * camera first, then to the editor behaviour, and only then become learn, upgrade or unlearn
 * requests sent to the server.
 */
package com.fenrolor.leklai.client.screen.component.tree;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.client.screen.component.behavior.CameraBehavior;
import com.fenrolor.leklai.client.screen.component.behavior.EditorModeBehavior;
import com.fenrolor.leklai.client.screen.component.behavior.IDraggableItem;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.living.SkillTreeLayoutData;
import com.fenrolor.leklai.common.init.ModClassesSkill;
import com.fenrolor.leklai.common.init.ModDynamicRegistries;
import com.fenrolor.leklai.common.network.server.SkillActionPayloadC2S;
import com.fenrolor.leklai.system.skill.Skill;
import com.fenrolor.leklai.system.skill.SkillRegistry;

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
import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_5250;

/**
 * Interactive skill tree viewer with zoom, pan, and drag-to-edit functionality
 */
@SuppressWarnings("UnstableApiUsage")
public final class SkillTreeViewer {
    /**
     * Base node edge in world units. The drawn fill and the hit box multiply it by the node scale,
     * while camera fitting and connection endpoints use it unscaled.
     */
    private static final int SKILL_SIZE = 32;
    /**
     * Horizontal distance between tier columns in the automatic layout; a tier-2 column sits at x
     * = 100 + 2 * 360 = 820.
     */
    private static final int TIER_SPACING = 360;
    /**
     * Vertical gap added to SKILL_SIZE between rows of one column, so row i sits at y = 100 + i *
     * 92.
     */
    private static final int SKILL_SPACING = 60;
    /**
     * Origin offset of the automatic layout and the margin passed to the camera when framing the
     * content.
     */
    private static final int TREE_PADDING = 100;

    /**
     * Level dots are 4-unit squares, 3 units apart, drawn 6 units below the node.
     */
    private static final int DOT_SIZE = 4;
    private static final int DOT_SPACING = 3;
    private static final int DOTS_OFFSET_Y = 6;

    /**
     * TREE_BG also serves as the node fill for a skill that is neither learned, affordable nor
     * blocked by prerequisites.
     */
    private static final int TREE_BG = 0xFF091219;
    private static final int NODE_LEARNED = 0xFF238636;
    private static final int NODE_AVAILABLE = 0xFFDA8B00;
    private static final int NODE_LOCKED = 0xFF656D76;
    private static final int NODE_ERROR = 0xFFFD7A5C;
    private static final int GLOW_LEARNED = 0xFF2EA043;
    private static final int GLOW_AVAILABLE = 0xFFF2CC60;

    private static final int DOT_LEARNED = 0xFFFFC107;
    private static final int DOT_UNLEARNED = 0xFF404040;
    private static final int DOT_BORDER_LEARNED = 0xFFFFD54F;
    private static final int DOT_BORDER_UNLEARNED = 0xFF2A2A2A;

    /**
     * Tiled by renderStars to form the scrolling background.
     */
    private static final class_2960 STAR_TEXTURE = Leklai.id("textures/gui/screen/star.png");
    private static final class_2960 SPRITE_SKILL_CONNECT = Leklai.id("screen/direct_connection");
    private static final class_2960 SPRITE_SKILL_BORDER = Leklai.id("screen/skill_border");
    /**
     * Tile step in screen pixels for the star background; the same numbers divided by 9 are passed
     * as the texture dimensions.
     */
    private static final int PARALLAX_TEXTURE_WIDTH  = 3840;
    private static final int PARALLAX_TEXTURE_HEIGHT = 2160;

    /**
     * Source of learned skills, skill levels, available class points and the current class.
     */
    private final PlayerClassComponent classComponent;
    private final class_310 client;
    /**
     * Captured once at construction; it serves as both the layout registry key and the export file
     * path, so it does not follow a later class change.
     */
    private final class_2960 classLayoutId;
    /**
     * List order defines the indices stored in hoveredNodeIndex and used by the editor's dragged
     * index. The editor receives this same list instance.
     */
    private final List<SkillTreeNode> treeNodes = new ArrayList<>();
    /**
     * Maps a Skill object to its node so connections can find the prerequisite's node; it is
     * filled alongside treeNodes.
     */
    private final Map<Skill, SkillTreeNode> nodeMap = new HashMap<>();
    private int panelX, panelY, panelWidth, panelHeight;
    private final CameraBehavior camera;
    private final EditorModeBehavior<SkillTreeNode> editor;
    /**
     * Index into treeNodes of the node under the mouse, or -1 when there is none; it is recomputed
     * on every render.
     */
    private int hoveredNodeIndex = -1;
    /**
     * Edge flag so the hover sound plays once when the mouse enters a node rather than on every
     * frame.
     */
    private boolean wasNodeHovered = false;

    public SkillTreeViewer(PlayerClassComponent classComponent, class_310 client) {
        this.classComponent = classComponent;
        this.client = client;
        this.classLayoutId = classComponent.getClassManager().getCurrentClass().getId();
        this.camera = new CameraBehavior();
        // Zoom is clamped between 0.2 and 1.0.
        this.camera.setZoomLimits(0.2, 1.0);
        // The editor shares treeNodes and the camera, so dragging a node moves the very objects
        // this viewer draws and hit-tests.
        this.editor = new EditorModeBehavior<>(treeNodes, camera);
        this.editor.setSnapGridSize(5);
        this.editor.setOnExport(this::handleExport);
        // Shows a message only when the toggle leaves the editor enabled; turning it off is
        // silent.
        this.editor.setOnToggle(() -> {
            if (editor.isEnabled()) {
                client.field_1724.method_7353(class_2561.method_43470("[EDITOR MODE ENABLED]").method_27695(class_124.field_1054, class_124.field_1067), true);
            }
        });
        // Runs after the editor is created. The build refills the list already handed to the
        // editor rather than replacing it.
        buildSkillTreeAndCamera();
    }
    public void toggleEditorMode() {
        editor.toggle();
    }
    private void buildSkillTreeAndCamera() {
        // Clearing in place, instead of assigning new collections, keeps the editor's reference to
        // treeNodes valid.
        treeNodes.clear();
        nodeMap.clear();
        List<Skill> skills = ModClassesSkill.getSkillsForClass(classComponent.getClassManager().getCurrentClass());
        // The layout is looked up only when field_1687 is non-null; otherwise, or when no layout
        // is registered for the class id, the automatic layout is used.
        SkillTreeLayoutData layout = client.field_1687 != null
                ? ModDynamicRegistries.skillTreeLayouts(client.field_1687.method_30349()).method_63535(classLayoutId)
                : null;
        if (layout != null) {
            buildFromDatapack(skills, layout);
        } else {
            buildAutoLayout(skills);
        }
        fitCameraToContent();
    }
    private void buildFromDatapack(List<Skill> skills, SkillTreeLayoutData layout) {
        for (Skill skill : skills) {
            // A skill that is missing from the layout is stacked in a column at x = 0. Its y is 52
            // times the number of nodes already added, counting positioned ones, so the third node
            // added lands at y = 104.
            SkillTreeLayoutData.NodePosition pos = layout.getPosition(skill.getId());
            int x, y;
            float scale;

            if (pos != null) {
                x = pos.x();
                y = pos.y();
                scale = pos.scale();
            } else {
                x = 0;
                y = treeNodes.size() * (SKILL_SIZE + 20);
                scale = 1.0f;
            }

            // The tier is computed and stored even when the datapack supplies the position.
            int tier = calculateTier(skill);
            SkillTreeNode node = new SkillTreeNode(skill, tier, x, y, scale);
            treeNodes.add(node);
            nodeMap.put(skill, node);
        }
    }
    private void buildAutoLayout(List<Skill> skills) {
        // TreeMap iterates tiers in ascending order, so columns are laid out left to right from
        // tier 0.
        Map<Integer, List<Skill>> tierMap = new TreeMap<>();
        for (Skill skill : skills) {
            int tier = calculateTier(skill);
            tierMap.computeIfAbsent(tier, k -> new ArrayList<>()).add(skill);
        }
        // Cheaper skills sit higher in their column; because List.sort is stable, equal costs keep
        // the order returned by getSkillsForClass.
        tierMap.values().forEach(list -> list.sort(Comparator.comparingInt(Skill::getBaseClassPointCost)));
        for (Map.Entry<Integer, List<Skill>> entry : tierMap.entrySet()) {
            int tier = entry.getKey();
            List<Skill> tierSkills = entry.getValue();
            int tierX = TREE_PADDING + tier * TIER_SPACING;
            for (int i = 0; i < tierSkills.size(); i++) {
                Skill skill = tierSkills.get(i);
                // With SKILL_SIZE 32 and SKILL_SPACING 60, the third skill of a tier (i = 2) lands
                // at y = 100 + 2 * 92 = 284.
                int nodeY = TREE_PADDING + i * (SKILL_SIZE + SKILL_SPACING);
                SkillTreeNode node = new SkillTreeNode(skill, tier, tierX, nodeY, 1.0f);
                treeNodes.add(node);
                nodeMap.put(skill, node);
            }
        }
    }
    private void fitCameraToContent() {
        // With no nodes, the camera keeps whatever framing it already had.
        if (treeNodes.isEmpty()) return;
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (SkillTreeNode node : treeNodes) {
            minX = Math.min(minX, node.getX());
            // The bounding box uses the unscaled size, so a node with scale above 1 can extend
            // past the framed area.
            maxX = Math.max(maxX, node.getX() + SKILL_SIZE);
            minY = Math.min(minY, node.getY());
            maxY = Math.max(maxY, node.getY() + SKILL_SIZE);
        }
        camera.fitToContent(minX, minY, maxX, maxY, TREE_PADDING);
    }

    /**
     * Each call starts with an empty path set.
     */
    private int calculateTier(Skill skill) {
        return calculateTier(skill, new HashSet<>());
    }
    /**
     * Tier is the longest prerequisite chain below a skill: a skill without prerequisites is 0,
     * and one that requires a tier-0 skill and a tier-1 skill is 2. Each branch receives a copy of
     * visited, so only ids on the current path stop the recursion; a shared ancestor reached by
     * two branches counts on both, and a cycle ends by returning 0.
     */
    private int calculateTier(Skill skill, Set<class_2960> visited) {
        if (visited.contains(skill.getId())) return 0;
        visited.add(skill.getId());
        if (skill.getPrerequisites().isEmpty()) return 0;
        int maxTier = 0;
        for (Skill.SkillRequirement req : skill.getPrerequisites()) {
            Skill prereq = SkillRegistry.getSkill(req.skillId());
            // Prerequisites that are not in SkillRegistry are ignored. A skill whose prerequisites
            // are all unknown still gets tier 1, since maxTier stays 0 and 1 is added.
            if (prereq != null) {
                maxTier = Math.max(maxTier, calculateTier(prereq, new HashSet<>(visited)));
            }
        }
        return maxTier + 1;
    }

    /**
     * Unlearning needs the server config switch, is never allowed for BASIC_SKILL, keeps a default
     * skill at level 1 or higher, and requires that no learned skill would lose a required level.
     */
    private boolean canUnlearnSkill(Skill skill) {
        if (!LeklaiServerConfig.getInstance().unlearnskill) return false;
        if (skill.getId().equals(ModClassesSkill.BASIC_SKILL.id())) return false;

        int currentLevel = classComponent.getSkillLevel(skill.getId());
        if (skill.isDefaultSkill() && currentLevel <= 1) return false;

        List<class_2960> dependentSkills = findDependentSkills(skill.getId(), currentLevel);
        return dependentSkills.isEmpty();
    }

    /**
     * Simulates one unlearn step, in which level 1 or lower becomes 0 and any higher level drops
     * by one. A learned skill whose requirement on skillId then exceeds the new level is
     * collected; at level 3, a skill requiring level 3 blocks, but one requiring level 2 does not.
     */
    private List<class_2960> findDependentSkills(class_2960 skillId, int currentLevel) {
        List<class_2960> dependentSkills = new ArrayList<>();
        List<Skill> allSkills = ModClassesSkill.getSkillsForClass(classComponent.getClassManager().getCurrentClass());

        for (Skill skill : allSkills) {
            // Only learned skills can be broken by unlearning, so unlearned dependents are
            // skipped.
            if (!classComponent.hasLearnedSkill(skill.getId())) continue;

            for (Skill.SkillRequirement req : skill.getPrerequisites()) {
                if (req.skillId().equals(skillId)) {
                    int newLevel = currentLevel <= 1 ? 0 : currentLevel - 1;
                    if (newLevel < req.minLevel()) {
                        dependentSkills.add(skill.getId());
                    }
                    // Only the first requirement that names skillId is checked for each skill.
                    break;
                }
            }
        }
        return dependentSkills;
    }

    /**
     * Stores the panel rectangle before the size check so that hover tests and overlays use the
     * latest bounds.
     */
    public void render(class_332 context, class_327 textRenderer, int x, int y, int width, int height, float delta, double mouseX, double mouseY) {
        this.panelX = x;
        this.panelY = y;
        this.panelWidth = width;
        this.panelHeight = height;

        // A zero or negative size draws nothing and leaves the camera viewport unchanged.
        if (width <= 0 || height <= 0) return;
        camera.setViewport(x, y, width, height);

        renderParallaxBackground(context, x, y, width, height);
        context.method_73198(x, y, width, height, 0xFF30363D);
        if (treeNodes.isEmpty()) {
            context.method_27534(textRenderer,
                    class_2561.method_43470("No skills available").method_27692(class_124.field_1080),
                    x + width / 2, y + height / 2, 0xFF888888);
            return;
        }

        // Hover is resolved before camera.update, so it uses the camera state from the previous
        // frame.
        updateHoverState(mouseX, mouseY);
        camera.update(delta);
        // The panel clip region opened here is closed by method_44380 after the transform is
        // removed; everything in between is drawn in world coordinates.
        context.method_44379(x, y, x + width, y + height);
        camera.applyTransform(context);

        // Connections are drawn before nodes so that node fills cover the line ends.
        renderConnections(context);

        for (int i = 0; i < treeNodes.size(); i++) {
            SkillTreeNode node = treeNodes.get(i);
            boolean isHovered = i == hoveredNodeIndex;
            boolean isDragged = editor.isEnabled() && i == editor.getDraggedItemIndex();
            renderSkillNode(context, textRenderer, node, node.getX(), node.getY(), isHovered, isDragged);
        }
        camera.removeTransform(context);
        context.method_44380();
        // The overlay is drawn after the transform is removed, so its text stays fixed in panel
        // space.
        if (editor.isEnabled()) {
            renderEditorOverlay(context, textRenderer, mouseX, mouseY);
        }
        // The tooltip is hidden while a node is being dragged, and the bounds check guards against
        // a stale index.
        if (hoveredNodeIndex >= 0 && hoveredNodeIndex < treeNodes.size() && !editor.isDragging()) {
            renderSkillTooltip(context, textRenderer, treeNodes.get(hoveredNodeIndex), mouseX, mouseY);
        }
    }

    private void renderParallaxBackground(class_332 context, int x, int y, int width, int height) {
        GuiUtils.drawRect(context, x, y, width, height, TREE_BG);
        context.method_44379(x, y, x + width, y + height);
        renderStars(context, x, y, width, height);
        context.method_44380();
    }
    private void renderEarth(class_332 context, int x, int y, int width, int height) {
        int earthW = 3840, earthH = 2160;
        int ox = (int)(-camera.getCamX() * 0.35F), oy = (int)(-camera.getCamY() * 0.35F);
        int baseX = x + width/2 - earthW/2, baseY = y + height/2 - earthH/2;
        int drawX = baseX + ox, drawY = baseY + oy;
    }
    /**
     * Moves the stars at 0.2 of camera movement and wraps the offset into one tile. For camX =
     * 1000, ox = -200, which wraps to 3640, so startTx = x - 200. The loops then tile from one
     * tile before the panel until past its far edge.
     */
    private void renderStars(class_332 context, int x, int y, int width, int height) {
        double ox = -camera.getCamX() * 0.20F;
        double oy = -camera.getCamY() * 0.20F;
        double offsetX = ox % PARALLAX_TEXTURE_WIDTH;   // % gives the remainder, can be negative
        double offsetY = oy % PARALLAX_TEXTURE_HEIGHT;

        // Java % keeps the sign of the dividend, so a negative remainder is shifted by a full tile
        // into the range 0 to the tile size.
        if (offsetX < 0) offsetX += PARALLAX_TEXTURE_WIDTH;
        if (offsetY < 0) offsetY += PARALLAX_TEXTURE_HEIGHT;

        int startTx = x + (int)offsetX - PARALLAX_TEXTURE_WIDTH;
        int startTy = y + (int)offsetY - PARALLAX_TEXTURE_HEIGHT;

        for (int tx = startTx; tx < x + width + PARALLAX_TEXTURE_WIDTH; tx += PARALLAX_TEXTURE_WIDTH)
            for (int ty = startTy; ty < y + height + PARALLAX_TEXTURE_HEIGHT; ty += PARALLAX_TEXTURE_HEIGHT)
                context.method_25290(class_10799.field_56883, STAR_TEXTURE, tx, ty, 0.0F, 0.0F, PARALLAX_TEXTURE_WIDTH, PARALLAX_TEXTURE_HEIGHT, 3840/9, 2160/9);
    }
    /**
     * Draws the mode label at the panel's top-left, the hovered node's world coordinates one line
     * below, and the key hints 12 units above the bottom edge.
     */
    private void renderEditorOverlay(class_332 context, class_327 textRenderer, double mouseX, double mouseY) {
        context.method_27535(textRenderer,
                class_2561.method_43470("[EDITOR MODE]").method_27695(class_124.field_1054, class_124.field_1067),
                panelX + 5, panelY + 5, 0xFFFFFF00);


        if (hoveredNodeIndex >= 0 && hoveredNodeIndex < treeNodes.size()) {
            SkillTreeNode node = treeNodes.get(hoveredNodeIndex);
            String coords = String.format("X: %d, Y: %d", node.getX(), node.getY());
            context.method_27535(textRenderer,
                    class_2561.method_43470(coords).method_27692(class_124.field_1068),
                    panelX + 5, panelY + 18, 0xFFFFFFFF);
        }

        context.method_27535(textRenderer,
                class_2561.method_43470("Drag: Move | E: Export | F8: Exit Editor").method_27692(class_124.field_1080),
                panelX + 5, panelY + panelHeight - 12, 0xFF888888);
    }
    /**
     * Puts the JSON on the clipboard before writing the file, so the copy holds even when the
     * write fails. The file goes to config/leklai/skill_tree_layouts/<namespace>/<path>.json under
     * the Fabric config directory. createDirectories tolerates existing folders, and writeString
     * replaces any earlier file.
     */
    private void handleExport(String json) {
        client.field_1774.method_1455(json);
        assert client.field_1724 != null;


        try {
            Path configDir = FabricLoader.getInstance().getConfigDir();
            Path layoutsBaseDir = configDir.resolve("leklai").resolve("skill_tree_layouts");
            Path namespaceDir = layoutsBaseDir.resolve(classLayoutId.method_12836());
            Path filePath = namespaceDir.resolve(classLayoutId.method_12832() + ".json");
            Files.createDirectories(namespaceDir);
            Files.writeString(filePath, json);
            class_2561 successMessage = class_2561.method_43470("Layout copied to clipboard and saved to:\n")
                    .method_27692(class_124.field_1060)
                    .method_10852(class_2561.method_43470(filePath.toString()).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470("\n\nTo make this layout permanent/distributable:\n").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470("Copy the file to a resource pack or data pack at:\n").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470("data/" + classLayoutId.method_12836() + "/leklai/skill_tree_layouts/" + classLayoutId.method_12832() + ".json").method_27692(class_124.field_1075));
            client.field_1724.method_7353(successMessage, false);
            Leklai.LOGGER.info("[SkillTreeEditor] Saved layout for {} to {}", classLayoutId, filePath);

        } catch (IOException e) {
            class_2561 errorMessage = class_2561.method_43470("Layout copied to clipboard, but failed to save file: " + e.getMessage())
                    .method_27692(class_124.field_1061);
            client.field_1724.method_7353(errorMessage, false);
            Leklai.LOGGER.error("[SkillTreeEditor] Failed to save layout for {}", classLayoutId, e);
        }

        // The JSON is logged whether or not the file was saved.
        Leklai.LOGGER.info("[SkillTreeEditor] Exported layout:\n{}", json);
    }

    /**
     * Any point outside the panel, with inclusive edges, clears the hover state so that
     * re-entering a node can play the sound again.
     */
    private void updateHoverState(double mouseX, double mouseY) {
        hoveredNodeIndex = -1;

        if (mouseX < panelX || mouseX > panelX + panelWidth || mouseY < panelY || mouseY > panelY + panelHeight) {
            if (wasNodeHovered) {
                wasNodeHovered = false;
            }
            return;
        }
        // Mouse coordinates are converted to world space so they can be compared with node
        // positions.
        double worldX = camera.screenToWorldX(mouseX);
        double worldY = camera.screenToWorldY(mouseY);

        // Nodes are scanned in list order, and the first node containing the point wins where
        // nodes overlap.
        for (int i = 0; i < treeNodes.size(); i++) {
            if (treeNodes.get(i).contains(worldX, worldY)) {
                hoveredNodeIndex = i;

                // The sound plays only on a change from no node to a node, never in editor mode,
                // and only when the skill's prerequisites are met. Moving directly from one node
                // to an adjacent one plays nothing.
                if (!wasNodeHovered && !editor.isEnabled()) {
                    boolean prerequisitesMet = treeNodes.get(i).skill.arePrerequisitesMet(client.field_1724);
                    if (prerequisitesMet) {
                        client.method_1483().method_4873(class_1109.method_47978(class_3417.field_15204, 1.8F));
                    }
                    wasNodeHovered = true;
                }
                return;
            }
        }

        if (wasNodeHovered) wasNodeHovered = false;
    }

    /**
     * Each prerequisite draws a line from the prerequisite's node to the dependent node.
     * Requirements whose skill is unregistered or not in this class's nodeMap are skipped.
     */
    private void renderConnections(class_332 context) {
        for (SkillTreeNode node : treeNodes) {
            if (node.skill.getPrerequisites().isEmpty()) continue;

            for (Skill.SkillRequirement req : node.skill.getPrerequisites()) {
                SkillTreeNode prereq = nodeMap.get(SkillRegistry.getSkill(req.skillId()));
                if (prereq == null) continue;

                // The flag byte tells GuiUtils.renderLine how far this link has progressed.
                byte conn = getConnection(node.skill, req);
                drawConnection(context, prereq, node, conn);
            }
        }
    }
    /**
     * Both ends are node centres computed with the unscaled size.
     */
    private void drawConnection(class_332 context, SkillTreeNode from, SkillTreeNode to, byte connection) {
        int fromX = from.getX() + SKILL_SIZE / 2;
        int fromY = from.getY() + SKILL_SIZE / 2;
        int toX = to.getX() + SKILL_SIZE / 2;
        int toY = to.getY() + SKILL_SIZE / 2;

        GuiUtils.renderLine(context, fromX, fromY, toX, toY, SPRITE_SKILL_CONNECT, connection);
    }

    /**
     * Derives the learn and upgrade state exactly as handleSkillClick does, then layers the fill,
     * the glow if dragged, the icon, the border sprite, the level dots, the pulse and the name, so
     * later items draw over earlier ones.
     */
    private void renderSkillNode(class_332 context, class_327 textRenderer, SkillTreeNode node, int x, int y, boolean isHovered, boolean isDragged) {
        boolean isLearned = classComponent.hasLearnedSkill(node.skill.getId());
        int skillLevel = isLearned ? classComponent.getSkillLevel(node.skill.getId()) : 0;
        boolean prerequisitesMet = node.skill.arePrerequisitesMet(client.field_1724);
        int availablePoints = classComponent.getClassManager().getClassStatPoints();
        // Learning needs the base cost and upgrading needs the upgrade cost; with 3 points and a
        // base cost of 2, an unlearned skill whose prerequisites are met can be learned.
        boolean canLearn = !isLearned && prerequisitesMet && availablePoints >= node.skill.getBaseClassPointCost();
        boolean canUpgrade = isLearned && skillLevel < node.skill.getMaxSkillLevel() && availablePoints >= node.skill.getUpgradeClassPointCost();

        int nodeColor = getNodeColor(isLearned, prerequisitesMet, canLearn, canUpgrade);
        int borderColor = getNodeBorderColor(isLearned, prerequisitesMet, canLearn, canUpgrade, isHovered);

        // A dragged node uses yellow, and the glow colour below is derived from it.
        if (isDragged) {
            borderColor = 0xFFFFFF00;
        }
        // Draw node background
        int scaledSize = (int)(SKILL_SIZE * node.scale);
        GuiUtils.drawRect(context, x, y, scaledSize, scaledSize, nodeColor);

        if (isDragged) {
            int glowAlpha = 80;
            // Replaces the top byte of the border colour with alpha 80, so 0xFFFFFF00 becomes
            // 0x50FFFF00. The loop then draws three rings, each 1 unit further out.
            int glowColor = (glowAlpha << 24) | (borderColor & 0x00FFFFFF);

            for (int i = 1; i <= 3; i++) {
                context.method_73198(x - i, y - i, scaledSize + (i * 2), scaledSize + (i * 2), glowColor);
            }
        }
        renderSkillIcon(context, textRenderer, x, y, scaledSize, node.skill, isLearned, prerequisitesMet);
        // The learned flag selects offset 0 or 32 in the 32 by 64 border sprite.
        context.method_70846(class_10799.field_56883, SPRITE_SKILL_BORDER, 32, 64, 0, (isLearned ? 0 : 32), x, y, 32, 32);

        if (node.skill.getMaxSkillLevel() > 0) {
            renderLevelDots(context, x, y, scaledSize, skillLevel, node.skill.getMaxSkillLevel());
        }

        // The "+" pulse marks affordable actions, but only outside editor mode.
        if ((canLearn || canUpgrade) && !editor.isEnabled()) {
            renderActionPulse(context, textRenderer, x, y, scaledSize);
        }

        renderSkillName(context, textRenderer, x, y, scaledSize, node.skill, isLearned, prerequisitesMet);
    }

    /**
     * Centres maxLevel dots under the node and fills the first currentLevel of them. For maxLevel
     * 5 the row is 5 * 4 + 4 * 3 = 32 wide, so on a 32-unit node it starts at x.
     */
    private void renderLevelDots(class_332 context, int x, int y, int size, int currentLevel, int maxLevel) {
        if (maxLevel <= 0) return;

        int totalDotsWidth = (maxLevel * DOT_SIZE) + ((maxLevel - 1) * DOT_SPACING);

        int startX = x + (size - totalDotsWidth) / 2;
        int dotsY = y + size + DOTS_OFFSET_Y;

        for (int i = 0; i < maxLevel; i++) {
            int dotX = startX + (i * (DOT_SIZE + DOT_SPACING));
            boolean isLearned = i < currentLevel;
            int dotColor = isLearned ? DOT_LEARNED : DOT_UNLEARNED;
            int borderColor = isLearned ? DOT_BORDER_LEARNED : DOT_BORDER_UNLEARNED;
            GuiUtils.drawRect(context, dotX, dotsY, DOT_SIZE, DOT_SIZE, dotColor);
            context.method_73198(dotX, dotsY, DOT_SIZE, DOT_SIZE, borderColor);
        }
    }
    /**
     * Insets the icon by 1 unit. Without an icon, the first two letters of the name are shown in
     * upper case, or the first letter for a one-letter name.
     */
    private void renderSkillIcon(class_332 context, class_327 textRenderer, int x, int y, int size, Skill skill, boolean isLearned, boolean prerequisitesMet) {
        int iconX = x + 1;
        int iconY = y + 1;
        int iconSize = size - 2;
        String skillName = skill.getName().getString();
        if (skill.getIcon() != null) {
            context.method_52706(class_10799.field_56883, skill.getIcon(), iconX, iconY, iconSize, iconSize);
        } else {
            String abbrev = skillName.length() >= 2 ? skillName.substring(0, 2).toUpperCase() : skillName.substring(0, 1).toUpperCase();
            int textColor = isLearned ? 0xFFFFFFFF : prerequisitesMet ? 0xFFCCCCCC : 0xFF666666;
            context.method_27534(textRenderer, class_2561.method_43470(abbrev).method_27692(class_124.field_1067),
                    x + size / 2, y + size / 2 - 4, textColor);
        }
        // Unmet prerequisites draw a darker veil and a red X. An unlearned skill whose
        // prerequisites are met only gets a lighter veil.
        if (!prerequisitesMet && !isLearned) {
            GuiUtils.drawRect(context, iconX, iconY, iconSize, iconSize, 0x88000000);
            context.method_27534(textRenderer, class_2561.method_43470("X"),
                    x + size / 2, y + size / 2 - 4, NODE_ERROR);
        } else if (!isLearned) {
            GuiUtils.drawRect(context, iconX, iconY, iconSize, iconSize, 0x66000000);
        }
    }
    /**
     * The sine term keeps pulse between 0.4 and 1.0, so alpha runs from 102 to 255 and the scale
     * from 0.48 to 1.2. The "+" sits 8 units right of the node at its vertical middle.
     */
    private void renderActionPulse(class_332 context, class_327 textRenderer, int x, int y, int size) {
        float pulse = (float)(Math.sin(class_156.method_658() * 0.008) * 0.3 + 0.7);
        int pulseX = x + size + 8;
        int pulseY = y + size / 2;

        // The push and pop keep the translate and scale local to the "+" glyph.
        context.method_51448().pushMatrix();
        context.method_51448().translate(pulseX, pulseY);
        context.method_51448().scale(pulse * 1.2F);

        int alpha = (int)(pulse * 255);
        int pulseColor = (alpha << 24) | 0xF2CC60;
        class_5250 label = class_2561.method_43470("+").method_27692(class_124.field_1067);
        // Subtracting half the glyph width and half of 9 centres the "+" on the translated origin,
        // so it scales about its middle.
        context.method_51439(textRenderer, label, -textRenderer.method_1727("+") / 2, -9 / 2, pulseColor, true);
        context.method_51448().popMatrix();
    }
    /**
     * Draws the name at 0.6 scale, centred above the node, with its colour chosen by learned or
     * prerequisite state. A raw width of 50 scales to 30, giving nameX = x + (32 - 30) / 2 = x +
     * 1.
     */
    private void renderSkillName(class_332 context, class_327 textRenderer, int x, int y, int size, Skill skill, boolean isLearned, boolean prerequisitesMet) {
        class_124 color = isLearned ? class_124.field_1060 : prerequisitesMet ? class_124.field_1068 : class_124.field_1063;
        class_2561 nameText = skill.getName().method_27661().method_27692(color);
        float scale = 0.6F;
        int rawWidth = textRenderer.method_27525(nameText);
        int scaledWidth = (int)(rawWidth * scale);
        int nameX = x + (size - scaledWidth) / 2;
        int nameY = y - 6;
        context.method_51448().pushMatrix();
        context.method_51448().translate(nameX, nameY);
        context.method_51448().scale(scale, scale);
        context.method_27535(textRenderer, nameText, 0, 0, 0xFFFFFFFF);
        context.method_51448().popMatrix();
    }

    /**
     * An unlearned skill is previewed at level 1. The requirement list is added only for unlearned
     * skills.
     */
    private void renderSkillTooltip(class_332 context, class_327 textRenderer, SkillTreeNode node, double mouseX, double mouseY) {
        boolean isLearned = classComponent.hasLearnedSkill(node.skill.getId());
        int skillLevel = isLearned ? classComponent.getSkillLevel(node.skill.getId()) : 1;

        List<class_2561> tooltip = node.skill.generateTooltip(client.field_1724, skillLevel, isLearned, Skill.TooltipContext.LEARNING_SCREEN);

        if (!isLearned && !node.skill.getPrerequisites().isEmpty()) {
            tooltip.add(class_2561.method_43470(""));
            tooltip.add(class_2561.method_43470("  Requirements").method_27692(class_124.field_1054));

            for (Skill.SkillRequirement req : node.skill.getPrerequisites()) {
                Skill prereq = SkillRegistry.getSkill(req.skillId());
                if (prereq == null) continue;

                boolean learned = classComponent.hasLearnedSkill(req.skillId());
                int level = learned ? classComponent.getSkillLevel(req.skillId()) : 0;
                // A requirement counts as met only when the prerequisite is learned and its level
                // is at least minLevel.
                boolean met = learned && level >= req.minLevel();

                String symbol = met ? "✓" : "✗";
                class_124 reqColor = met ? class_124.field_1060 : class_124.field_1061;

                tooltip.add(class_2561.method_43470(String.format("%s %s Lv.%d",
                        symbol, prereq.getName().getString(), req.minLevel())).method_27692(reqColor));
            }
        }

        tooltip.add(class_2561.method_43470(""));
        int points = classComponent.getClassManager().getClassStatPoints();
        int cost = node.skill.getBaseClassPointCost();
        // Compares the base cost even for learned skills, and the warning is left out when
        // skillLevel equals the maximum level.
        if (points < cost && skillLevel != node.skill.getMaxSkillLevel()) {
            tooltip.add(class_2561.method_43470("Insufficient points (" + points + "/" + cost + ")").method_27692(class_124.field_1061));
        }

        context.method_64038(textRenderer, tooltip, Optional.empty(), (int)mouseX, (int)mouseY);
    }

    /**
     * Priority runs learned, then affordable, then unmet prerequisites, then the plain background
     * fill.
     */
    private int getNodeColor(boolean isLearned, boolean prerequisitesMet, boolean canLearn, boolean canUpgrade) {
        if (isLearned) return 0xFF0D2818;
        if (canLearn || canUpgrade) return 0xFF2A1F0A;
        if (!prerequisitesMet) return 0xFF2A1010;
        return TREE_BG;
    }

    /**
     * Hover brightens only learned and affordable nodes; blocked and locked borders ignore it.
     */
    private int getNodeBorderColor(boolean isLearned, boolean prerequisitesMet, boolean canLearn, boolean canUpgrade, boolean isHovered) {
        if (isLearned) return isHovered ? GLOW_LEARNED : NODE_LEARNED;
        if (canLearn || canUpgrade) return isHovered ? GLOW_AVAILABLE : NODE_AVAILABLE;
        if (!prerequisitesMet) return NODE_ERROR;
        return NODE_LOCKED;
    }
    /**
     * Bit 0x2 is set when the dependent skill is learned, and bit 0x1 is added when its
     * requirement level is also reached, so the possible values are 0, 2 and 3.
     */
    private byte getConnection(Skill skill, Skill.SkillRequirement req) {
        boolean hasLearnedSkill = classComponent.hasLearnedSkill(skill.getId());
        boolean meetRequirement = classComponent.getSkillLevel(req.skillId()) >= req.minLevel();
        return (byte) ((hasLearnedSkill && meetRequirement ? 0x1 : 0) | (hasLearnedSkill ? 0x2 : 0));
    }
    public boolean keyPressed(int keyCode) {
        return editor.keyPressed(keyCode);
    }

    /**
     * The camera gets the click first and the editor second, passing it the hovered index from the
     * last render. Skill actions follow only for buttons 0 and 1 with a node hovered and the
     * editor off.
     */
    public boolean mouseClicked(class_11909 click, boolean consumed) {
        if (camera.mouseClicked(click, consumed)) return true;
        if (editor.mouseClicked(click, hoveredNodeIndex, consumed)) return true;
        if ((click.method_74245() == 0 || click.method_74245() == 1) && hoveredNodeIndex >= 0 && !editor.isEnabled()) {
            SkillTreeNode node = treeNodes.get(hoveredNodeIndex);
            return handleSkillClick(node, click.method_74245());
        }
        return false;
    }

    /**
     * The camera takes drags first, and anything it does not consume goes to the editor.
     */
    public boolean mouseDragged(class_11909 click, double deltaX, double deltaY) {
        if (camera.mouseDragged(click)) return true;
        return editor.mouseDragged(click);
    }

    public boolean mouseReleased(class_11909 click) {
        if (camera.mouseReleased(click)) return true;
        return editor.mouseReleased(click);
    }

    /**
     * Only the vertical scroll amount reaches the camera; horizontal scroll is ignored.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return camera.mouseScrolled(mouseX, mouseY, verticalAmount);
    }


    /**
     * A left click tries to learn, then to upgrade, and otherwise plays a failure sound, so it is
     * always consumed. A right click acts only on a learned skill with unlearning enabled in the
     * config, and it is consumed even when refused. Any other case returns false.
     */
    private boolean handleSkillClick(SkillTreeNode node, int button) {
        boolean isLearned = classComponent.hasLearnedSkill(node.skill.getId());
        int skillLevel = isLearned ? classComponent.getSkillLevel(node.skill.getId()) : 0;
        boolean prerequisitesMet = node.skill.arePrerequisitesMet(client.field_1724);
        int availablePoints = classComponent.getClassManager().getClassStatPoints();
        boolean canLearn = !isLearned && prerequisitesMet && availablePoints >= node.skill.getBaseClassPointCost();
        boolean canUpgrade = isLearned && skillLevel < node.skill.getMaxSkillLevel() && availablePoints >= node.skill.getUpgradeClassPointCost();

        if (button == 0) {
            if (canLearn) {
                // The pitch tells learn (1.2) from upgrade (1.0).
                SkillActionPayloadC2S.sendLearn(node.skill.getId());
                client.method_1483().method_4873(class_1109.method_4758(class_3417.field_15096, 1.2F));
                return true;
            } else if (canUpgrade) {
                SkillActionPayloadC2S.sendUpgrade(node.skill.getId());
                client.method_1483().method_4873(class_1109.method_4758(class_3417.field_15096, 1.0F));
                return true;
            } else {
                client.method_1483().method_4873(class_1109.method_47978(class_3417.field_14624, 0.8F));
                return true;
            }
        } else if (button == 1 && isLearned && LeklaiServerConfig.getInstance().unlearnskill) {
            if (canUnlearnSkill(node.skill)) {
                SkillActionPayloadC2S.sendUnlearn(node.skill.getId());
                client.method_1483().method_4873(class_1109.method_4758(class_3417.field_14920, 1.0F));
            } else {
                client.method_1483().method_4873(class_1109.method_47978(class_3417.field_14624, 0.5F));
            }
            return true;
        }

        return false;
    }
    /**
     * Skill, tier and scale are fixed; only the position changes, through setPosition, which the
     * editor calls while dragging.
     */
    private static class SkillTreeNode implements IDraggableItem {
        final Skill skill;
        final int tier;
        private int x, y;
        final float scale;

        SkillTreeNode(Skill skill, int tier, int x, int y, float scale) {
            this.skill = skill;
            this.tier = tier;
            this.x = x;
            this.y = y;
            this.scale = scale;
        }

        @Override
        public int getX() { return x; }

        @Override
        public int getY() { return y; }

        @Override
        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean contains(double worldX, double worldY) {
            // Hit box edges are inclusive and use the scaled size, so at scale 1.5 the box is 48
            // units wide.
            int size = (int)(SKILL_SIZE * scale);
            return worldX >= x && worldX <= x + size && worldY >= y && worldY <= y + size;
        }
        @Override
        public String getIdentifier() {
            return skill.getId().toString();
        }
    }
}
