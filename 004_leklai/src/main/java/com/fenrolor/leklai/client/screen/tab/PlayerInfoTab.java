/*
 * Shows the player's character screen as three scrollable widgets: stats at the top left, player
 * info at the bottom left, and a text list on the right. buildWidgets reads the player's level and
 * class components, builds the widgets and stores the layout numbers in fields. renderOverlay then
 * reads those fields to draw the header bar, title, stat-point count and divider lines around the
 * widgets. renderOverlay also refreshes the right-hand list's values and draws toasts.
 * renderOverlay does nothing until buildWidgets has set playerStats.
 */
package com.fenrolor.leklai.client.screen.tab;

import com.fenrolor.leklai.client.screen.component.scrollable.ScrollablePlayerInfo;
import com.fenrolor.leklai.client.screen.component.scrollable.ScrollableStat;
import com.fenrolor.leklai.client.screen.component.scrollable.ScrollableTextList;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.client.toast.ToastRenderer;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.common.component.cca.LivingLevelComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.plateau.client.impl.ui.screen.Tab;
import com.fenrolor.plateau.client.impl.ui.screen.TabContext;
import com.fenrolor.plateau.client.impl.ui.theme.UITheme;

import net.minecraft.class_2561;
import net.minecraft.class_332;

public class PlayerInfoTab extends Tab {
    /**
     * Set only in buildWidgets; stays null when there is no player, and renderOverlay uses that as
     * its guard.
     */
    private LivingLevelComponent playerStats;
    private ScrollableTextList playerInfo;
    private ScrollableStat scrollableStat;
    private ScrollablePlayerInfo scrollablePlayerInfo;

    /**
     * Layout computed in buildWidgets and reused by renderOverlay so the header and dividers line
     * up with the widgets.
     */
    private int contentY, contentHeight, leftWidth, section1H;

    public PlayerInfoTab() {
        super("player_info", class_2561.method_43470("Character"));
    }

    @Override
    protected void buildWidgets(TabContext ctx) {
        // With no player, no widgets are added and playerStats stays null.
        if (minecraft.field_1724 == null) return;

        playerStats = LeklaiEntityComponents.LIVING_LEVEL.get(minecraft.field_1724);
        var playerClassComponent = LeklaiEntityComponents.PLAYER_CLASS.get(minecraft.field_1724);
        var infoKeys = PlayerInfoRegistry.collectValues(minecraft);
        var listInfo = PlayerInfoRegistry.collectElements();

        playerInfo = new ScrollableTextList(listInfo, infoKeys);
        scrollableStat = new ScrollableStat(playerStats);
        scrollablePlayerInfo = new ScrollablePlayerInfo(playerStats, playerClassComponent);

        int sw = ctx.screenWidth();
        int sh = ctx.screenHeight();
        int startY = ctx.contentStartY();
        int margin = 20;
        int gap = 10;

        contentY = startY + 25;
        contentHeight = sh - contentY - 20;
        // Column split 2:3, for example sw 400 gives leftWidth 160 and rightWidth 240; the left
        // column spans x 20..leftWidth, the right starts at leftWidth + 20.
        leftWidth = sw * 2 / 5;
        int rightWidth = sw * 3 / 5;
        // Integer halving: contentHeight 225 gives halfHeight 112.
        int halfHeight = contentHeight / 2;
        section1H = halfHeight;

        // Left column - split into two regions
        scrollableStat.setBounds(margin, contentY, leftWidth - margin, halfHeight);
        // The lower region starts gap below the upper one and is gap shorter, so both end at
        // contentY + 2 * halfHeight.
        scrollablePlayerInfo.setBounds(margin, contentY + halfHeight + gap, leftWidth - margin, halfHeight - gap);

        // Right column - single scrollable region
        playerInfo.setBounds(leftWidth + margin, contentY, rightWidth - margin - 10, contentHeight);

        addWidget(scrollableStat);
        addWidget(scrollablePlayerInfo);
        addWidget(playerInfo);
    }

    @Override
    public void renderOverlay(class_332 graphics, int mouseX, int mouseY, float delta) {
        if (playerStats == null) return;

        // Values are collected again every frame so the list tracks changes while the tab is open.
        var values = PlayerInfoRegistry.collectValues(minecraft);
        playerInfo.updateValues(values);

        UITheme theme = UITheme.current();
        int headerHeight = 20;
        // contentY - 25 equals the startY from buildWidgets, so the header fills the band above
        // the content.
        int headerY = contentY - 25;

        GuiUtils.drawRect(graphics, 0, headerY + 5, parentScreen.field_22789, headerHeight, 0xE0000000);

        class_2561 title = class_2561.method_43471("leklai.gui.player_info.title");
        int titleY = headerY + headerHeight / 2;
        graphics.method_27535(minecraft.field_1772, title, 20, titleY, theme.textAccent());

        int points = playerStats.getAvailableStatPoints();
        // Singular only for exactly 1: 0 gives "0 Stat Points", 1 gives "1 Stat Point".
        String pointText = points == 1 ? "Stat Point" : "Stat Points";
        class_2561 pointsDisplay = class_2561.method_43470(points + " " + pointText);
        // Right-aligned with a 20px margin by subtracting the text width from the screen width.
        int pointsX = parentScreen.field_22789 - minecraft.field_1772.method_27525(pointsDisplay) - 20;
        graphics.method_27535(minecraft.field_1772, pointsDisplay, pointsX, titleY, points > 0 ? theme.textAccent() : theme.textDisabled());

        // Dividers
        int lineColor = theme.panelBorder();

        // Vertical line separating left/right columns
        int verticalLineX = leftWidth + 10;
        graphics.method_51742(verticalLineX, contentY, contentY + contentHeight, lineColor);

        // Horizontal line separating stats (top) from player info (bottom) in left column
        int horizontalLineY = contentY + section1H + 5;
        graphics.method_51738(20, verticalLineX, horizontalLineY, lineColor);

        // delta is divided by 16 before it reaches ToastRenderer: a delta of 1.0 becomes 0.0625.
        float deltaTime = delta / 16.0f;
        // Toasts are drawn last, after the header and dividers.
        ToastRenderer.renderToasts(graphics, parentScreen.field_22789, deltaTime);
    }
}
