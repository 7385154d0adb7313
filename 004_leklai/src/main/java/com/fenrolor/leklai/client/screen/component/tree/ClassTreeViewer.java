/*
 * Shows every registered player class as a pannable, zoomable tree inside a panel, and turns
 * clicks on its nodes into class selection and evolution requests. buildClassTree turns the
 * registry into positioned nodes once, and again on rebuild, then frames the camera around them.
 * Each render call records the panel bounds, updates hover from the mouse, draws the background,
 * connection lines and nodes in world space through the camera transform, and then draws the
 * tooltip in screen space. mouseClicked uses the hover index and selection state that render left
 * behind, so render must run before clicks are handled. Evolution is only sent after a select,
 * arm, confirm sequence of clicks.
 */
package com.fenrolor.leklai.client.screen.component.tree;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.behavior.CameraBehavior;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.network.server.ClassEvolutionPayloadC2S;
import com.fenrolor.leklai.system.classes.PlayerClass;
import com.fenrolor.leklai.system.classes.PlayerClassManager;
import com.fenrolor.leklai.system.classes.PlayerClassRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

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

/**
 * Owns the camera, the node list and the click state machine. All class state is read live from
 * the class manager, so node colours, connections and tooltips follow level changes without a
 * rebuild.
 */
public final class ClassTreeViewer {
    // Tree layout constants
    private static final int NODE_WIDTH = 80;
    /**
     * Node size in world units. Hit testing, connection end points and camera fitting all use
     * these same values, so changing them keeps those parts in step.
     */
    private static final int NODE_HEIGHT = 40;
    /**
     * Horizontal distance between tiers. Tier t sits at x = 100 + t * 200, so tier 2 starts at
     * 500.
     */
    private static final int TIER_SPACING = 200;
    /**
     * Branches are spaced at twice this value (160 units) vertically. Classes stacked within one
     * branch step by NODE_HEIGHT + 20 = 60 instead.
     */
    private static final int BRANCH_SPACING = 80;
    /**
     * Used both as the world origin offset for the layout and as the margin passed to the camera
     * when fitting content.
     */
    private static final int TREE_PADDING = 100;

    // Colors
    private static final int TREE_BG = 0xFF091219;
    private static final int NODE_CURRENT = 0xFF238636; // Green
    private static final int NODE_AVAILABLE = 0xFFDA8B00; // Gold
    private static final int NODE_LOCKED = 0xFF656D76; // Gray
    private static final int NODE_TRANSCENDENT = 0xFFFFD700; // Gold for transcendence
    private static final int GLOW_CURRENT = 0xFF2EA043;
    private static final int GLOW_AVAILABLE = 0xFFF2CC60;

    // Background
    private static final class_2960 BG_TEXTURE = Leklai.id("textures/gui/screen/star.png");

    // Connection sprite
    private static final class_2960 SPRITE_CONNECTION = Leklai.id("screen/direct_connection");

    // Background texture dimensions for parallax scrolling
    private static final int PARALLAX_TEXTURE_WIDTH = 3840;
    /**
     * Size of one background tile on screen. The tiling loop steps by these values, and the
     * parallax offset wraps modulo them.
     */
    private static final int PARALLAX_TEXTURE_HEIGHT = 2160;


    /**
     * Source of the current class, its level and readiness. It is queried on every frame and click
     * rather than cached.
     */
    private final PlayerClassManager classManager;
    private final class_310 client;

    /**
     * Order here is registry order after grouping by tier and branch. hoveredNodeIndex indexes
     * into this list, and it also sets the draw order.
     */
    private final List<ClassTreeNode> treeNodes = new ArrayList<>();
    /**
     * Lets a requirement's previous class be mapped to its drawn node. Requirements whose class
     * has no node are skipped when drawing connections.
     */
    private final Map<PlayerClass, ClassTreeNode> nodeMap = new HashMap<>();

    /**
     * Bounds from the most recent render call. updateHoverState uses them to ignore a mouse
     * outside the panel.
     */
    private int panelX, panelY, panelWidth, panelHeight;

