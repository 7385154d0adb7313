package com.fenrolor.leklai.client.screen.component.behavior;

/**
 * Interface for items that can be dragged in editor mode.
 */
public interface IDraggableItem {
   int getX();
   int getY();
   void setPosition(int x, int y);
   /**
    * Coordinates are in world space, the same space as getX and getY.
    */
   boolean contains(double worldX, double worldY);
   /**
    * Used as the JSON key on export.
    */
   String getIdentifier();
}
