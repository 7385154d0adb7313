// Stand-in for Plateau's Tab (com.fenrolor.plateau.client.v1.ui.screen.Tab): one page of a tabbed PlateauScreen.
package com.fenrolor.plateau.client.v1.ui.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class Tab {
    protected final Identifier id;
    protected final Component title;
    protected final Identifier icon;
    protected final Minecraft minecraft;
    protected PlateauScreen parentScreen;

    protected Tab(Identifier id, Component title, Identifier icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.minecraft = Minecraft.getInstance();
    }

    public Identifier getId() {
        return id;
    }

    public Component getTitle() {
        return title;
    }

    public Identifier getIcon() {
        return icon;
    }

    /** Adds this tab's widgets to the screen (called each time the tab is shown or the screen is resized). */
    protected abstract void buildWidgets(TabContext ctx);

    /** Adds a widget to the screen while this tab is shown. */
    protected <T extends GuiEventListener & Renderable> T addWidget(T widget) {
        return parentScreen.addTabWidget(widget);
    }

    /** Draws on top of the screen after the widgets. */
    public void renderOverlay(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    public void onActivate() {
    }

    public void onDeactivate() {
    }
}