    private final CameraBehavior camera;

    /**
     * Index into treeNodes, or -1 when nothing is hovered. It is recomputed each frame in render,
     * before clicks read it.
     */
    private int hoveredNodeIndex = -1;

    // Selection/evolution state
    private PlayerClass selectedClass = null;
    /**
     * Set by the second click on an already selected, ready class. A further click on the same
     * class then sends the evolution. Any selection change clears it.
     */
    private PlayerClass clickedOnceClass = null; // Track first click for double-click evolution
    /**
     * Holds whether the previous frame had a node under the mouse, so the hover sound plays only
     * on the move from no node to a node. Going straight from one node to another does not replay
     * it.
     */
    private boolean wasNodeHovered = false; // Track hover state for playing sound

    /**
     * Optional listeners; both are null-checked before use. Selection fires for evolvable and
     * locked classes alike, while evolution fires only after the confirming click.
     */
    private java.util.function.Consumer<PlayerClass> onClassSelected;
    private java.util.function.Consumer<PlayerClass> onClassEvolved;

    public void setOnClassSelected(java.util.function.Consumer<PlayerClass> callback) {
        this.onClassSelected = callback;
    }

    public void setOnClassEvolved(java.util.function.Consumer<PlayerClass> callback) {
        this.onClassEvolved = callback;
    }

    public PlayerClass getSelectedClass() {
        return selectedClass;
    }

    public void setSelectedClass(PlayerClass clazz) {
        this.selectedClass = clazz;
        // Clearing the armed class means an outside selection change cannot let one later click go
        // straight to sending an evolution.
        this.clickedOnceClass = null; // Reset click state when selection changes
    }

    public ClassTreeViewer(PlayerClassComponent classComponent, class_310 client) {
        this.classManager = classComponent.getClassManager();
        this.client = client;

        // Initialize camera with custom zoom limits
        this.camera = new CameraBehavior();
        // The zoom is kept between 0.3x and 2.0x.
        this.camera.setZoomLimits(0.3, 2.0);

        // Layout runs once here. Registry changes after construction need rebuild().
        this.buildClassTree();
    }

    /**
     * Build hierarchical tree structure from registered classes using tier/branch data
     */
    private void buildClassTree() {
        // Both collections are cleared so that rebuild() does not leave duplicates or stale map
        // entries.
        treeNodes.clear();
        nodeMap.clear();

        var allClasses = PlayerClassRegistry.getAll();
        // With no classes, treeNodes stays empty. render then shows the empty message, and the
        // camera is not fitted.
        if (allClasses.isEmpty()) return;

        // Group classes by tier and branch
        Map<Integer, Map<Integer, List<PlayerClass>>> tierBranchMap = new TreeMap<>();

        for (PlayerClass clazz : allClasses) {
            // TreeMap at both levels makes iteration go in ascending tier, then ascending branch
            // order, which the index-based layout below depends on.
            tierBranchMap.computeIfAbsent(clazz.getTier(), k -> new TreeMap<>())
                    .computeIfAbsent(clazz.getBranch(), k -> new ArrayList<>())
                    .add(clazz);
        }

        // Sort each branch to place transcendent classes after normal ones
        tierBranchMap.values().forEach(branches ->
                branches.values().forEach(list -> list.sort(Comparator.comparing(PlayerClass::isTranscendent)))
        );

        // Build tree structure by position
        for (var tierEntry : tierBranchMap.entrySet()) {
            int tier = tierEntry.getKey();
            // The x position depends only on the tier number, so gaps in tier numbers leave empty
            // columns.
            int tierX = TREE_PADDING + tier * TIER_SPACING;
            var branchMap = tierEntry.getValue();

            // The y position uses the branch's rank among the branches present in this tier, not
            // its branch number.
            int branchCount = branchMap.size();
            int branchIndex = 0;

            for (var branchEntry : branchMap.entrySet()) {
                List<PlayerClass> classesInBranch = branchEntry.getValue();

                // Centres branches around y = 100 by rank. With 3 branches, branchCount / 2 = 1,
                // so ranks 0, 1 and 2 give baseY = -60, 100 and 260. With 2 branches, the integer
                // division gives 1 again, so the ranks land at -60 and 100.
                int baseY = TREE_PADDING + (branchIndex - branchCount / 2) * BRANCH_SPACING * 2;

                for (int i = 0; i < classesInBranch.size(); i++) {
                    PlayerClass clazz = classesInBranch.get(i);
                    // Stacks classes that share a tier and branch downward, 60 units apart.
                    int nodeY = baseY + i * (NODE_HEIGHT + 20);

                    // Transcendent classes slight offset to the right and up
                    int offsetX = clazz.isTranscendent() ? 30 : 0;
                    // Example: a transcendent class at tier 1, stacked second in its branch at
                    // baseY 100, ends up at (330, 145) instead of (300, 160).
                    int offsetY = clazz.isTranscendent() ? -15 : 0;

                    ClassTreeNode node = new ClassTreeNode(clazz, tierX + offsetX, nodeY + offsetY);
                    treeNodes.add(node);
                    nodeMap.put(clazz, node);
                }

                branchIndex++;
            }
        }

        // Fit camera to show all content
        fitCameraToContent();
    }

