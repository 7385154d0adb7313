package com.fenrolor.leklai.client.screen.component.behavior;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

/**
 * Manages camera state and transformations for canvas-based panels.
 * Handles pan, zoom, and coordinate conversion between screen and world space.
 */
public final class CameraBehavior {
   // Camera state
   private final SmoothAnimationBehavior camX;
   private final SmoothAnimationBehavior camY;
   private final SmoothAnimationBehavior zoom;

   // Viewport dimensions (where canvas is visible)
   private int viewportX;
   private int viewportY;
   private int viewportWidth;
   private int viewportHeight;

   // Drag state
   private boolean isDragging = false;
   private double dragStartMouseX;
   private double dragStartMouseY;
   private double dragStartCamX;
   private double dragStartCamY;

   // Configuration
   private double minZoom = 0.2;
   private double maxZoom = 4.0;
   private double zoomMultiplier = 1.15;

   public CameraBehavior() {
      this.camX = new SmoothAnimationBehavior(0.0);
      this.camY = new SmoothAnimationBehavior(0.0);
      // Field initialisers run before this body, so the zoom animation starts with bounds 0.2 to
      // 4.0 and must be kept in step with minZoom and maxZoom from then on.
      this.zoom = new SmoothAnimationBehavior(1.0, minZoom, maxZoom);

      // Configure smooth animation
      camX.setLerpSpeed(0.25f);
      camY.setLerpSpeed(0.25f);
      zoom.setLerpSpeed(0.35f);
   }

   public void setViewport(int x, int y, int width, int height) {
      this.viewportX = x;
      this.viewportY = y;
      this.viewportWidth = width;
      this.viewportHeight = height;
   }

   public void update(float delta) {
      camX.update(delta);
      camY.update(delta);
      zoom.update(delta);
   }

   // Input Handlers
    public boolean mouseScrolled(double mouseX, double mouseY, double verticalAmount) {
      if (verticalAmount == 0) return false;

      double oldZoom = zoom.getValue();
      // Each notch scales rather than adds. From 1.0 one notch up gives 1.15 and one notch down
      // gives about 0.87.
      double newZoom = oldZoom * (verticalAmount > 0 ? zoomMultiplier : 1.0 / zoomMultiplier);
      newZoom = Mth.clamp(newZoom, minZoom, maxZoom);

      zoom.setTarget(newZoom);

      // Keep world coordinate under cursor fixed
      double centerX = viewportX + viewportWidth / 2.0;
      double centerY = viewportY + viewportHeight / 2.0;

      // Works out the world point under the cursor at the current zoom, then aims the camera so
      // that point stays at the cursor at the new zoom. Example: centre 200, mouse 300, camera 0,
      // zoom 1 gives world 100; at zoom 2 the camera target is 100 - 100/2 = 50.
      double worldMouseX = camX.getValue() + (mouseX - centerX) / oldZoom;
      double worldMouseY = camY.getValue() + (mouseY - centerY) / oldZoom;

      camX.setTarget(worldMouseX - (mouseX - centerX) / newZoom);
      camY.setTarget(worldMouseY - (mouseY - centerY) / newZoom);

      return true;
   }

   /**
    * Call from mouseClicked. Handles middle mouse button for drag start.
    */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
      if (doubleClick) return false; // Don't handle double-click

