/*
 * Lets a user reposition a shared list of draggable items while editor mode is on, converting
 * mouse coordinates to world space through the given CameraBehavior. A press picks up the item at
 * the index the caller passes in (such as from findItemAtPosition), drags move it while keeping
 * the grab offset and snapping to the grid, and a release drops it. The list is held by reference,
 * so moved positions are visible to its owner. Layouts are exported as pretty-printed JSON of each
 * item's identifier and position.
 */
package com.fenrolor.leklai.client.screen.component.behavior;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_11909;

public final class EditorModeBehavior<GenericDragable extends IDraggableItem> {
    private boolean editorEnabled = false;
    /**
     * Index into items of the item being moved, or -1 when nothing is held.
     */
    private int draggedItemIndex = -1;
    private double dragOffsetX, dragOffsetY;

    private int snapGridSize = 10;

    private final List<GenericDragable> items;
    private final CameraBehavior camera;
    private Consumer<String> onExport;
    private Runnable onToggle;

    public EditorModeBehavior(List<GenericDragable> items, CameraBehavior camera) {
        this.items = items;
        this.camera = camera;
    }

    /**
     * Turning the mode off drops any held item; the callback fires on every switch, on or off.
     */
    public void toggle() {
        editorEnabled = !editorEnabled;
        if (!editorEnabled) {
            draggedItemIndex = -1;
        }
        if (onToggle != null) {
            onToggle.run();
        }
    }

    public boolean isEnabled() {
        return editorEnabled;
    }

    public boolean isDragging() {
        return draggedItemIndex >= 0;
    }

    public int getDraggedItemIndex() {
        return draggedItemIndex;
    }

    public void setSnapGridSize(int size) {
        this.snapGridSize = size;
    }

    public void setOnExport(Consumer<String> callback) {
        this.onExport = callback;
    }

    public void setOnToggle(Runnable callback) {
        this.onToggle = callback;
    }

    public boolean keyPressed(int keyCode) {
        // Keys act only while enabled, so the toggle key here can only switch the mode off.
        if (!editorEnabled) return false;

        if (keyCode == 69) { // E key
            exportLayout();
            return true;
        } else if (keyCode == 297) { // F8
            toggle();
            return true;
        }

        return false;
    }

    public boolean mouseClicked(class_11909 event, int hoveredItemIndex, boolean consumed) {
        if (!editorEnabled) return false;

        // Left mouse button picks up the hovered item
        if (event.method_74245() == 0 && hoveredItemIndex >= 0) {
            draggedItemIndex = hoveredItemIndex;

            GenericDragable item = items.get(draggedItemIndex);
            double worldX = camera.screenToWorldX(event.comp_4798());
            double worldY = camera.screenToWorldY(event.comp_4799());

            // Storing where inside the item it was grabbed keeps it from jumping so its origin
            // sits under the cursor.
            dragOffsetX = worldX - item.getX();
            dragOffsetY = worldY - item.getY();
            return true;
        }

        return false;
    }

    public boolean mouseDragged(class_11909 event) {
        if (!editorEnabled || draggedItemIndex < 0) return false;

        if (event.method_74245() == 0) {
            GenericDragable item = items.get(draggedItemIndex);

            double worldX = camera.screenToWorldX(event.comp_4798());
            double worldY = camera.screenToWorldY(event.comp_4799());

            double targetX = worldX - dragOffsetX;
            double targetY = worldY - dragOffsetY;

            // Snap the new position to the grid
            int newX = (int) (Math.round(targetX / snapGridSize) * snapGridSize);
            int newY = (int) (Math.round(targetY / snapGridSize) * snapGridSize);

            item.setPosition(newX, newY);
            return true;
        }

        return false;
    }

    public boolean mouseReleased(class_11909 event) {
        // Does not check editorEnabled, so a release always clears a held item.
        if (event.method_74245() == 0 && draggedItemIndex >= 0) {
            draggedItemIndex = -1;
            return true;
        }

        return false;
    }

    /**
     * Produces an object with a "nodes" map from each identifier to its x and y; a later item with
     * the same identifier replaces an earlier entry.
     */
    public String exportToJson() {
        JsonObject root = new JsonObject();
        JsonObject nodes = new JsonObject();

        for (GenericDragable item : items) {
            JsonObject nodeData = new JsonObject();
            nodeData.addProperty("x", item.getX());
            nodeData.addProperty("y", item.getY());
            nodes.add(item.getIdentifier(), nodeData);
        }

        root.add("nodes", nodes);

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(root);
    }

    private void exportLayout() {
        String json = exportToJson();

        if (onExport != null) {
            onExport.accept(json);
        }
    }

    /**
     * Expects world coordinates and returns the first matching index in list order, so earlier
     * items win where items overlap; -1 means none.
     */
    public int findItemAtPosition(double worldX, double worldY) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).contains(worldX, worldY)) {
                return i;
            }
        }
        return -1;
    }
}