    /**
     * Fit tree content to viewport
     */
    private void fitCameraToContent() {
        if (treeNodes.isEmpty()) return;

        // Starts the bounding box search. Each node adds its full NODE_WIDTH by NODE_HEIGHT
        // rectangle.
        double minX = Double.MAX_VALUE, maxX = Double.MIN_VALUE;
        double minY = Double.MAX_VALUE, maxY = Double.MIN_VALUE;

        for (ClassTreeNode node : treeNodes) {
            minX = Math.min(minX, node.x);
            maxX = Math.max(maxX, node.x + NODE_WIDTH);
            minY = Math.min(minY, node.y);
            maxY = Math.max(maxY, node.y + NODE_HEIGHT);
        }

        // Passes the box around all node rectangles, plus TREE_PADDING as a margin, to the camera.
        camera.fitToContent(minX, minY, maxX, maxY, TREE_PADDING);
    }

    public void render(class_332 context, class_327 font, int x, int y, int width, int height, float delta, double mouseX, double mouseY) {
        // The bounds are stored before the size check, so hover tests always use the latest panel.
        this.panelX = x;
        this.panelY = y;
        this.panelWidth = width;
        this.panelHeight = height;

        // An empty or negative panel draws nothing and leaves the camera untouched.
        if (width <= 0 || height <= 0) return;

        camera.setViewport(x, y, width, height);
        renderBackground(context, x, y, width, height);

        // Draw border
        context.method_73198(x, y, width, height, 0xFF30363D);

        if (treeNodes.isEmpty()) {
            context.method_27534(font, class_2561.method_43470("No classes available")
                    .method_27692(class_124.field_1080), x + width / 2, y + height / 2, 0xFF888888);
            return;
        }

        // Hover is worked out from the camera state left by the previous frame, before this
        // frame's camera update.
        updateHoverState(mouseX, mouseY);
        camera.update(delta);

        // Enable scissor for clipping to viewport
        context.method_44379(x, y, x + width, y + height);
        camera.applyTransform(context);

        // Connections are drawn first so that node rectangles are painted over the line ends at
        // the node centres.
        renderConnections(context);
        for (int i = 0; i < treeNodes.size(); i++) {
            ClassTreeNode node = treeNodes.get(i);
            boolean isHovered = (i == hoveredNodeIndex);
            renderClassNode(context, font, node, node.x, node.y, isHovered);
        }

        // The transform is removed and the clip released before the tooltip is drawn, so the
        // tooltip sits at the raw mouse position and can extend past the panel.
        camera.removeTransform(context);
        context.method_44380();

        if (hoveredNodeIndex >= 0 && hoveredNodeIndex < treeNodes.size()) {
            renderClassTooltip(context, font, treeNodes.get(hoveredNodeIndex), mouseX, mouseY);
        }
    }

