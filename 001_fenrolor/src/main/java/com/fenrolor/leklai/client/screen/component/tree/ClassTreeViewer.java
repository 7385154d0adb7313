/*
 * Draws a pannable, zoomable map of every registered player class inside a panel, and turns left
 * clicks on its nodes into selection or evolution requests. The constructor lays out one node per
 * class from the registry, with tiers as columns and branches as rows, then fits the camera around
 * the nodes. Each render call records the panel bounds, works out which node is under the mouse,
 * and draws the background, prerequisite lines, nodes and a tooltip. mouseClicked reads the hover
 * index set by the latest render, so render must run before clicks are handled. Drag, release and
 * scroll input goes straight to the camera.
 */
package com.fenrolor.leklai.client.screen.component.tree;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.behavior.CameraBehavior;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.network.server.ClassEvolutionPayloadC2S;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.leklai.feature.playerclass.PlayerClassRegistry;
import com.fenrolor.plateau.client.v1.ui.core.RenderHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;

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

/**
 * Interactive class tree viewer with tiered layout and camera controls
 */
public final class ClassTreeViewer {
    // Layout constants
    private static final int NODE_WIDTH = 80;
    private static final int NODE_HEIGHT = 40;
    /**
     * Each tier is a column 200 units right of the previous one, starting at TREE_PADDING;
     * branches within a tier are spread vertically by twice BRANCH_SPACING.
     */
    private static final int TIER_SPACING = 200;
    private static final int BRANCH_SPACING = 80;
    private static final int TREE_PADDING = 100;

    // Colors (ARGB format)
    private static final int TREE_BG = 0xFF091219;
    private static final int NODE_CURRENT = 0xFF238636;
    private static final int NODE_AVAILABLE = 0xFFDA8B00;
    private static final int NODE_LOCKED = 0xFF656D76;
    private static final int NODE_TRANSCENDENT = 0xFFFFD700;
    private static final int GLOW_CURRENT = 0xFF2EA043;
    private static final int GLOW_AVAILABLE = 0xFFF2CC60;
    private static final Identifier BG_TEXTURE = Leklai.id("textures/gui/screen/star.png");
    private static final Identifier SPRITE_CONNECTION = Leklai.id("screen/direct_connection");
    /**
     * Size at which each star tile is drawn and the period at which the parallax offset wraps, so
     * tiles meet edge to edge.
     */
    private static final int PARALLAX_TEXTURE_WIDTH = 3840;
    private static final int PARALLAX_TEXTURE_HEIGHT = 2160;

    private final PlayerClassComponent classManager;
    private final Minecraft client;
    /**
     * Nodes in layout order; hoveredNodeIndex indexes into this list, and nodeMap gives the same
     * nodes by class for drawing prerequisite lines.
     */
    private final List<ClassTreeNode> treeNodes = new ArrayList<>();
    private final Map<PlayerClass, ClassTreeNode> nodeMap = new HashMap<>();
    private final CameraBehavior camera;

    private int panelX, panelY, panelWidth, panelHeight;
    /**
     * -1 means no node is under the mouse; updateHoverState sets it again on each render.
     */
    private int hoveredNodeIndex = -1;
    private PlayerClass selectedClass = null;
    /**
     * Class armed by a second click while ready; one more click on this same class sends the
     * evolution request. It is cleared whenever the selection changes.
     */
    private PlayerClass clickedOnceClass = null;
    /**
     * Remembers whether the mouse was over a node on the previous frame, so the hover sound plays
     * once on entering a node rather than every frame.
     */
    private boolean wasNodeHovered = false;
    private Consumer<PlayerClass> onClassSelected;
    private Consumer<PlayerClass> onClassEvolved;

    public ClassTreeViewer(PlayerClassComponent classComponent, Minecraft client) {
        this.classManager = classComponent;
        this.client = client;
        this.camera = new CameraBehavior();
        this.camera.setZoomLimits(0.3, 2.0);
        // The tree is built once here from the registry; classes registered afterwards get no
        // node.
        buildClassTree();
    }

