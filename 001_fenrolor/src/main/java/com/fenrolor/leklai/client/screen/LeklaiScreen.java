/*
 * The mod's main tabbed screen: the constructor registers six tabs with a TabManager, and the
 * first init can switch to a tab the caller asked for. The screen does not pause the game, and
 * mouse drags and releases from any button other than the left one go straight to child widgets
 * instead of through the superclass.
 */
package com.fenrolor.leklai.client.screen;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.tab.LifeskillTab;
import com.fenrolor.leklai.client.screen.tab.PartyTab;
import com.fenrolor.leklai.client.screen.tab.PlayerClassTab;
import com.fenrolor.leklai.client.screen.tab.PlayerInfoTab;
import com.fenrolor.leklai.client.screen.tab.SkillBindingTab;
import com.fenrolor.leklai.client.screen.tab.SkillLearningTab;
import com.fenrolor.plateau.client.v1.ui.screen.PlateauScreen;
import com.fenrolor.plateau.client.v1.ui.screen.TabManager;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class LeklaiScreen extends PlateauScreen {
    public static final Identifier TAB_CHARACTER = Leklai.id("player_info");
    public static final Identifier TAB_SKILLS = Leklai.id("skill_learning");
    public static final Identifier TAB_BINDINGS = Leklai.id("skill_binding");
    public static final Identifier TAB_PARTY = Leklai.id("party");
    public static final Identifier TAB_LIFESKILL = Leklai.id("skill_lifeskill");
    public static final Identifier TAB_PLAYERCLASS = Leklai.id("player_class");

    /**
     * Consumed once by init, then cleared.
     */
    private @Nullable Identifier initialTab;

    public LeklaiScreen(@Nullable Identifier initialTab) {
        super(Component.empty());
        this.initialTab = initialTab;

        // Tabs are registered in this order; the tab id passed to activateTab has to match one of
        // these ids.
        tabManager = new TabManager(this);
        tabManager.registerTab(new PlayerInfoTab(TAB_CHARACTER));
        tabManager.registerTab(new SkillLearningTab(TAB_SKILLS));
        tabManager.registerTab(new SkillBindingTab(TAB_BINDINGS));
        tabManager.registerTab(new PartyTab(TAB_PARTY));
        tabManager.registerTab(new LifeskillTab(TAB_LIFESKILL));
        tabManager.registerTab(new PlayerClassTab(TAB_PLAYERCLASS));
    }

    @Override
    protected void initComponents() {    }

    @Override
    protected void init() {
        super.init();
        if (initialTab != null && tabManager != null) {
            tabManager.activateTab(initialTab);
            // Cleared so that a later init, such as after a window resize, keeps the tab the
            // player is on instead of jumping back to the requested one.
            initialTab = null;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Non-left buttons are offered to each child in turn, and the first child that handles the
        // event stops the loop; left-button drags keep the superclass handling.
        if (event.button() != 0) {
            for (GuiEventListener child : this.children()) {
                if (child.mouseDragged(event, dragX, dragY)) {
                    return true;
                }
            }
            return false;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Same routing as mouseDragged, so a child that took a non-left drag also receives its
        // release.
        if (event.button() != 0) {
            for (GuiEventListener child : this.children()) {
                if (child.mouseReleased(event)) {
                    return true;
                }
            }
            return false;
        }
        return super.mouseReleased(event);
    }

}