    /**
     * Render solid background with parallax stars
     */
    private void renderBackground(class_332 context, int x, int y, int width, int height) {
        // Fill background with solid color
        GuiUtils.drawRect(context,x, y, width, height, TREE_BG);

        // Setup scissor
        context.method_44379(x, y, x + width, y + height);

        // Render parallax stars
        renderParallaxStars(context, x, y, width, height);

        // Releases the clip set just above; the tree sets its own clip again afterwards.
        context.method_44380();
    }

    /**
     * Render scrolling star background that responds to camera movement
     */
    private void renderParallaxStars(class_332 context, int x, int y, int width, int height) {
        // The stars move at one fifth of camera speed, which gives the depth effect.
        double parallaxFactor = 0.2f;
        double parallaxX = -camera.getCamX() * parallaxFactor;
        double parallaxY = -camera.getCamY() * parallaxFactor;

        // Java's % keeps the sign of the left operand. With camX = 1000, parallaxX = -200, so the
        // result here is -200, and the next lines lift it to 3640.
        double offsetX = parallaxX % PARALLAX_TEXTURE_WIDTH;
        double offsetY = parallaxY % PARALLAX_TEXTURE_HEIGHT;

        if (offsetX < 0) offsetX += PARALLAX_TEXTURE_WIDTH;
        if (offsetY < 0) offsetY += PARALLAX_TEXTURE_HEIGHT;

        // Starts one tile to the left of the wrapped offset so the panel's left edge is covered.
        // With offsetX 3640, startTx = x - 200.
        int startTx = x + (int) offsetX - PARALLAX_TEXTURE_WIDTH;
        int startTy = y + (int) offsetY - PARALLAX_TEXTURE_HEIGHT;

        int zoomedTextureWidth = PARALLAX_TEXTURE_WIDTH;
        int zoomedTextureHeight = PARALLAX_TEXTURE_HEIGHT;

        // Tiles keep being laid until a start position passes the panel's far edge plus one tile.
        // At this size that is usually one tile per axis, or two at a wrap seam.
        for (int tx = startTx; tx < x + width + zoomedTextureWidth; tx += zoomedTextureWidth) {
            for (int ty = startTy; ty < y + height + zoomedTextureHeight; ty += zoomedTextureHeight) {
                context.method_25290(
                        class_10799.field_56883,
                        BG_TEXTURE,
                        tx, ty,
                        0.0F, 0.0F,
                        PARALLAX_TEXTURE_WIDTH, PARALLAX_TEXTURE_HEIGHT,
                        426, 240
                );
            }
        }
    }
    private void updateHoverState(double mouseX, double mouseY) {
        // Reset first, so any early return leaves nothing hovered.
        hoveredNodeIndex = -1;
        if (mouseX < panelX || mouseX > panelX + panelWidth ||
                mouseY < panelY || mouseY > panelY + panelHeight) {
            if (wasNodeHovered) {
                wasNodeHovered = false;
            }
            return;
        }

        // Converts the mouse position into tree coordinates so it can be compared directly with
        // node x and y at any pan or zoom.
        double worldX = camera.screenToWorldX(mouseX);
        double worldY = camera.screenToWorldY(mouseY);

        for (int i = 0; i < treeNodes.size(); i++) {
            ClassTreeNode node = treeNodes.get(i);
            // The bounds are inclusive on all sides. If rectangles overlap, for example a
            // transcendent node offset against a neighbour, the first node in treeNodes wins.
            if (worldX >= node.x && worldX <= node.x + NODE_WIDTH &&
                    worldY >= node.y && worldY <= node.y + NODE_HEIGHT) {
                hoveredNodeIndex = i;

                // Play hover sound only when first entering a node
                if (!wasNodeHovered) {
                    client.method_1483().method_4873(class_1109.method_47978(class_3417.field_15204, 1.5f));
                    wasNodeHovered = true;
                }
                return;
            }
        }

        // Not hovering over any node
        if (wasNodeHovered) {
            wasNodeHovered = false;
        }
    }

