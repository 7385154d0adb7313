/*
 * Builds the "Character" tab from the local player's stat, level and class components plus the
 * values and list elements gathered by PlayerInfoRegistry. build assembles a padded page with two
 * rows. The top row holds a left column with a stacked "Stats" panel and a "Player Information"
 * panel, and a "Details" text panel beside it. The bottom row is an "EXP" strip. The TextList made
 * in build is kept in a field so that renderOverlay can push freshly collected registry values
 * into it on every frame before drawing toasts.
 */
package com.fenrolor.leklai.client.screen.tab;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.component.widget.LeklaiPanel;
import com.fenrolor.leklai.client.screen.component.widget.playerinfo.PlayerExpStrip;
import com.fenrolor.leklai.client.screen.component.widget.playerinfo.PlayerInfo;
import com.fenrolor.leklai.client.screen.component.widget.playerinfo.StatWidget;
import com.fenrolor.leklai.client.screen.component.widget.playerinfo.TextList;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.client.toast.ToastRenderer;
import com.fenrolor.leklai.common.component.cca.LivingLevelComponent;
import com.fenrolor.leklai.common.component.cca.LivingStatComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.plateau.client.v1.ui.screen.TabContext;
import com.fenrolor.plateau.client.v2.ui.Containers;
import com.fenrolor.plateau.client.v2.ui.Overlays;
import com.fenrolor.plateau.client.v2.ui.Panels;
import com.fenrolor.plateau.client.v2.ui.container.ScrollContainer;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;
import com.fenrolor.plateau.client.v2.ui.layout.FlowLayout;
import com.fenrolor.plateau.client.v2.ui.overlay.DetachablePanel;
import com.fenrolor.plateau.client.v2.ui.screen.Tab2;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class PlayerInfoTab extends Tab2 {

    /**
     * Outer padding around the whole page layout.
     */
    private static final Insets PAGE_PADDING = Insets.of(10, 20, 20, 20);
    private static final Insets DETAILS_BODY_PADDING = Insets.of(4, 14);
    private static final Insets EXP_MARGIN = Insets.of(4, 0, 0, 0);
    /**
     * Shared by the horizontal top row and by the vertical left column, so panels are spaced the
     * same in both directions.
     */
    private static final int PANEL_GAP = 4;
    /**
     * These sizes apply only when a detachable panel opens as a separate window. The EXP window is
     * wide and short and is also made non-resizable.
     */
    private static final int STATS_WINDOW_WIDTH = 380;
    private static final int STATS_WINDOW_HEIGHT = 320;
    private static final int PLAYER_WINDOW_WIDTH = 420;
    private static final int PLAYER_WINDOW_HEIGHT = 360;
    private static final int EXP_WINDOW_WIDTH = 760;
    private static final int EXP_WINDOW_HEIGHT = 100;

    /**
     * Set only by build once a player exists. renderOverlay reads it, so it stays null until such
     * a build has run.
     */
    private TextList playerInfo;

    public PlayerInfoTab(Identifier id) {
        super(id, Component.literal("Character"), Leklai.id("overlay/codex"));
    }

    /**
     * Content gets fill width but content height, so a summary taller than the panel scrolls
     * inside the container instead of being clipped.
     */
    private static ScrollContainer playerInfoScroller(PlayerInfo content) {
        return new ScrollContainer(Sizing.fill(), Sizing.fill())
                .padding(Insets.of(4))
                .child(content.sizing(Sizing.fill(), Sizing.content()));
    }

    @Override
    protected BaseComponent<?> build(TabContext ctx) {
        // Without a player there are no components to read, so the tab shows an empty container.
        // playerInfo is left as it was.
        if (this.minecraft.player == null) return Containers.verticalFill();
        LivingStatComponent playerStats = LeklaiEntityComponents.LIVING_STAT.get(this.minecraft.player);
        LivingLevelComponent playerLevel = LeklaiEntityComponents.LIVING_LEVEL.get(this.minecraft.player);
        PlayerClassComponent playerClassComponent = LeklaiEntityComponents.PLAYER_CLASS.get(this.minecraft.player);
        // This call is the same one renderOverlay makes on each frame. The map given to the
        // TextList here only seeds its first values.
        final Map<String, Object> infoKeys = PlayerInfoRegistry.collectValues(this.minecraft);
        final List<ListElement> listInfo = PlayerInfoRegistry.collectElements();

        StatWidget statList = new StatWidget(playerStats);
        PlayerInfo classSummary = new PlayerInfo(playerStats, playerClassComponent);
        ScrollContainer classScroller = playerInfoScroller(classSummary);

        // Both strips read the same level and class components. The preview sits in the page, and
        // the variant built with the extra true argument is the content of the detached EXP
        // window.
        PlayerExpStrip expPreview = new PlayerExpStrip(playerLevel, playerClassComponent);
        PlayerExpStrip expDetails = new PlayerExpStrip(playerLevel, playerClassComponent, true);
        playerInfo = new TextList(listInfo, infoKeys);

        // The left column uses Sizing.fill(3) and the Details panel uses Sizing.fill(5) inside the
        // horizontal row. The EXP strip takes content height, so the top row gets the remaining
        // vertical space.
        BaseComponent<?> layout = Containers.verticalFill()
                .padding(PAGE_PADDING)
                .child(
                        Containers.horizontalFill()
                                .gap(PANEL_GAP)
                                .child(
                                        Containers.vertical(Sizing.fill(3), Sizing.fill())
                                                .gap(PANEL_GAP)
                                                .child(Panels.detachable("Stats")
                                                        .content(statList.sizing(Sizing.fill(), Sizing.fill()))
                                                        .windowSize(STATS_WINDOW_WIDTH, STATS_WINDOW_HEIGHT)
                                                        .openTrigger(DetachablePanel.WindowOpenTrigger.ICON_ONLY)
                                                        .sizing(Sizing.fill(), Sizing.fill()))
                                                .child(Panels.detachable("Player Information")
                                                        .content(classScroller)
                                                        .windowSize(PLAYER_WINDOW_WIDTH, PLAYER_WINDOW_HEIGHT)
                                                        .openTrigger(DetachablePanel.WindowOpenTrigger.ICON_ONLY)
                                                        .sizing(Sizing.fill(), Sizing.fill()))
                                )
                                .child(
                                        new LeklaiPanel("Details")
                                                .bodyPadding(DETAILS_BODY_PADDING)
                                                .child(playerInfo.sizing(Sizing.fill(), Sizing.fill()))
                                                .sizing(Sizing.fill(5), Sizing.fill())
                                )
                )
                .child(
                        Panels.detachable("EXP")
                                .preview(expPreview)
                                .content(expDetails)
                                .windowSize(EXP_WINDOW_WIDTH, EXP_WINDOW_HEIGHT)
                                .openTrigger(DetachablePanel.WindowOpenTrigger.ICON_ONLY)
                                .resizable(false)
                                .margins(EXP_MARGIN)
                                .sizing(Sizing.fill(), Sizing.content())
                );

        // The finished layout becomes the content of Overlays.windowLayer(), and that wrapper is
        // the tab's root component.
        return Overlays.windowLayer().content(layout);
    }

    @Override
    public void renderOverlay(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Values are re-collected on every overlay frame so Details reflects changes while the tab
        // is open. The null check skips the update before build has created the list.
        final Map<String, Object> values = PlayerInfoRegistry.collectValues(this.minecraft);
        if (playerInfo != null) playerInfo.updateValues(values);
        // Toasts are drawn after the values are updated, using the parent screen width so they
        // line up with the screen edge.
        ToastRenderer.renderToasts(graphics, parentScreen.width, delta);
    }
}
