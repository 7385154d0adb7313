// Stand-in for Minecraft's MouseHandler (net.minecraft.client.MouseHandler): the cursor position in window pixels, which buttons are held and whether the game has grabbed the mouse.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean isLeftPressed;
    private boolean isRightPressed;
    private boolean mouseGrabbed;

    public double xpos() { return xpos; }

    public double ypos() { return ypos; }

    public void setCursorPos(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    public boolean isLeftPressed() { return isLeftPressed; }

    public boolean isRightPressed() { return isRightPressed; }

    /** A mouse button (0 left, 1 right) goes down or up. */
    public void setButton(int button, boolean pressed) {
        if (button == 0) isLeftPressed = pressed;
        else if (button == 1) isRightPressed = pressed;
    }

    public boolean isMouseGrabbed() { return mouseGrabbed; }

    /**
     * Only sets the flag; Minecraft's also captures and centers the cursor.
     */
    public void grabMouse() { this.mouseGrabbed = true; }

    public void releaseMouse() { this.mouseGrabbed = false; }
}