    // ==================== RENDERING ====================

    /**
     * Render connections between nodes using sprites with bitmask
     */
    private void renderConnections(class_332 context) {
        // Draws one line per requirement, so a class with several prerequisites gets several
        // incoming lines.
        for (ClassTreeNode node : treeNodes) {
            PlayerClass clazz = node.clazz;

            for (PlayerClass.ClassRequirement req : clazz.getRequirements()) {
                ClassTreeNode prereqNode = nodeMap.get(req.previousClass());
                if (prereqNode == null) continue;

                // The sprite state is computed per requirement, so each incoming line can look
                // different.
                byte conn = getConnectionState(clazz, req);

                // Draw line from prereq to current using sprites
                drawConnection(context, prereqNode, node, conn);
            }
        }
    }

    /**
     * Draw connection between two nodes using sprites with bitmask
     */
    private void drawConnection(class_332 context, ClassTreeNode from, ClassTreeNode to, byte connection) {
        // Connection points are the centers of both nodes
        int fromX = from.x + NODE_WIDTH / 2;
        int fromY = from.y + NODE_HEIGHT / 2;
        int toX = to.x + NODE_WIDTH / 2;
        int toY = to.y + NODE_HEIGHT / 2;

        // Use GuiUtils to render the connection line with sprites
        GuiUtils.renderLine(context, fromX, fromY, toX, toY, SPRITE_CONNECTION, connection);
    }

    /**
     * Get connection state bitmask
     * Bit 0: target is current class and requirement is met
     * Bit 1: target is current class
     */
    private byte getConnectionState(PlayerClass clazz, PlayerClass.ClassRequirement req) {
        // The flags compare class identity with ==, not equals.
        PlayerClass currentClass = classManager.getCurrentClass();

        boolean hasEvolved = clazz == currentClass;
        boolean meetsRequirement = req.previousClass() == currentClass &&
                classManager.getClassLevel() >= req.requiredLevel();

        // Gives 0 when the target is not the current class and 2 when it is. It gives 3 only if,
        // in addition, this requirement's previous class is the current class and the class level
        // reaches the required level.
        return (byte) ((hasEvolved && meetsRequirement ? 1 : 0) | (hasEvolved ? 2 : 0));
    }