      if (event.button() == 2) { // Middle mouse
         isDragging = true;
         dragStartMouseX = event.x();
         dragStartMouseY = event.y();
         // The pan is measured from these start values, not from the last event, so repeated drag
         // events do not build up rounding error.
         dragStartCamX = camX.getValue();
         dragStartCamY = camY.getValue();
         return true;
      }
      return false;
   }

   /**
    * Call from mouseDragged. Handles camera panning when middle mouse is held.
    */
    public boolean mouseDragged(MouseButtonEvent event) {
      if (isDragging && event.button() == 2) {
         double dx = event.x() - dragStartMouseX;
         double dy = event.y() - dragStartMouseY;

         // Dividing by zoom makes the world follow the cursor. At zoom 2, a 10 px drag moves the
         // camera 5 world units.
         camX.setTarget(dragStartCamX - dx / zoom.getValue());
         camY.setTarget(dragStartCamY - dy / zoom.getValue());
         return true;
      }
      return false;
   }

   /**
    * Call from mouseReleased. Handles middle mouse button release.
    */
    public boolean mouseReleased(MouseButtonEvent event) {
      if (event.button() == 2 && isDragging) {
         isDragging = false;
         return true;
      }
      return false;
   }

   // Transformation Methods
   /**
    * Pushes a matrix and applies the camera transformation. Call removeTransform() after your drawing.
    */
   public void applyTransform(GuiGraphicsExtractor context) {
      float centerX = viewportX + viewportWidth / 2.0f;
      float centerY = viewportY + viewportHeight / 2.0f;

      // The order matters: move to the viewport centre, scale, then shift by the camera. The world
      // point (camX, camY) lands on the viewport centre. Every call must be paired with
      // removeTransform.
      context.pose().pushMatrix();
      context.pose().translate(centerX, centerY);
      context.pose().scale((float) zoom.getValue(), (float) zoom.getValue());
      context.pose().translate((float) -camX.getValue(), (float) -camY.getValue());
   }

   /**
    * Removes the camera transformation
    */
   public void removeTransform(GuiGraphicsExtractor context) {
      context.pose().popMatrix();
   }

   /**
    * Converts screen coordinates to world coordinates
    */
   public double screenToWorldX(double screenX) {
      // This is the inverse of applyTransform. It uses the current animated values, so it matches
      // what was drawn this frame.
      double centerX = viewportX + viewportWidth / 2.0;
      return camX.getValue() + (screenX - centerX) / zoom.getValue();
   }

   /**
    * Converts screen coordinates to world coordinates
    */
   public double screenToWorldY(double screenY) {
      double centerY = viewportY + viewportHeight / 2.0;
      return camY.getValue() + (screenY - centerY) / zoom.getValue();
   }

   /**
    * Converts world coordinates to screen coordinates
    */
   public double worldToScreenX(double worldX) {
      double centerX = viewportX + viewportWidth / 2.0;
      return centerX + (worldX - camX.getValue()) * zoom.getValue();
   }

   /**
    * Converts world coordinates to screen coordinates
    */
   public double worldToScreenY(double worldY) {
      double centerY = viewportY + viewportHeight / 2.0;
      return centerY + (worldY - camY.getValue()) * zoom.getValue();
   }

   // Control Methods
   public void setPosition(double x, double y) {
      camX.setTarget(x);
      camY.setTarget(y);
   }

   /**
    * Snaps camera to position instantly
    */
   public void snapToPosition(double x, double y) {
      camX.setValue(x);
      camY.setValue(y);
   }

   /**
    * Snaps zoom instantly
    */
   public void snapToZoom(double zoom) {
      this.zoom.setValue(Mth.clamp(zoom, minZoom, maxZoom));
   }

   /**
    * Sets zoom limits
    */
   public void setZoomLimits(double min, double max) {
      // The fields and the animation bounds must agree, because scroll, setZoom and fitToContent
      // clamp against the fields.
      this.minZoom = min;
      this.maxZoom = max;
      this.zoom.setBounds(min, max);
   }

   /**
    * Sets zoom multiplier per scroll step
    * @param multiplier e.g., 1.15 for 15% zoom per scroll
    */
   public void setZoomMultiplier(double multiplier) {
      // Values above 1 zoom in on scroll up. A value below 1 reverses the scroll direction, and
      // exactly 1 stops scroll zoom.
      this.zoomMultiplier = multiplier;
   }

   /**
    * Centers and zooms to fit content bounds in viewport
    */
   public void fitToContent(double minX, double minY, double maxX, double maxY, double padding) {
      double contentWidth = maxX - minX + padding * 2;
      double contentHeight = maxY - minY + padding * 2;

      if (viewportWidth > 0 && viewportHeight > 0 && contentWidth > 0 && contentHeight > 0) {
         // Keeps a 100 px margin and then scales by 0.9. Example: viewport 500x400 with content
         // 200x100 gives min(400/200, 300/100) * 0.9 = 1.8. Viewports of 100 px or less give a
         // negative zoom, which the clamp turns into minZoom.
         double targetZoom = Math.min(
                 (viewportWidth - 100.0) / contentWidth,
                 (viewportHeight - 100.0) / contentHeight
         ) * 0.9;
         setZoom(Mth.clamp(targetZoom, minZoom, maxZoom));
      }

      // This runs even when the zoom step is skipped, so empty or unsized content is still
      // centred.
      setPosition((minX + maxX) / 2, (minY + maxY) / 2);
   }

   // Getters
   public double getCamX() {
      return camX.getValue();
   }

   public double getCamY() {
      return camY.getValue();
   }

   public double getZoom() {
      return zoom.getValue();
   }

   /**
    * Animated, unlike snapToZoom.
    */
   public void setZoom(double zoom) {
      this.zoom.setTarget(Mth.clamp(zoom, minZoom, maxZoom));
   }

   public boolean isDragging() {
      return isDragging;
   }
}