    // ===== Public API =====

    public void setOnClassSelected(Consumer<PlayerClass> callback) {
        this.onClassSelected = callback;
    }

    public void setOnClassEvolved(Consumer<PlayerClass> callback) {
        this.onClassEvolved = callback;
    }

    public PlayerClass getSelectedClass() {
        return selectedClass;
    }

    public void setSelectedClass(PlayerClass clazz) {
        this.selectedClass = clazz;
        // Clearing the armed class means a selection made from outside always needs the confirming
        // clicks again before an evolution is sent.
        this.clickedOnceClass = null;
    }

    // ===== Tree Building =====

    private void buildClassTree() {
        treeNodes.clear();
        nodeMap.clear();

        Collection<PlayerClass> allClasses = PlayerClassRegistry.getAll();
        // With no classes the node list stays empty and the camera is never fitted; render then
        // shows a placeholder message.
        if (allClasses.isEmpty()) return;

        // Organize classes by tier and branch
        Map<Integer, Map<Integer, List<PlayerClass>>> tierBranchMap = new TreeMap<>();

        // TreeMaps keep tiers and branches in ascending numeric order, which fixes both the layout
        // and the order of treeNodes. Within a branch, the stable sort on the boolean puts false,
        // meaning regular classes, before true and otherwise keeps registry order.
        for (PlayerClass clazz : allClasses) {
            tierBranchMap
                    .computeIfAbsent(clazz.getTier(), k -> new TreeMap<>())
                    .computeIfAbsent(clazz.getBranch(), k -> new ArrayList<>())
                    .add(clazz);
        }

        // Sort each branch: regular classes first, then transcendent
        tierBranchMap.values().forEach(branchMap ->
                branchMap.values().forEach(list ->
                        list.sort(Comparator.comparing(PlayerClass::isTranscendent))));

        // Create nodes with vertical stacking
        for (var tierEntry : tierBranchMap.entrySet()) {
            int tier = tierEntry.getKey();
            // Example: tier 0 sits at x = 100 and tier 2 at x = 100 + 2 * 200 = 500.
            int tierX = TREE_PADDING + (tier * TIER_SPACING);

            var branchMap = tierEntry.getValue();
            int branchCount = branchMap.size();
            int branchIndex = 0;

            for (var branchEntry : branchMap.entrySet()) {
                // Branches are centred around y = TREE_PADDING using integer division of the
                // branch count. With three branches, indices 0, 1 and 2 give offsets -1, 0 and 1,
                // so base rows fall at y = -60, 100 and 260, 160 units apart. With two branches
                // they fall at -60 and 100.
                var classesInBranch = branchEntry.getValue();

                // Calculate starting Y for this branch (centered)
                int baseY = TREE_PADDING + ((branchIndex - branchCount / 2) * BRANCH_SPACING * 2);

                // Stack classes vertically within branch
                for (int i = 0; i < classesInBranch.size(); i++) {
                    PlayerClass clazz = classesInBranch.get(i);
                    // Classes in one branch stack 60 units apart (node height plus a 20 unit gap),
                    // so the third class in a branch sits at baseY + 120.
                    int nodeY = baseY + (i * (NODE_HEIGHT + 20));

                    // Transcendent classes get offset diagonally
                    int offsetX = clazz.isTranscendent() ? 30 : 0;
                    // A transcendent class is drawn 30 units right of and 15 units above its
                    // stacked slot.
                    int offsetY = clazz.isTranscendent() ? -15 : 0;

                    var node = new ClassTreeNode(clazz, tierX + offsetX, nodeY + offsetY);
                    treeNodes.add(node);
                    // nodeMap keeps one node per class, so a class that appears twice in the
                    // collection would get two nodes while the map holds only the last one.
                    nodeMap.put(clazz, node);
                }

                branchIndex++;
            }
        }

        // Fit camera to content
        fitCameraToContent();
    }