    /**
     * Render individual class node with all features
     */
    private void renderClassNode(class_332 context, class_327 font, ClassTreeNode node, int x, int y, boolean isHovered) {
        PlayerClass clazz = node.clazz;
        PlayerClass currentClass = classManager.getCurrentClass();
        boolean isCurrent = clazz == currentClass;
        // A class is evolvable if it is not current and either the evolve or the transcend check
        // passes at the current level.
        boolean canEvolve = canEvolveTo(clazz);
        boolean isSelected = clazz == selectedClass;
        boolean isTranscendent = clazz.isTranscendent();

        // Background color based on state
        int bgColor = getNodeBackgroundColor(isCurrent, canEvolve, isTranscendent, isHovered, isSelected);
        GuiUtils.drawRect(context,x, y, NODE_WIDTH, NODE_HEIGHT, bgColor);

        // Border color for states
        int borderColor = getNodeBorderColor(isCurrent, canEvolve, isTranscendent, isHovered);
        context.method_73198(x, y, NODE_WIDTH, NODE_HEIGHT, borderColor);

        // Glow effect (translucent glow colors)
        if (isCurrent || (canEvolve && isHovered)) {
            // The current class gets a green glow and an evolvable hovered class a gold one. Two
            // outlines are drawn 1 and 2 units outside the node.
            int glowColor = isCurrent ? 0x402EA043 : 0x30F2CC60;
            for (int i = 1; i <= 2; i++) {
                context.method_73198(x - i, y - i, NODE_WIDTH + 2 * i, NODE_HEIGHT + 2 * i, glowColor);
            }
        }

        // Tier indicator (top-left)
        String tierText = String.format("T%d", clazz.getTier());
        class_124 tierColor = isCurrent ? class_124.field_1060 : (canEvolve ? class_124.field_1054 : class_124.field_1080);
        context.method_27535(font, class_2561.method_43470(tierText).method_27692(tierColor), x + 3, y + 3, 0xFFFFFFFF);

        // Class name (scaled to 65%)
        class_2561 nameComp = clazz.getDisplayName();
        class_124 nameColor = isTranscendent ? class_124.field_1065 :
                isCurrent ? class_124.field_1060 :
                        canEvolve ? class_124.field_1068 : class_124.field_1080;

        // Apply 65% scale and center horizontally + vertically
        float nameScale = 0.65f;
        // The text width is measured unscaled and then multiplied by the draw scale. A 60-unit
        // name gives 39, so nameX = x + (80 - 39) / 2 = x + 20.
        int nameWidth = (int) (font.method_27525(nameComp) * nameScale);
        int nameX = x + (NODE_WIDTH - nameWidth) / 2;
        int nameY = y + NODE_HEIGHT / 2 - 3; // Center vertically with offset for smaller text

        // Drawing at (0, 0) inside a pushed, translated and scaled matrix shrinks the text about
        // its own corner. The pop restores the matrix for the rest of the node.
        context.method_51448().pushMatrix();
        context.method_51448().translate(nameX, nameY);
        context.method_51448().scale(nameScale, nameScale);
        context.method_27535(font, nameComp.method_27661().method_27692(nameColor), 0, 0, 0xFFFFFFFF);
        context.method_51448().popMatrix();

        // Status indicators
        if (isCurrent) {
            // Current class: golden star indicator
            context.method_27535(font, class_2561.method_43470("\u2605").method_27692(class_124.field_1065), x + NODE_WIDTH - 10, y + 3, NODE_TRANSCENDENT);
        } else if (canEvolve) {
            // Evolution available: exclamation mark
            boolean ready = classManager.isReadyForEvolution() || classManager.isReadyForTranscendence();
            if (ready) {
                // Pulsing exclamation when ready to evolve
                float pulse = (float) (Math.sin(class_156.method_658() * 0.005) * 0.5 + 0.5);
                int pulseAlpha = (int) (pulse * 255);
                // Puts the alpha into the top byte. A pulse of 0.5 gives alpha 127 and the colour
                // 0x7FFFD700.
                int pulseColor = (pulseAlpha << 24) | 0xFFD700; // Gold
                context.method_27535(font, class_2561.method_43470("!"), x + NODE_WIDTH - 8, y + NODE_HEIGHT - 10, pulseColor);
            }
        }

        // Branch indicator (bottom-left)
        if (clazz.getBranch() > 0) {
            String branchSymbol = "B" + clazz.getBranch();
            context.method_27535(font, class_2561.method_43470(branchSymbol).method_27692(class_124.field_1063),
                    x + 3, y + NODE_HEIGHT - 10, 0xFF666666);
        }
    }

    /**
     * Get node background color based on state
     */
    private int getNodeBackgroundColor(boolean isCurrent, boolean canEvolve, boolean isTranscendent, boolean isHovered, boolean isSelected) {
        // Priority is current, then selected, then evolvable, then hovered. A selected locked
        // class therefore uses the green selected shade rather than the hover grey.
        if (isCurrent) {
            return 0xFF0D2818; // Dark green
        } else if (isSelected) {
            return isTranscendent ? 0xFF3A3A1A : 0xFF1A3A1A; // Selected: brighter green/gold
        } else if (canEvolve) {
            return isTranscendent ? 0xFF2A2A0A : 0xFF2A1F0A; // Transcendent gold or warm yellow
        } else if (isHovered) {
            return 0xFF2A2A2A; // Hover: brighter gray
        }
        return 0xFF1A1A1A; // Default: dark gray
    }

