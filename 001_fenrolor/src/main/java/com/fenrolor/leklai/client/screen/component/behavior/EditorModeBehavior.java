/*
 * Lets the user move items on a canvas while an editor flag is on, and exports every item's
 * position as pretty-printed JSON. The host screen forwards key and mouse events here. A left
 * click on a hovered index converts the cursor to world space through the shared camera and
 * records its offset from the item's origin. Dragging reuses that offset, snaps the result to the
 * grid and writes it back through setPosition, and a left release ends the drag. The item list is
 * stored by reference, so indices refer to whatever the caller's list holds.
 */
package com.fenrolor.leklai.client.screen.component.behavior;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.input.MouseButtonEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Manages editor mode for dragging items on a canvas.
 * Items must implement the IDraggableItem interface.
 */
public final class EditorModeBehavior<GenericDragable extends IDraggableItem> {
   private final List<GenericDragable> items;
   private final CameraBehavior camera;

   private boolean editorEnabled = false;
   /**
    * A value of -1 means no drag is in progress; any other value is an index into items.
    */
   private int draggedItemIndex = -1;
   private double dragOffsetX;
   private double dragOffsetY;
   private int snapGridSize = 10; // grid size in world units
   private Consumer<String> onExport;
   private Runnable onToggle;

   public EditorModeBehavior(List<GenericDragable> items, CameraBehavior camera) {
      this.items = items;
      this.camera = camera;
   }

   // Editor State Management
   public void toggle() {
      editorEnabled = !editorEnabled;
      // Switching the editor off drops any drag in progress, so later drag events cannot move an
      // item.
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

   // Configuration
   public void setSnapGridSize(int size) {
      this.snapGridSize = size;
   }

    public void setOnExport(Consumer<String> callback) {
      this.onExport = callback;
   }

   public void setOnToggle(Runnable callback) {
      this.onToggle = callback;
   }

   // Input Handlers
    public boolean keyPressed(int keyCode) {
      if (!editorEnabled) return false;

      // Keys are ignored while the editor is off, so F8 here can only switch it off, never on.
      if (keyCode == GLFW.GLFW_KEY_E) { // E to export
         exportLayout();
         return true;
      }

      if (keyCode == GLFW.GLFW_KEY_F8) { // F8 to toggle
         toggle();
         return true;
      }

      return false;
   }

   /**
    * Handles mouse click in editor mode.
    * @param hoveredItemIndex The index of the item being hovered (-1 if none)
    */
    public boolean mouseClicked(MouseButtonEvent event, int hoveredItemIndex) {
      if (!editorEnabled) return false;

      if (event.button() == 0 && hoveredItemIndex >= 0) { // Left mouse
         draggedItemIndex = hoveredItemIndex;
         // hoveredItemIndex must lie within the list's bounds, or get throws.
         GenericDragable item = items.get(draggedItemIndex);

         double worldX = camera.screenToWorldX(event.x());
         double worldY = camera.screenToWorldY(event.y());

         // Keeping the grab offset holds the clicked point under the cursor instead of jumping the
         // item's origin to it.
         dragOffsetX = worldX - item.getX();
         dragOffsetY = worldY - item.getY();
         return true;
      }

      return false;
   }

    public boolean mouseDragged(MouseButtonEvent event) {
      if (!editorEnabled || draggedItemIndex < 0) return false;

      if (event.button() == 0) { // Left mouse
         GenericDragable item = items.get(draggedItemIndex);

         double worldX = camera.screenToWorldX(event.x());
         double worldY = camera.screenToWorldY(event.y());

         // The target is the origin implied by the stored offset; with a grid of 10, 23.7 becomes
         // round(2.37)*10 = 20, and -15 becomes -10 because Math.round rounds halves up.
         double targetX = worldX - dragOffsetX;
         double targetY = worldY - dragOffsetY;

         // Apply grid snapping
         int newX = (int) (Math.round(targetX / snapGridSize) * snapGridSize);
         int newY = (int) (Math.round(targetY / snapGridSize) * snapGridSize);

         item.setPosition(newX, newY);
         return true;
      }

      return false;
   }

    public boolean mouseReleased(MouseButtonEvent event) {
      // A left release clears the drag even when the editor is off; other buttons leave it
      // running.
      if (event.button() == 0 && draggedItemIndex >= 0) {
         draggedItemIndex = -1;
         return true;
      }
      return false;
   }

   // Export
   /**
    * Exports current item positions as JSON
    */
   public String exportToJson() {
      JsonObject root = new JsonObject();
      JsonObject nodes = new JsonObject();

      // Identifiers become JSON keys, so when two items share one, the later item's entry replaces
      // the earlier one.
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
      // With no callback set, the JSON is built and then discarded.
      if (onExport != null) {
         onExport.accept(json);
      }
   }

   /**
    * Helper to determine which item is under cursor
    */
   public int findItemAtPosition(double worldX, double worldY) {
      // The first match in list order wins, so where items overlap the earlier one is picked.
      for (int i = 0; i < items.size(); i++) {
         if (items.get(i).contains(worldX, worldY)) {
            return i;
         }
      }
      return -1;
   }
}