    private void fitCameraToContent() {
        // Without nodes there is no bounding box to fit.
        if (treeNodes.isEmpty()) return;

        double minX = Double.MAX_VALUE;
        double maxX = Double.MIN_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = Double.MIN_VALUE;

        // The box runs from the nodes' top-left corners to their far edges, so whole nodes fit,
        // and TREE_PADDING adds a margin around it.
        for (ClassTreeNode node : treeNodes) {
            minX = Math.min(minX, node.x);
            maxX = Math.max(maxX, node.x + NODE_WIDTH);
            minY = Math.min(minY, node.y);
            maxY = Math.max(maxY, node.y + NODE_HEIGHT);
        }

        camera.fitToContent(minX, minY, maxX, maxY, TREE_PADDING);
    }

    // ===== Rendering =====

    public void render(GuiGraphicsExtractor context, Font font, int x, int y, int width, int height, float delta, double mouseX, double mouseY) {
        // Bounds are stored before the size check, so updateHoverState and click handling use the
        // panel from the latest frame.
        this.panelX = x;
        this.panelY = y;
        this.panelWidth = width;
        this.panelHeight = height;

        // A zero or negative size draws nothing.
        if (width <= 0 || height <= 0) return;

        // Update camera viewport
        camera.setViewport(x, y, width, height);

        // Render background
        renderBackground(context, x, y, width, height);

        // Render border
        context.outline(x, y, width, height, 0xFF30363D);

        if (treeNodes.isEmpty()) {
            context.centeredText(font, Component.literal("No classes available").withStyle(ChatFormatting.GRAY), x + width / 2, y + height / 2, 0xFF888888);
            return;
        }

        // Hover is computed before camera.update, so it uses the camera state from before this
        // frame's movement.
        updateHoverState(mouseX, mouseY);
        camera.update(delta);

        // Apply scissor to clip content
        context.enableScissor(x, y, x + width, y + height);

        // Apply camera transform
        camera.applyTransform(context);

        // Render connections
        renderConnections(context);

        // Render nodes
        for (int i = 0; i < treeNodes.size(); i++) {
            var node = treeNodes.get(i);
            boolean isHovered = (i == hoveredNodeIndex);
            // Node positions are in world units, and the camera transform maps them onto the
            // panel.
            renderClassNode(context, font, node, node.x, node.y, isHovered);
        }

        // Remove camera transform
        camera.removeTransform(context);

        // Disable scissor
        context.disableScissor();

        // Render tooltip for hovered node (outside scissor)
        if (hoveredNodeIndex >= 0 && hoveredNodeIndex < treeNodes.size()) {
            renderClassTooltip(context, font, treeNodes.get(hoveredNodeIndex), mouseX, mouseY);
        }
    }

    private void renderBackground(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        RenderHelper.rectangle(context, x, y, width, height, TREE_BG);
        // A separate scissor clips the oversized star tiles to the panel.
        context.enableScissor(x, y, x + width, y + height);
        renderParallaxStars(context, x, y, width, height);
        context.disableScissor();
    }

    private void renderParallaxStars(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        // Parallax factor (background moves slower than content)
        double ox = -camera.getCamX() * 0.2F;
        double oy = -camera.getCamY() * 0.2F;

        // Wrap offsets
        double offsetX = ox % PARALLAX_TEXTURE_WIDTH;
        double offsetY = oy % PARALLAX_TEXTURE_HEIGHT;
        // Java's % keeps the sign of the dividend, so a negative remainder is shifted into the
        // range 0 to the tile size. Example: camX = 1000 gives ox = -200, a remainder of -200 and
        // an offset of 3640, so the first tile starts at x - 200.
        if (offsetX < 0) offsetX += PARALLAX_TEXTURE_WIDTH;
        if (offsetY < 0) offsetY += PARALLAX_TEXTURE_HEIGHT;

        // Render tiled texture
        int startTx = x + (int) offsetX - PARALLAX_TEXTURE_WIDTH;
        int startTy = y + (int) offsetY - PARALLAX_TEXTURE_HEIGHT;

        // Tiles start one tile left of and above the offset point and repeat until past the far
        // edge, so the panel is covered for any offset in range.
        for (int tx = startTx; tx < x + width + PARALLAX_TEXTURE_WIDTH; tx += PARALLAX_TEXTURE_WIDTH) {
            for (int ty = startTy; ty < y + height + PARALLAX_TEXTURE_HEIGHT; ty += PARALLAX_TEXTURE_HEIGHT) {
                context.blit(RenderPipelines.GUI_TEXTURED, BG_TEXTURE, tx, ty, 0, 0, PARALLAX_TEXTURE_WIDTH, PARALLAX_TEXTURE_HEIGHT, 426, 240);
            }
        }
    }