    /**
     * Get node border color based on state
     */
    private int getNodeBorderColor(boolean isCurrent, boolean canEvolve, boolean isTranscendent, boolean isHovered) {
        // Only current and evolvable classes get coloured borders, and selection does not affect
        // the border. An evolvable transcendent class keeps its gold border whether or not it is
        // hovered.
        if (isCurrent) {
            return isHovered ? GLOW_CURRENT : NODE_CURRENT;
        } else if (canEvolve) {
            return isTranscendent ? NODE_TRANSCENDENT : (isHovered ? GLOW_AVAILABLE : NODE_AVAILABLE);
        }
        return NODE_LOCKED;
    }

    /**
     * Render detailed tooltip
     */
    private void renderClassTooltip(class_332 context, class_327 font, ClassTreeNode node, double mouseX, double mouseY) {
        PlayerClass clazz = node.clazz;
        PlayerClass currentClass = classManager.getCurrentClass();
        boolean isCurrent = clazz == currentClass;
        boolean canEvolve = canEvolveTo(clazz);

        List<class_2561> tooltip = new ArrayList<>();

        // Title
        tooltip.add(clazz.getFormattedName().method_27661().method_27692(class_124.field_1067));

        // Class code and position
        tooltip.add(class_2561.method_43470(String.format("[%s] Tier %d", clazz.getClassCode(), clazz.getTier()))
                .method_27692(class_124.field_1080));

        // Description
        class_2561 desc = clazz.getDescription();
        // The description and the blank line before it are added only when the description text is
        // not empty.
        if (!desc.getString().isEmpty()) {
            tooltip.add(class_2561.method_43473());
            tooltip.add(desc.method_27661().method_27695(new class_124[]{class_124.field_1056, class_124.field_1080}));
        }

        // Status
        tooltip.add(class_2561.method_43470(""));
        // The status line mirrors mouseClicked. "Click again to evolve!" appears only when this
        // class is both selected and armed, which is the state where the next click sends the
        // evolution.
        if (isCurrent) {
            tooltip.add(class_2561.method_43470("Current Class").method_27692(class_124.field_1060));
            tooltip.add(class_2561.method_43470("Level " + classManager.getClassLevel() + "/" + clazz.getMaxLevel())
                    .method_27692(class_124.field_1054));
        } else if (canEvolve) {
            boolean ready = classManager.isReadyForEvolution() || classManager.isReadyForTranscendence();
            if (ready) {
                if (clickedOnceClass == clazz) {
                    tooltip.add(class_2561.method_43470("Click again to evolve!").method_27695(new class_124[]{class_124.field_1060, class_124.field_1067}));
                } else {
                    tooltip.add(class_2561.method_43470("Click to select").method_27692(class_124.field_1054));
                }
            } else {
                tooltip.add(class_2561.method_43470("Available (not ready)").method_27692(class_124.field_1054));
            }
        } else {
            tooltip.add(class_2561.method_43470("Locked").method_27692(class_124.field_1061));
        }

        // Requirements
        if (!clazz.getRequirements().isEmpty() && !isCurrent) {
            tooltip.add(class_2561.method_43473());
            tooltip.add(class_2561.method_43470("Requirements:").method_27692(class_124.field_1065));
            for (PlayerClass.ClassRequirement req : clazz.getRequirements()) {
                PlayerClass reqClass = req.previousClass();
                int reqLevel = req.requiredLevel();
                boolean met = reqClass == currentClass && classManager.getClassLevel() >= reqLevel;
                class_124 color = met ? class_124.field_1060 : class_124.field_1061;
                String symbol = met ? "\u2713" : "\u2717";

                tooltip.add(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("  " + symbol + " ").method_27692(color))
                        .method_10852(reqClass.getDisplayName())
                        .method_10852(class_2561.method_43470(" Lv." + reqLevel).method_27692(color)));
            }
        }

        // Special warnings
        if (clazz.isTranscendent() && canEvolve) {
            tooltip.add(class_2561.method_43470(""));
            tooltip.add(class_2561.method_43470("\u26a0 Warning: Resets level to 1!")
                    .method_27695(new class_124[]{class_124.field_1061, class_124.field_1067}));
        }

