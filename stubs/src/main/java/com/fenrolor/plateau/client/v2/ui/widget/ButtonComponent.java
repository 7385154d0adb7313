// Stand-in for Plateau's ButtonComponent (com.fenrolor.plateau.client.v2.ui.widget.ButtonComponent): a push button.
package com.fenrolor.plateau.client.v2.ui.widget;

import com.fenrolor.plateau.client.v1.ui.core.RenderHelper;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Runs its action when clicked with the left button (or Enter/Space while focused) if enabled. */
public class ButtonComponent extends BaseComponent<ButtonComponent> {
    private final Component label;
    private final Consumer<ButtonComponent> onPress;
    private boolean enabled = true;
    private boolean pressed;

    public ButtonComponent(Component label, Consumer<ButtonComponent> onPress) {
        this.label = label;
        this.onPress = onPress;
        this.horizontalSizing = Sizing.content();
        this.verticalSizing = Sizing.fixed(20);
    }

    public ButtonComponent enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public int determineHorizontalContentSize(int availableWidth) {
        return font.width(label) + 12 + padding.horizontal();
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        return 20 + padding.vertical();
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        boolean hovered = isMouseOver(mouseX, mouseY);
        RenderHelper.squareButton(graphics, font, label, x, y, width, height, enabled,
                hovered || focused ? 1f : 0f, pressed ? 1f : 0f, false);
    }

    private void press() {
        onPress.accept(this);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!enabled || event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        pressed = true;
        press();
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        boolean wasPressed = pressed;
        pressed = false;
        return wasPressed;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!enabled || !focused) return false;
        int key = event.key();
        if (key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_KP_ENTER && key != GLFW.GLFW_KEY_SPACE) return false;
        press();
        return true;
    }

    @Override
    protected boolean isFocusable() {
        return true;
    }
}
