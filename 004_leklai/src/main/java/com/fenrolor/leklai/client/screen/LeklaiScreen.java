/*
 * Builds a tabbed PlateauScreen by registering five tabs with a TabManager in the constructor,
 * then switching to a named tab the first time method_25426 runs if one was given. Callers choose
 * that tab by passing an id such as the constants below as initialTab; null skips the switch. Drag
 * and release events for button 0 go through the parent's handling, while those for any other
 * button go straight to the children.
 */
package com.fenrolor.leklai.client.screen;

import com.fenrolor.leklai.client.screen.tab.LifeskillTab;
import com.fenrolor.leklai.client.screen.tab.PartyTab;
import com.fenrolor.leklai.client.screen.tab.PlayerInfoTab;
import com.fenrolor.leklai.client.screen.tab.SkillBindingTab;
import com.fenrolor.leklai.client.screen.tab.SkillLearningTab;
import com.fenrolor.plateau.client.impl.ui.screen.PlateauScreen;
import com.fenrolor.plateau.client.impl.ui.screen.TabManager;

import org.jetbrains.annotations.Nullable;

/**
 * PlateauScreen implementation for Leklai mod
 */
public class LeklaiScreen extends PlateauScreen {
    
    // Tab identifiers for navigation
    public static final String TAB_CHARACTER = "player_info";
    public static final String TAB_SKILLS = "skill_learning";
    public static final String TAB_BINDINGS = "skill_binding";
    public static final String TAB_PARTY = "party";
    
    /**
     * Set to null after its first use, so later runs of method_25426 leave the current tab alone.
     */
    private @Nullable String initialTab;
    
    public LeklaiScreen(net.minecraft.class_310 minecraft) {
        this(minecraft, null);
    }
    
    public LeklaiScreen(net.minecraft.class_310 minecraft, @Nullable String initialTab) {
        super(net.minecraft.class_2561.method_43473());
        this.initialTab = initialTab;

        // Initialize tab manager
        this.tabManager = new TabManager(this);
        
        // Register tabs
        this.tabManager.registerTab(new PlayerInfoTab());
        this.tabManager.registerTab(new SkillLearningTab());
        this.tabManager.registerTab(new SkillBindingTab());
        this.tabManager.registerTab(new LifeskillTab());
        this.tabManager.registerTab(new PartyTab());
    }
    
    protected void initComponents() {
    }
    
    @Override
    protected void method_25426() {
        // The parent's method runs before the tab switch; the null check also covers an unset
        // tabManager.
        super.method_25426();
        
        // Activate initial tab if specified
        if (initialTab != null && tabManager != null) {
            tabManager.activateTab(initialTab);
            initialTab = null;
        }
    }
    
    @Override
    public boolean method_25421() {
        // This always answers false, whatever the screen's state.
        return false;
    }
    
    @Override
    public boolean method_25403(net.minecraft.class_11909 event, double dragX, double dragY) {
        // Left button drags use the default handling
        if (event.method_74245() == 0) {
            return super.method_25403(event, dragX, dragY);
        }
        // Other buttons are passed straight to the children
        for (net.minecraft.class_364 child : this.method_25396()) {
            // The first child that returns true ends the loop, so later children never see the
            // event; no children, or none accepting, gives false.
            if (child.method_25403(event, dragX, dragY)) return true;
        }
        return false;
    }
    
    @Override
    public boolean method_25406(net.minecraft.class_11909 event) {
        // Left button releases use the default handling
        if (event.method_74245() == 0) {
            return super.method_25406(event);
        }
        // Other buttons are passed straight to the children
        for (net.minecraft.class_364 child : this.method_25396()) {
            // Same first-match rule as the drag loop above.
            if (child.method_25406(event)) return true;
        }
        return false;
    }
}
