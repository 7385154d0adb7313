// Stand-in for Plateau's DialogComponent (com.fenrolor.plateau.client.v2.ui.overlay.DialogComponent): a modal dialog with content and buttons.
package com.fenrolor.plateau.client.v2.ui.overlay;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;
import com.fenrolor.plateau.client.v2.ui.widget.ButtonComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Hidden until {@link #open()}. While open it covers its whole area (input below it is blocked) and shows a box
 * in the middle: title, content, then the buttons in a row. Escape closes it; so does a click beside the box
 * when {@link #closeOnBackdrop(boolean)} is set.
 */
public class DialogComponent extends BaseContainerComponent<DialogComponent> {
    private static final int HEADER_HEIGHT = 18;
    private static final int PAD = 8;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 4;

    private final Component title;
    private int dialogWidth = 260;
    private boolean closeOnBackdrop;
    private BaseComponent<?> content;
    private final List<ButtonComponent> buttons = new ArrayList<>();
    private boolean open;

    public DialogComponent(String title) {
        this.title = Component.literal(title);
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fill();
        this.visible = false;
    }

    public DialogComponent dialogWidth(int dialogWidth) {
        this.dialogWidth = dialogWidth;
        return this;
    }

    public DialogComponent closeOnBackdrop(boolean closeOnBackdrop) {
        this.closeOnBackdrop = closeOnBackdrop;
        return this;
    }

    public DialogComponent content(BaseComponent<?> content) {
        if (this.content != null) children.remove(this.content);
        this.content = content;
        return child(content);
    }

    /** Adds a button; its action gets this dialog. */
    public DialogComponent button(String label, Consumer<DialogComponent> action) {
        ButtonComponent button = new ButtonComponent(Component.literal(label), b -> action.accept(this));
        buttons.add(button);
        return child(button);
    }

    public void open() {
        open = true;
        visible = true;
        onMounted();
    }

    public void close() {
        open = false;
        visible = false;
    }

    private int boxWidth() {
        return Math.max(0, Math.min(dialogWidth, width - PAD * 2));
    }

    private int contentHeight() {
        if (content == null) return 0;
        return switch (content.verticalSizing()) {
            case Sizing.Fixed fixed -> fixed.value();
            case Sizing.Content ignored -> content.determineVerticalContentSize(Math.max(0, boxWidth() - PAD * 2));
            case Sizing.Fill ignored -> Math.max(0, height / 2);
        };
    }

    private int boxHeight() {
        return HEADER_HEIGHT + PAD + contentHeight() + PAD + BUTTON_HEIGHT + PAD;
    }

    private int boxX() {
        return x + (width - boxWidth()) / 2;
    }

    private int boxY() {
        return y + Math.max(0, (height - boxHeight()) / 2);
    }

    @Override
    protected void onMounted() {
        int bx = boxX();
        int by = boxY();
        int bw = boxWidth();
        if (content != null) content.mount(bx + PAD, by + HEADER_HEIGHT + PAD, Math.max(0, bw - PAD * 2), contentHeight());
        int buttonY = by + boxHeight() - PAD - BUTTON_HEIGHT;
        int right = bx + bw - PAD;
        for (int i = buttons.size() - 1; i >= 0; i--) {
            ButtonComponent button = buttons.get(i);
            int w = button.determineHorizontalContentSize(bw);
            right -= w;
            button.mount(right, buttonY, w, BUTTON_HEIGHT);
            right -= BUTTON_GAP;
        }
    }

    private boolean inBox(double mouseX, double mouseY) {
        return mouseX >= boxX() && mouseX < boxX() + boxWidth() && mouseY >= boxY() && mouseY < boxY() + boxHeight();
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (!open) return;
        UITheme theme = UITheme.current();
        graphics.fill(x, y, x + width, y + height, 0x88000000);
        int bx = boxX();
        int by = boxY();
        graphics.fill(bx, by, bx + boxWidth(), by + boxHeight(), theme.panel().bg());
        graphics.fill(bx + 1, by + 1, bx + boxWidth() - 1, by + HEADER_HEIGHT, theme.panel().headerBg());
        graphics.outline(bx, by, boxWidth(), boxHeight(), theme.panel().border());
        graphics.text(font, title, bx + PAD, by + (HEADER_HEIGHT - font.lineHeight) / 2 + 1, theme.text().accent(), true);
        extractChildrenInLayerOrder(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return open && super.isMouseOver(mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!open || !super.isMouseOver(event.x(), event.y())) return false;
        if (inBox(event.x(), event.y())) {
            super.mouseClicked(event, doubleClick);
        } else if (closeOnBackdrop) {
            close();
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!open) return false;
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            close();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    protected boolean isFocusable() {
        return true;
    }
}