    private void updateHoverState(double mouseX, double mouseY) {
        hoveredNodeIndex = -1;

        // Check if mouse is within panel bounds
        if (mouseX < panelX || mouseX > panelX + panelWidth || mouseY < panelY || mouseY > panelY + panelHeight) {
            if (wasNodeHovered) {
                wasNodeHovered = false;
            }
            return;
        }

        // Convert screen coordinates to world coordinates
        double worldX = camera.screenToWorldX(mouseX);
        double worldY = camera.screenToWorldY(mouseY);

        // Check each node
        for (int i = 0; i < treeNodes.size(); i++) {
            var node = treeNodes.get(i);
            // The first node in list order whose inclusive box holds the point wins, so where
            // nodes overlap the earlier one is hovered even though the later one is drawn on top.
            if (worldX >= node.x && worldX <= node.x + NODE_WIDTH && worldY >= node.y && worldY <= node.y + NODE_HEIGHT) {
                hoveredNodeIndex = i;
                // Moving straight from one node to another keeps wasNodeHovered true, so the sound
                // plays only when entering a node from empty space.
                if (!wasNodeHovered) {
                    client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_HAT, 1.5F));
                    wasNodeHovered = true;
                }
                return;
            }
        }

        if (wasNodeHovered) {
            wasNodeHovered = false;
        }
    }

    private void renderConnections(GuiGraphicsExtractor context) {
        for (var node : treeNodes) {
            var clazz = node.clazz;
            for (var req : clazz.getRequirements()) {
                // A requirement whose previous class has no node draws no line.
                ClassTreeNode prereqNode = nodeMap.get(req.previousClass());
                if (prereqNode == null) continue;

                byte conn = getConnectionState(clazz, req);
                drawConnection(context, prereqNode, node, conn);
            }
        }
    }

    private void drawConnection(GuiGraphicsExtractor context, ClassTreeNode from, ClassTreeNode to,byte connection) {
        // Lines join node centres, which are 40 and 20 units in from the top-left corner.
        int fromX = from.x + NODE_WIDTH / 2;
        int fromY = from.y + NODE_HEIGHT / 2;
        int toX = to.x + NODE_WIDTH / 2;
        int toY = to.y + NODE_HEIGHT / 2;

        // Use GuiUtils to render the connecting line
        GuiUtils.renderConnectLine(context, fromX, fromY, toX, toY, SPRITE_CONNECTION, connection);
    }

    /**
     * Packs two flags into the byte passed to GuiUtils. Value 2 is set when the child class is the
     * current class, and value 1 is added only when it is current and this requirement also
     * matches the current class and level. The possible results are therefore 0, 2 and 3.
     */
    private byte getConnectionState(PlayerClass clazz, PlayerClass.ClassRequirement req) {
        PlayerClass currentClass = classManager.getCurrentClass();
        boolean hasEvolved = clazz == currentClass;
        boolean meetsRequirement = req.matches(currentClass, classManager.getClassLevel());
        return (byte) ((hasEvolved && meetsRequirement?1:0) | (hasEvolved?2:0));
    }

    private void renderClassNode(GuiGraphicsExtractor context, Font font, ClassTreeNode node, int x, int y, boolean isHovered) {
        var clazz = node.clazz;
        var currentClass = classManager.getCurrentClass();
        boolean isCurrent = clazz == currentClass;
        // canEvolveTo runs for every node on every frame, so availability follows class and level
        // changes without rebuilding the tree.
        boolean canEvolve = canEvolveTo(clazz);
        boolean isSelected = (clazz == selectedClass);
        boolean isTranscendent = clazz.isTranscendent();

        // Background color
        int bgColor = getNodeBackgroundColor(isCurrent, canEvolve, isTranscendent, isHovered, isSelected);
        RenderHelper.rectangle(context, x, y, NODE_WIDTH, NODE_HEIGHT, bgColor);

        // Border color
        int borderColor = getNodeBorderColor(isCurrent, canEvolve, isTranscendent, isHovered);
        context.outline(x, y, NODE_WIDTH, NODE_HEIGHT, borderColor);

        // Glow effect for current and available evolution (semi-transparent)
        if (isCurrent || (canEvolve && isHovered)) {
            // Two outlines, 1 and 2 units outside the node, make the glow; their low alpha (0x40
            // or 0x30) lets the background show through.
            int glowColor = isCurrent ? 0x402EA043 : 0x30F2CC60;
            for (int i = 1; i <= 2; i++) {
                context.outline(x - i, y - i, NODE_WIDTH + 2 * i, NODE_HEIGHT + 2 * i, glowColor);
            }
        }

        // Tier indicator at top-left
        String tierText = String.format("T%d", clazz.getTier());
        ChatFormatting tierColor = isCurrent ? ChatFormatting.GREEN : canEvolve ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
        context.text(font, Component.literal(tierText).withStyle(tierColor), x + 3, y + 3, 0xFFFFFFFF);

        // Class name - CENTERED and SCALED DOWN to fit
        Component nameComp = clazz.getDisplayName();
        ChatFormatting nameColor = isTranscendent ? ChatFormatting.GOLD : isCurrent ? ChatFormatting.GREEN : canEvolve ? ChatFormatting.WHITE : ChatFormatting.GRAY;

        // Scale down to fit within node width
        float nameScale = 0.65F;

        // Calculate scaled text width for proper centering
        int nameWidth = (int) (font.width(nameComp) * nameScale);
        // Example: a name 100 pixels wide scales to 65, giving nameX = x + (80 - 65) / 2 = x + 7.
        // A name wider than about 123 pixels exceeds the node and starts left of it.
        int nameX = x + (NODE_WIDTH - nameWidth) / 2;
        int nameY = y + NODE_HEIGHT / 2 - 3; // Adjusted for scale

        // Render scaled text
        context.pose().pushMatrix();
        context.pose().translate(nameX, nameY);
        context.pose().scale(nameScale, nameScale);
        context.text(font, nameComp.copy().withStyle(nameColor), 0, 0, 0xFFFFFFFF);
        context.pose().popMatrix();

        // Status indicator at top-right
        if (isCurrent) {
            context.text(font, Component.literal("★").withStyle(ChatFormatting.GOLD), x + NODE_WIDTH - 10, y + 3, NODE_TRANSCENDENT);
        } else if (canEvolve) {
            boolean ready = classManager.isReadyForEvolution() || classManager.isReadyForTranscendence();
            if (ready) {
                // Alpha swings between 0 and 255 on a sine with a period of about 1.26 seconds (2π
                // / 0.005 per millisecond). For example, a sine of 0 gives a pulse of 0.5 and an
                // alpha of 127, which is ORed over the gold RGB.
                float pulse = (float) (Math.sin(Util.getMillis() * 0.005) * 0.5 + 0.5);
                int pulseAlpha = (int) (pulse * 255);
                int pulseColor = (pulseAlpha << 24) | 0xFFD700;
                context.text(font, Component.literal("!"), x + NODE_WIDTH - 8, y + NODE_HEIGHT - 10, pulseColor);
            }
        }

        // Branch indicator at bottom-left
        if (clazz.getBranch() > 0) {
            context.text(font, Component.literal("B" + clazz.getBranch()).withStyle(ChatFormatting.DARK_GRAY), x + 3, y + NODE_HEIGHT - 10, 0xFF666666);
        }
    }

    /**
     * Checks run in priority order: current beats selected, selected beats available, and
     * available beats hovered. The transcendent flag only tints the selected and available shades.
     */
    private int getNodeBackgroundColor(boolean isCurrent, boolean canEvolve, boolean isTranscendent, boolean isHovered, boolean isSelected) {
        if (isCurrent) return 0xFF0D2818;
        if (isSelected) return isTranscendent ? 0xFF3A3A1A : 0xFF1A3A1A;
        if (canEvolve) return isTranscendent ? 0xFF2A2A0A : 0xFF2A1F0A;
        if (isHovered) return 0xFF2A2A2A;
        return 0xFF1A1A1A;
    }

    /**
     * Hover brightens the border only for the current node and for ordinary available nodes.
     * Available transcendent nodes stay gold, and every other node keeps the locked grey whether
     * hovered or not.
     */
    private int getNodeBorderColor(boolean isCurrent, boolean canEvolve, boolean isTranscendent, boolean isHovered) {
        if (isCurrent) return isHovered ? GLOW_CURRENT : NODE_CURRENT;
        if (canEvolve) return isTranscendent ? NODE_TRANSCENDENT : isHovered ? GLOW_AVAILABLE : NODE_AVAILABLE;
        return NODE_LOCKED;
    }

    private void renderClassTooltip(GuiGraphicsExtractor context, Font font, ClassTreeNode node, double mouseX, double mouseY) {
        var clazz = node.clazz;
        var currentClass = classManager.getCurrentClass();

        boolean isCurrent = (clazz == currentClass);
        boolean canEvolve = canEvolveTo(clazz);

        List<Component> tooltip = new ArrayList<>();

        // Title
        tooltip.add(clazz.getFormattedName().copy().withStyle(ChatFormatting.BOLD));
        tooltip.add(Component.literal(String.format("[%s] Tier %d", clazz.getClassCode(), clazz.getTier())).withStyle(ChatFormatting.GRAY));

        // Description
        var desc = clazz.getDescription();
        // An empty description adds neither its blank separator nor the text.
        if (!desc.getString().isEmpty()) {
            tooltip.add(Component.empty());
            tooltip.add(desc.copy().withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));
        }

        tooltip.add(Component.literal(""));

        // Status
        if (isCurrent) {
            tooltip.add(Component.literal("Current Class").withStyle(ChatFormatting.GREEN));
            tooltip.add(Component.literal("Level " + classManager.getClassLevel() + "/" + clazz.getMaxLevel()).withStyle(ChatFormatting.YELLOW));
        } else if (canEvolve) {
            boolean ready = classManager.isReadyForEvolution() || classManager.isReadyForTranscendence();
            if (ready) {
                if (clickedOnceClass == clazz) {
                    tooltip.add(Component.literal("Click again to evolve!").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
                } else {
                    tooltip.add(Component.literal("Click to select").withStyle(ChatFormatting.YELLOW));
                }
            } else {
                tooltip.add(Component.literal("Available (not ready)").withStyle(ChatFormatting.YELLOW));
            }
        } else {
            tooltip.add(Component.literal("Locked").withStyle(ChatFormatting.RED));
        }

        // Requirements
        if (!clazz.getRequirements().isEmpty() && !isCurrent) {
            tooltip.add(Component.empty());
            tooltip.add(Component.literal("Requirements:").withStyle(ChatFormatting.GOLD));

            for (var req : clazz.getRequirements()) {
                var reqClass = req.previousClass();
                boolean met = req.matches(currentClass, classManager.getClassLevel());
                var color = met ? ChatFormatting.GREEN : ChatFormatting.RED;
                String symbol = met ? "✓" : "✗";

                tooltip.add(Component.empty().append(Component.literal("  " + symbol + " ").withStyle(color))
                        .append(reqClass.getDisplayName())
                        .append(Component.literal(" " + formatRequirementLevel(req)).withStyle(color)));
            }
        }

        // Transcendence warning
        if (clazz.isTranscendent() && canEvolve) {
            tooltip.add(Component.literal(""));
            tooltip.add(Component.literal("⚠ Warning: Resets level to 1!").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }

        // Render
        context.setTooltipForNextFrame(font, tooltip, Optional.empty(), (int) mouseX, (int) mouseY);
    }

    private static String formatRequirementLevel(PlayerClass.ClassRequirement req) {
        // requireMaxLevel overrides the numbers; otherwise a positive maxLevel shows a range, and
        // anything else shows only the minimum. Example: min 10 and max 20 give "Lv.10-20", while
        // min 10 and max 0 give "Lv.10".
        if (req.requireMaxLevel()) return "Max Level";
        if (req.maxLevel() > 0) return "Lv." + req.minLevel() + "-" + req.maxLevel();
        return "Lv." + req.minLevel();
    }

    /**
     * Returns false for the current class and for any non-transcendent class at or below the
     * current tier, so only transcendent classes can be reached at the same or a lower tier.
     * Otherwise the class decides through canEvolveFrom or canTranscendFrom with the current
     * level. getTier is called on the current class, so a current class must be set.
     */
    private boolean canEvolveTo(PlayerClass clazz) {
        var currentClass = classManager.getCurrentClass();
        if (clazz == currentClass) return false;
        if (clazz.getTier() <= currentClass.getTier() && !clazz.isTranscendent()) return false;

        return clazz.canEvolveFrom(currentClass, classManager.getClassLevel()) || clazz.canTranscendFrom(currentClass, classManager.getClassLevel());
    }

    // ===== Click & Drag Handling =====

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Double clicks are ignored entirely, so the multi-click evolution steps count only single
        // clicks.
        if (doubleClick) return false;
        // The camera gets the click first, and a click it consumes selects no node.
        if (camera.mouseClicked(event, doubleClick)) return true;

        // Handle node clicks (for class selection/evolution)
        if (event.button() == 0 && hoveredNodeIndex >= 0) {
            var node = treeNodes.get(hoveredNodeIndex);
            var clazz = node.clazz;
            var currentClass = classManager.getCurrentClass();

            // A click on the current class is consumed but does nothing.
            if (clazz == currentClass) return true;

            // For an available class, the first click selects it, a second click while ready arms
            // it, and a third click on the armed class sends the evolution request with its
            // transcendent flag. While not ready, further clicks on the already selected class do
            // nothing.
            if (canEvolveTo(clazz)) {
                boolean ready = classManager.isReadyForEvolution() || classManager.isReadyForTranscendence();

                if (selectedClass != clazz) {
                    selectedClass = clazz;
                    clickedOnceClass = null;
                    if (onClassSelected != null) onClassSelected.accept(clazz);
                    client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                } else if (ready) {
                    if (clickedOnceClass != clazz) {
                        clickedOnceClass = clazz;
                        client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.2F));
                    } else {
                        ClassEvolutionPayloadC2S.send(clazz.getId(), clazz.isTranscendent());
                        if (onClassEvolved != null) onClassEvolved.accept(clazz);
                        client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0F));
                    }
                }
            } else {
                // Locked classes can still be selected, with a lower sound, but are never armed.
                selectedClass = clazz;
                clickedOnceClass = null;
                if (onClassSelected != null) onClassSelected.accept(clazz);
                client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS, 0.8F));
            }
            // Every left click on a node is consumed, even when it changes nothing.
            return true;
        }

        return false;
    }

    /**
     * Drag, release and scroll go only to the camera; nodes react to presses alone.
     */
    public boolean mouseDragged(MouseButtonEvent event) {
        return camera.mouseDragged(event);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return camera.mouseReleased(event);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double verticalAmount) {
        return camera.mouseScrolled(mouseX, mouseY, verticalAmount);
    }

    /**
     * Holds a class with its top-left corner in world units, fixed when the tree is built.
     */
    private record ClassTreeNode(PlayerClass clazz, int x, int y) {
    }
}