        context.method_64038(font, tooltip, Optional.empty(), (int) mouseX, (int) mouseY);
    }

    /**
     * Check if player can evolve to this class
     */
    private boolean canEvolveTo(PlayerClass clazz) {
        PlayerClass currentClass = classManager.getCurrentClass();
        // Excluding the current class means it is never evolvable, so it never gets evolvable
        // colours or the "!" marker.
        if (clazz == currentClass) return false;

        return clazz.canEvolveFrom(currentClass, classManager.getClassLevel()) ||
                clazz.canTranscendFrom(currentClass, classManager.getClassLevel());
    }

    // ==================== INPUT HANDLING ====================

    public boolean mouseClicked(class_11909 click, boolean doubled) {
        // Events flagged as doubled are left unhandled, so the select, arm and confirm steps count
        // only plain clicks.
        if (doubled) return false;

        // Check camera controls first (buttons, dragging)
        if (camera.mouseClicked(click, doubled)) {
            // Camera controls take the click before any node, so a click they consume never
            // selects anything.
            return true;
        }

        // Handle left-click on nodes
        if (click.method_74245() == 0 && hoveredNodeIndex >= 0) {
            ClassTreeNode node = treeNodes.get(hoveredNodeIndex);
            PlayerClass clazz = node.clazz;

            // Don't select current class
            if (clazz == classManager.getCurrentClass()) {
                // The click is consumed so it does not fall through, but nothing changes.
                return true;
            }

            // Check if can evolve
            boolean canSelect = canEvolveTo(clazz);

            if (canSelect) {
                boolean ready = classManager.isReadyForEvolution() || classManager.isReadyForTranscendence();

                // First click: select class and play sound
                if (selectedClass != clazz) {
                    selectedClass = clazz;
                    clickedOnceClass = null;

                    if (onClassSelected != null) {
                        onClassSelected.accept(clazz);
                    }

                    // Play selection sound
                    client.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
                }
                // Already selected: evolution needs two more clicks if ready
                else if (ready) {
                    // First click on already selected: arm evolution
                    if (clickedOnceClass != clazz) {
                        clickedOnceClass = clazz;
                        client.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.2f));
                    }
                    // Second click: confirm and send evolution packet
                    else {
                        // Selection and the armed state are left as they are after sending, so a
                        // later click on the same node sends the request again.
                        ClassEvolutionPayloadC2S.send(clazz.getId(), clazz.isTranscendent());
                        if (onClassEvolved != null) {
                            onClassEvolved.accept(clazz);
                        }
                        client.method_1483().method_4873(class_1109.method_4758(class_3417.field_15195, 1.0f));
                    }
                }

                // Every click on an evolvable node is consumed, whichever branch ran above.
                return true;
            }

            // Locked class: select it without evolving
            selectedClass = clazz;
            clickedOnceClass = null;
            if (onClassSelected != null) {
                onClassSelected.accept(clazz);
            }

            // Play locked sound
            client.method_1483().method_4873(class_1109.method_47978(class_3417.field_14624, 0.8f));
            return true;
        }


        // Clicks that miss every node and the camera are passed on to the caller.
        return false;
    }

    public boolean mouseDragged(class_11909 click, double deltaX, double deltaY) {
        // The drag deltas are not used; the camera works only from the click.
        return camera.mouseDragged(click);
    }

    public boolean mouseReleased(class_11909 click) {
        return camera.mouseReleased(click);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only the vertical scroll amount reaches the camera; horizontal scrolling is dropped.
        return camera.mouseScrolled(mouseX, mouseY,verticalAmount);
    }


    public void rebuild() {
        // Re-reads the registry, replaces every node and refits the camera, so the current pan and
        // zoom are reset to fit the new tree.
        buildClassTree();
    }

        /**
         * World-space top-left corner of a class's node rectangle, fixed at layout time.
         */
        private record ClassTreeNode(PlayerClass clazz, int x, int y) {
        }
}
