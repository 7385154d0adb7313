/*
 * Draws the party screen tab from the client's copy of the party state. When the player is in no
 * party it shows a small panel with a create hint and, if one is pending, an invite banner.
 * Otherwise it shows a header with the member count, a scrollable list of member cards and a
 * detail panel for the selected member. The tab's selectedMemberId is shared by both inner
 * widgets, and each detail action sends a chat command. Selecting a member, answering an invite,
 * kicking or promoting calls rebuild, which tears down and recreates every widget from
 * ClientPartyManager's current data.
 */
package com.fenrolor.leklai.client.screen.tab;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.common.network.client.PartySyncPayloadS2C;
import com.fenrolor.leklai.system.party.ClientPartyManager;
import com.fenrolor.leklai.system.party.Party;
import com.fenrolor.plateau.client.impl.ui.behavior.ScrollBehavior;
import com.fenrolor.plateau.client.impl.ui.core.UIColors;
import com.fenrolor.plateau.client.impl.ui.layout.Layout;
import com.fenrolor.plateau.client.impl.ui.screen.Tab;
import com.fenrolor.plateau.client.impl.ui.screen.TabContext;
import com.fenrolor.plateau.client.impl.ui.theme.UITheme;
import com.fenrolor.plateau.client.impl.ui.widget.UIButton;
import com.fenrolor.plateau.client.impl.ui.widget.UILabel;
import com.fenrolor.plateau.client.impl.ui.widget.UIPanel;
import com.fenrolor.plateau.client.impl.ui.widget.UIText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_6382;
import net.minecraft.class_9848;

import org.jetbrains.annotations.Nullable;

public class PartyTab extends Tab {

    /**
     * UUID of the member shown in the detail panel, or null when none is selected. It is private
     * to this tab, so Tab's own onDeactivate/onActivate cannot reset it, and the selection carries
     * over a rebuild. Only selectMember and the kick action write it.
     */
    private @Nullable UUID selectedMemberId = null;

    public PartyTab() {
        super("party", class_2561.method_43470("Party"));
    }

    /**
     * Lays out the tab for the current screen size and party state, adding widgets in drawing
     * order. Narrow example with sw=400, sh=240, startY=30 and a clamped width of 300:
     * contentY=46, contentH=184, listH=min(84,180)=84, detailY=136 and detailH=max(60,94)=94. The
     * detail panel is added because 136+60 < 230.
     */
    @Override
    protected void buildWidgets(TabContext ctx) {
        int sw = ctx.screenWidth();
        int sh = ctx.screenHeight();
        int startY = ctx.contentStartY();

        // With no party, none of the member-list layout below applies, so the simpler view is
        // built and this method stops here.
        if (!ClientPartyManager.isInParty()) {
            buildNoPartyView(sw, sh, startY);
            return;
        }

        // The same list instance is handed to both widgets, so they always agree on which members
        // exist until the next rebuild fetches a new list.
        List<PartySyncPayloadS2C.PartyMemberData> members = ClientPartyManager.getMembers();
        int memberCount = members.size();

        // Header
        addWidget(new UILabel(0, startY, sw,
                class_2561.method_43470("§6Party §7(" + memberCount + "/" + Party.maxPartySize + ")"))
                .setDebugLabel("PartyHeader"));
        // Content starts 16 px below the header line, and a 10 px margin is kept free at the
        // bottom edge.
        int contentY = startY + 16;
        int contentH = sh - contentY - 10;

        // Left/Right split
        int totalW = Layout.clampWidth(sw - 30, 280, 520);
        int leftStart = Layout.centerX(sw, totalW);
        // Above 360 px the list and the detail panel sit side by side. Example: totalW=370 gives
        // listW=185, detailW=370-185-6=179 and detailX=leftStart+191, which leaves a 6 px gap.
        boolean wideMode = totalW > 360;
        int listW, detailW, detailX;

        if (wideMode) {
            listW = (int) (totalW * 0.50f);
            detailW = totalW - listW - 6;
            detailX = leftStart + listW + 6;
        } else {
            listW = totalW;
            detailW = totalW;
            detailX = leftStart;
        }

        // In narrow mode the list is stacked above the detail panel. Its height is capped at 180
        // and leaves 100 px of contentH for the panel below.
        int listH = wideMode ? contentH : Math.min(contentH - 100, 180);

        // Member list
        addWidget(new MemberListWidget(leftStart, contentY, listW, listH, members));

        // Detail panel
        int detailY = wideMode ? contentY : contentY + listH + 6;
        // The stacked detail panel gets at least 60 px of height, even if that runs past contentH.
        int detailH = wideMode ? contentH : Math.max(60, contentH - listH - 6);
        // The detail panel is skipped entirely when a 60 px panel starting at detailY would not
        // end above the bottom margin.
        if (detailY + 60 < sh - 10) {
            addWidget(new DetailPanelWidget(detailX, detailY, detailW, detailH, members));
        }

        // Invite banner near bottom
        if (ClientPartyManager.hasPendingInvite()) {
            // The banner is anchored 50 px above the screen bottom. It is added last, so it is
            // drawn after the list and the detail panel.
            buildInviteBanner(sw, sh - 50);
        }
    }

    /**
     * View for a player without a party: a header without a count, a fixed 65 px panel holding the
     * explanation and hint rows at +36 and +50, and the optional invite banner at +76, just below
     * the panel.
     */
    private void buildNoPartyView(int sw, int sh, int startY) {
        addWidget(new UILabel(0, startY, sw,
                class_2561.method_43470("§6Party")).setDebugLabel("PartyHeader"));

        int panelW = Layout.clampWidth(sw - 40, 180, 300);
        int panelX = Layout.centerX(sw, panelW);
        int panelY = startY + 20;

        UIPanel panel = (UIPanel) new UIPanel(panelX, panelY, panelW, 65,
                class_2561.method_43470("No Party")).setDebugLabel("NoPartyPanel");
        // The panel background is registered through addRenderable, as the invite banner
        // background is, while the text lines on top of it go through addWidget.
        panel.setFocusable(false);
        addRenderable(panel);

        addWidget(new UILabel(0, panelY + 36, sw,
                class_2561.method_43470("§7You are not in a party.")).setDebugLabel("NoPartyText"));

        // Only the "/party create" part gets its own style, which carries a hover event showing
        // the full usage with the optional name argument. The leading and trailing parts keep
        // their inline gray codes.
        class_2561 hint = class_2561.method_43470("§7Use ")
                .method_10852(class_2561.method_43470("/party create").method_27694(s -> s.method_10977(class_124.field_1054)
                        .method_10949(new class_2568.class_10613(
                                class_2561.method_43470("§7/party create [name]")))))
                .method_10852(class_2561.method_43470(" §7to start one."));
        addWidget(new UIText(0, panelY + 50, sw, hint).setCentered(true).setDebugLabel("CreateHint"));

        if (ClientPartyManager.hasPendingInvite()) {
            buildInviteBanner(sw, panelY + 76);
        }
    }

    /**
     * Both values are read once, when the banner is built. The seconds count shown in the label is
     * therefore a fixed text until the next rebuild. Nothing is drawn when there is no inviter
     * name.
     */
    private void buildInviteBanner(int sw, int bannerY) {
        java.lang.String from = ClientPartyManager.getPendingInviterName();
        int secs = ClientPartyManager.getPendingInviteSecondsRemaining();
        if (from == null) return;

        int bannerW = Layout.clampWidth(sw - 40, 200, 350);
        int bannerX = Layout.centerX(sw, bannerW);

        UIPanel bg = (UIPanel) new UIPanel(bannerX, bannerY, bannerW, 36, null)
                .setDrawHeader(false).setDebugLabel("InviteBanner");
        bg.setFocusable(false);
        addRenderable(bg);

        addWidget(new UILabel(bannerX + 8, bannerY + 4,
                class_2561.method_43470("§e" + from + " §7invited you! §8(" + secs + "s)"))
                .setDebugLabel("InviteText"));

        // The buttons share one row 18 px below the banner top. Accept spans bannerX+8 to +63, and
        // Decline starts at +69, leaving a 6 px gap.
        int btnW = 55, btnH = 16, btnY = bannerY + 18;
        addWidget(new UIButton(bannerX + 8, btnY, btnW, btnH,
                class_2561.method_43470("Accept"), btn -> {
                    // The command goes to the server first, then the local pending invite is
                    // cleared and the tab rebuilt. This way the banner disappears at once instead
                    // of waiting for the next sync.
                    sendCmd("party accept");
                    ClientPartyManager.clearPendingInvite();
                    rebuild();
                }).setGlowIntensity(1.0f).setDebugLabel("AcceptBtn"));
        addWidget(new UIButton(bannerX + btnW + 14, btnY, btnW, btnH,
                class_2561.method_43470("Decline"), btn -> {
                    sendCmd("party decline");
                    ClientPartyManager.clearPendingInvite();
                    rebuild();
                }).setShadowIntensity(0.0f).setDebugLabel("DeclineBtn"));
    }

    /**
     * Sends the text as a chat command without a leading slash. When there is no local player it
     * does nothing, so a click made outside a world sends nothing.
     */
    private void sendCmd(java.lang.String cmd) {
        if (minecraft.field_1724 != null) {
            minecraft.field_1724.field_3944.method_45730(cmd);
        }
    }

    /**
     * Rebuilds the whole tab by running its deactivate and activate hooks in that order, so
     * buildWidgets runs again against current party data.
     */
    private void rebuild() {
        onDeactivate();
        onActivate();
    }

    /**
     * Acts as a toggle: clicking the already-selected member clears the selection, and passing
     * null also clears it. The rebuild that follows recreates both widgets with the new selection.
     */
    private void selectMember(@Nullable UUID id) {
        selectedMemberId = (id != null && id.equals(selectedMemberId)) ? null : id;
        rebuild();
    }

    // ================================================================
    // Member List — with Leklai style HP/Res bars
    // ================================================================

    private class MemberListWidget extends class_339 {

        private static final class_2960 HEALTHBAR_TEXTURE = Leklai.id("hud/healthbar");
        private static final class_2960 WATER_CAUSTIC = Leklai.id("textures/vfx/water_caustic.png");
        /**
         * Each card takes CARD_H + CARD_GAP = 51 px of scroll content. Rendering and click
         * hit-testing both step by this amount and must stay in agreement.
         */
        private static final int CARD_H = 48;
        private static final int CARD_GAP = 3;
        private static final int BAR_W = 78;
        private static final int BAR_H = 8;
        /**
         * Passed to GuiUtils.darkenColor to get the bottom colour of the vertical fill gradient.
         */
        private static final float GRADIENT_DIM = 0.133f;

        private final ScrollBehavior scroll = new ScrollBehavior();
        private final List<PartySyncPayloadS2C.PartyMemberData> members;
        /**
         * The per-card state arrays are parallel to members and hold hover fade, displayed HP and
         * resource ratios, and glow time. They are sized max(1, n), so an empty party still gets
         * length-1 arrays.
         */
        private final float[] cardHover;
        private final float[] hpAnim;
        private final float[] resAnim;
        private final float[] glowTimer;
        /**
         * Animation clock for the fluid overlay. It advances 0.001 on each render call, regardless
         * of delta.
         */
        private float portalTime = 0;

        MemberListWidget(int x, int y, int w, int h,
                         List<PartySyncPayloadS2C.PartyMemberData> members) {
            super(x, y, w, h, class_2561.method_43473());
            this.members = members;
            int n = Math.max(1, members.size());
            cardHover = new float[n];
            hpAnim = new float[n];
            resAnim = new float[n];
            glowTimer = new float[n];

            // Init animated values
            for (int i = 0; i < members.size(); i++) {
                var m = members.get(i);
                // The displayed ratios start at the current values (15/20 health gives 0.75), so a
                // freshly rebuilt list does not animate its bars up from empty. A non-positive
                // maximum gives 0.
                hpAnim[i] = m.maxHealth() > 0 ? m.health() / m.maxHealth() : 0;
                resAnim[i] = m.maxResource() > 0 ? m.resource() / m.maxResource() : 0;
            }
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
            portalTime += 0.001f;
            int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
            var p = UITheme.current();

            g.method_25294(x, y, x + w, y + h, p.panelBg());
            border(g, x, y, w, h, p.panelBorder());

            // The scroll area is inset 1 px inside the border. Content height is the card stride
            // times the count, for example 5 members × 51 = 255 px.
            scroll.setBounds(x + 1, y + 1, w - 2, h - 2);
            scroll.setContentHeight(members.size() * (CARD_H + CARD_GAP));
            scroll.update(delta);
            scroll.enableScissor(g);

            int cx = x + 4;
            int cw = scroll.getContentWidth() - 8;
            // Card tops move up by the scroll offset. The scissor region set just above hides
            // whatever leaves the widget.
            int cy = y + 4 - scroll.getScrollOffset();
            class_327 font = minecraft.field_1772;

            for (int i = 0; i < members.size(); i++) {
                var m = members.get(i);
                boolean selected = m.playerId().equals(selectedMemberId);
                // The extra check against the widget's own top and bottom keeps cards that are
                // scrolled out of view, and so clipped, from reacting to the mouse.
                boolean hovered = mouseX >= cx && mouseX < cx + cw && mouseY >= cy
                        && mouseY < cy + CARD_H && mouseY >= y && mouseY < y + h;

                // Hover fades by 0.06 per frame toward 1 while hovered or selected and toward 0
                // otherwise, so a full fade takes about 17 frames.
                cardHover[i] = hovered || selected ? Math.min(1f, cardHover[i] + 0.06f)
                        : Math.max(0f, cardHover[i] - 0.06f);

                // Update animations
                float hpTarget = m.maxHealth() > 0 ? m.health() / m.maxHealth() : 0;
                float resTarget = m.maxResource() > 0 ? m.resource() / m.maxResource() : 0;
                // The glow timer is set to 3.0 before the lerp runs, so it stays pinned at 3 while
                // the displayed HP is more than 0.01 from its target. After that it drops by 0.016
                // per frame, which is about 188 frames.
                if (Math.abs(hpAnim[i] - hpTarget) > 0.01f) glowTimer[i] = 3.0f;
                // Each frame moves 5% of the remaining gap. Example: dropping from 1.0 to 0.5
                // shows 0.975 after the first frame.
                hpAnim[i] = class_3532.method_16439(0.05f, hpAnim[i], hpTarget);
                resAnim[i] = class_3532.method_16439(0.05f, resAnim[i], resTarget);
                if (glowTimer[i] > 0) glowTimer[i] -= 0.016f;

                renderCard(g, font, m, i, cx, cy, cw, selected, cardHover[i]);
                cy += CARD_H + CARD_GAP;
            }

            scroll.disableScissor(g);
            scroll.renderScrollbar(g, mouseX, mouseY);
        }

        private void renderCard(class_332 g, class_327 font,
                                PartySyncPayloadS2C.PartyMemberData m, int idx,
                                int cx, int cy, int cw, boolean selected, float hover) {
            var p = UITheme.current();
            boolean isLeader = ClientPartyManager.isLeader(m.playerId());
            boolean isMe = minecraft.field_1724 != null
                    && minecraft.field_1724.method_5667().equals(m.playerId());
            // A member counts as online only with a positive max health and a non-empty dimension
            // path. Dead means online with health at or below 0.
            boolean online = m.maxHealth() > 0 && !m.dimension().method_12832().isEmpty();
            boolean dead = online && m.health() <= 0;

            int baseBg = selected ? 0xFF22222E : 0xFF1A1A1A;
            int hoverBg = selected ? 0xFF2A2A3A : 0xFF222222;
            g.method_25294(cx, cy, cx + cw, cy + CARD_H, UIColors.interpolate(baseBg, hoverBg, hover));

            // Leader takes precedence over self, so a leader viewing their own card sees the gold
            // accent.
            int accent = isLeader ? 0xFFFFCC00
                    : isMe ? 0xFF55AAFF
                    : 0xFF444444;
            g.method_25294(cx, cy, cx + 3, cy + CARD_H, accent);

            int tx = cx + 10, ty = cy + 5;

            // Status dot
            int dotColor = dead ? 0xFFFF3333 : online ? 0xFF55FF55 : 0xFF666666;
            g.method_25294(tx, ty + 2, tx + 4, ty + 6, dotColor);

            // Name
            String nameStr = (isLeader ? "§6♚ " : "")
                    + (dead ? "§7§m" : "§f")
                    + m.name();
            g.method_51433(font, nameStr, tx + 7, ty, 0xFFFFFFFF, true);

            // Distance dot (top-right)
            if (online && !isMe) {
                int distIdx = ClientPartyManager.getDistanceIndexSprite(m);
                // Distance index 5 or more is green, 3–4 yellow and 1–2 red. Anything lower,
                // including negative values, is dark gray.
                String dot = distIdx >= 5 ? "§a●" : distIdx >= 3 ? "§e●" : distIdx >= 1 ? "§c●" : "§8●";
                // The marker is right-aligned 6 px from the card edge, using the width of the bare
                // glyph without its colour code.
                g.method_51433(font, dot, cx + cw - font.method_1727("●") - 6, ty, 0xFFFFFFFF, true);
            }

            // HP + Res bars
            int barX = tx, barY = cy + 18;
            if (online) {
                // HP bar
                leklaiBar(g, barX, barY, BAR_W, BAR_H, hpAnim[idx],
                        dead ? 0xFF555555 : 0xFFFF0000, glowTimer[idx], !dead);
                // HP text
                String hpStr = (int)m.health() + "/" + (int)m.maxHealth();
                // The HP text is drawn at 0.6 scale inside a push/pop pair. The pop restores the
                // matrix, so later drawing is not scaled.
                g.method_51448().pushMatrix();
                g.method_51448().translate(barX + 4, barY + 3);
                g.method_51448().scale(0.6f);
                g.method_25303(font, hpStr, 0, 0, class_9848.method_61318(0.8f, 1f, 1f, 1f));
                g.method_51448().popMatrix();

                // Resource bar (below HP)
                if (m.maxResource() > 0) {
                    int resY = barY + BAR_H + 3;
                    // A resource colour of 0 falls back to the default blue.
                    int rc = m.resourceColor() != 0 ? m.resourceColor() : 0xFF4488FF;
                    leklaiBar(g, barX, resY, BAR_W, BAR_H, resAnim[idx], rc, 0, true);
                }
            } else {
                g.method_51433(font, "§8Offline", barX, barY + 2, p.textDisabled(), true);
            }

            // The 1 px selection outline is drawn last, so it sits on top of the card background
            // and accent stripe.
            if (selected) {
                int c = 0xFF5577DD;
                g.method_25294(cx, cy, cx + cw, cy + 1, c);
                g.method_25294(cx, cy + CARD_H - 1, cx + cw, cy + CARD_H, c);
                g.method_25294(cx, cy, cx + 1, cy + CARD_H, c);
                g.method_25294(cx + cw - 1, cy, cx + cw, cy + CARD_H, c);
            }
        }

        /** Leklai-style bar using the healthbar sprite. */
        private void leklaiBar(class_332 g, int bx, int by, int bw, int bh,
                               float progress, int color, float glow, boolean fluid) {
            // Draws the sprite frame at full size, then fills a region inset 2 px on every side.
            // Example: bw=78, bh=8, progress 0.5 gives a 74×4 inner area and a 37 px fill.
            // Progress is clamped to 0..1.
            g.method_52706(class_10799.field_56883, HEALTHBAR_TEXTURE, bx, by, bw, bh);
            int iw = bw - 4, ih = bh - 4;
            int fw = (int)(iw * class_3532.method_15363(progress, 0, 1));
            // At zero fill only the frame is drawn. The glow, fluid overlay and top highlight are
            // skipped as well.
            if (fw <= 0) return;
            int fx = bx + 2, fy = by + 2;
            // The glow is drawn before the gradient, so the fill covers its inner part. Its
            // strength comes from the remaining timer against the 3.0 start value.
            if (glow > 0) GuiUtils.glowBorderPulse(g, fx, fy, fw, ih, color,
                    GuiUtils.calculateGlowStrength(glow, 3.0f), 3);
            g.method_25296(fx, fy, fx + fw, fy + ih, color, GuiUtils.darkenColor(color, GRADIENT_DIM));
            if (fluid) GuiUtils.renderAnimatedFluidBar(g, fx, fy, fw, ih, WATER_CAUSTIC, portalTime, 0.4f);
            // A translucent white 1 px highlight runs along the inside top of the frame.
            g.method_25294(bx + 1, by + 1, bx + bw - 1, by + 2, class_9848.method_61318(0.25f, 1f, 1f, 1f));
        }

        /**
         * Draws a 1 px outline as four filled strips inside the given rectangle.
         */
        private void border(class_332 g, int x, int y, int w, int h, int c) {
            g.method_25294(x, y, x + w, y + 1, c);
            g.method_25294(x, y + h - 1, x + w, y + h, c);
            g.method_25294(x, y, x + 1, y + h, c);
            g.method_25294(x + w - 1, y, x + w, y + h, c);
        }

        /**
         * The scrollbar gets first chance at the click. After that only button 0 inside the widget
         * counts. Card positions are recomputed exactly as in the render method, so any change to
         * that layout must be mirrored here.
         */
        @Override
        public boolean method_25402(class_11909 event, boolean doubleClick) {
            if (scroll.mouseClicked(event, false)) return true;
            if (event.method_74245() != 0 || !method_25405(event.comp_4798(), event.comp_4799())) return false;
            int x = method_46426(), y = method_46427(), h = method_25364();
            int cx = x + 4, cw = scroll.getContentWidth() - 8;
            int cy = y + 4 - scroll.getScrollOffset();
            for (var m : members) {
                if (event.comp_4798() >= cx && event.comp_4798() < cx + cw
                        && event.comp_4799() >= cy && event.comp_4799() < cy + CARD_H
                        && event.comp_4799() >= y && event.comp_4799() < y + h) {
                    // A sound plays before the selection changes, because selectMember rebuilds
                    // the tab and replaces this widget.
                    minecraft.method_1483().method_4873(class_1109.method_4757(
                            (class_3414) class_3417.field_15015.comp_349(), 1.2f, 0.6f));
                    selectMember(m.playerId());
                    return true;
                }
                cy += CARD_H + CARD_GAP;
            }
            return false;
        }

        @Override
        public boolean method_25401(double mx, double my, double scrollX, double scrollY) {
            // Wheel scrolling is handled only while the pointer is over the list.
            return method_25405(mx, my) && scroll.mouseScrolled(mx, my, scrollY);
        }

        @Override
        public boolean method_25403(class_11909 event, double dx, double dy) {
            // Drags and releases go straight to the scroll behaviour so scrollbar dragging keeps
            // working.
            return scroll.mouseDragged(event);
        }

        @Override
        public boolean method_25406(class_11909 event) {
            return scroll.mouseReleased(event);
        }

        @Override
        protected void method_47399(class_6382 out) {}
    }

    // ================================================================
    // Detail Panel — with Leklai HP/Res bars
    // ================================================================

    private class DetailPanelWidget extends class_339 {

        private static final class_2960 HEALTHBAR_TEXTURE = Leklai.id("hud/healthbar");
        private static final class_2960 WATER_CAUSTIC = Leklai.id("textures/vfx/water_caustic.png");
        private static final float GRADIENT_DIM = 0.133f;

        private final List<PartySyncPayloadS2C.PartyMemberData> members;
        /**
         * This panel has its own animation clock, advanced 0.001 per render just like the list's.
         */
        private float portalTime = 0;

        DetailPanelWidget(int x, int y, int w, int h,
                          List<PartySyncPayloadS2C.PartyMemberData> members) {
            super(x, y, w, h, class_2561.method_43473());
            this.members = members;
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
            portalTime += 0.001f;
            // Click targets are collected anew on every frame
            actions.clear();
            int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
            var p = UITheme.current();
            class_327 font = minecraft.field_1772;

            g.method_25294(x, y, x + w, y + h, p.panelBg());
            border(g, x, y, w, h, p.panelBorder());

            // The selection is resolved by id within this widget's member list. An id that no
            // longer matches any member shows the placeholder, exactly as no selection does.
            PartySyncPayloadS2C.PartyMemberData selected = null;
            if (selectedMemberId != null) {
                for (var m : members) {
                    if (m.playerId().equals(selectedMemberId)) { selected = m; break; }
                }
            }

            if (selected == null) {
                g.method_25300(font, "§7Select a member", x + w / 2, y + h / 2 - font.field_2000 / 2,
                        p.textDisabled());
                return;
            }

            // Content is inset 8 px on every side. cy advances after each row so later rows stack
            // under earlier ones.
            int cx = x + 8, cy = y + 8, cw = w - 16;

            boolean isLeader = ClientPartyManager.isLeader(selected.playerId());
            boolean isMe = minecraft.field_1724 != null
                    && minecraft.field_1724.method_5667().equals(selected.playerId());
            boolean online = selected.maxHealth() > 0 && !selected.dimension().method_12832().isEmpty();
            boolean dead = online && selected.health() <= 0;

            // Name + role
            String roleStr = isLeader ? " §6[Leader]" : " §7[Member]";
            g.method_51433(font, "§f" + selected.name() + roleStr, cx, cy, 0xFFFFFFFF, true);
            cy += 14;

            // Status
            String statusStr = dead ? "§cDead" : online ? "§aOnline" : "§8Offline";
            g.method_51433(font, "§7Status: " + statusStr, cx, cy, p.textSecondary(), true);
            cy += 14;

            // HP bar (Leklai style)
            if (online) {
                // The panel shows the exact current ratio with no glow, unlike the animated list
                // bars.
                float hpRatio = selected.maxHealth() > 0
                        ? selected.health() / selected.maxHealth() : 0;
                g.method_51433(font, "§7HP:", cx, cy + 1, p.textSecondary(), true);
                int barX = cx + 20, barW = 78, barH = 8;
                leklaiBar(g, barX, cy, barW, barH, hpRatio,
                        dead ? 0xFF555555 : 0xFFFF0000, 0, !dead);
                String hpText = (int)selected.health() + "/" + (int)selected.maxHealth();
                g.method_51433(font, hpText, barX + barW + 4, cy, 0xFFCCCCCC, true);
                cy += barH + 6;

                // Resource bar
                if (selected.maxResource() > 0) {
                    // No zero check is needed here because the enclosing condition already
                    // requires a positive maxResource.
                    float resRatio = selected.resource() / selected.maxResource();
                    g.method_51433(font, "§7Res:", cx, cy + 1, p.textSecondary(), true);
                    int resBarX = cx + 20, resBarW = 78, resBarH = 8;
                    int resColor = selected.resourceColor() != 0 ? selected.resourceColor() : 0xFF4488FF;
                    leklaiBar(g, resBarX, cy, resBarW, resBarH, resRatio, resColor, 0, true);
                    String resText = (int)selected.resource() + "/" + (int)selected.maxResource();
                    g.method_51433(font, resText, resBarX + resBarW + 4, cy, 0xFFCCCCCC, true);
                    cy += resBarH + 6;
                }
            }

            // Distance
            if (online && !isMe) {
                int distIdx = ClientPartyManager.getDistanceIndexSprite(selected);
                String distLabel;
                int distColor;
                // A negative index means another dimension. The thresholds match the list's marker
                // colours, and indices 0–2 all read as Far.
                if (distIdx < 0) {
                    distLabel = "Other dimension"; distColor = 0xFF888888;
                } else if (distIdx >= 5) {
                    distLabel = "Nearby §8(100% XP)"; distColor = 0xFF55FF55;
                } else if (distIdx >= 3) {
                    distLabel = "Medium §8(50% XP)"; distColor = 0xFFFFAA00;
                } else {
                    distLabel = "Far §8(25% XP)"; distColor = 0xFFFF5555;
                }
                g.method_25294(cx, cy, cx + cw, cy + 1, 0xFF333333);
                cy += 6;
                g.method_51433(font, "§7Range: " + distLabel, cx, cy, distColor, true);
                cy += 14;
            }

            g.method_25294(cx, cy, cx + cw, cy + 1, 0xFF333333);
            cy += 6;

            // Actions
            boolean canManage = ClientPartyManager.isLeader() && !isMe;

            if (canManage) {
                // selected is reassigned in the lookup loop, so it is not effectively final. The
                // lambdas capture these final copies instead.
                var finalSelected = selected;
                drawAction(g, font, "§c[Kick]", cx, cy, mouseX, mouseY,
                        () -> {
                            sendCmd("party kick " + finalSelected.name());
                            // The selection is cleared before the rebuild, so the kicked member is
                            // not looked up again.
                            selectedMemberId = null;
                            rebuild();
                        });
                // Promote is placed 10 px after the width of the plain "[Kick]" text.
                int kickW = font.method_1727("[Kick]");
                var finalSelected2 = selected;
                drawAction(g, font, "§d[Promote]", cx + kickW + 10, cy, mouseX, mouseY,
                        () -> {
                            sendCmd("party transfer " + finalSelected2.name());
                            rebuild();
                        });
                cy += font.field_2000 + 6;
            }

            if (isMe) {
                g.method_51433(font, "§7That's you!", cx, cy, p.textDisabled(), true);
                cy += font.field_2000 + 6;
            }

            // Leave is offered to every member, and Disband is added below it only when the
            // no-argument isLeader() holds.
            drawAction(g, font, "§7[Leave Party]", cx, cy, mouseX, mouseY,
                    () -> sendCmd("party leave"));
            cy += font.field_2000 + 4;

            if (ClientPartyManager.isLeader()) {
                drawAction(g, font, "§c[Disband]", cx, cy, mouseX, mouseY,
                        () -> sendCmd("party disband"));
            }
        }

        /** Leklai-style bar — same as MemberListWidget. */
        private void leklaiBar(class_332 g, int bx, int by, int bw, int bh,
                               float progress, int color, float glow, boolean fluid) {
            g.method_52706(class_10799.field_56883, HEALTHBAR_TEXTURE, bx, by, bw, bh);
            int iw = bw - 4, ih = bh - 4;
            int fw = (int)(iw * class_3532.method_15363(progress, 0, 1));
            if (fw <= 0) return;
            int fx = bx + 2, fy = by + 2;
            if (glow > 0) GuiUtils.glowBorderPulse(g, fx, fy, fw, ih, color,
                    GuiUtils.calculateGlowStrength(glow, 3.0f), 3);
            g.method_25296(fx, fy, fx + fw, fy + ih, color, GuiUtils.darkenColor(color, GRADIENT_DIM));
            if (fluid) GuiUtils.renderAnimatedFluidBar(g, fx, fy, fw, ih, WATER_CAUSTIC, portalTime, 0.4f);
            g.method_25294(bx + 1, by + 1, bx + bw - 1, by + 2, class_9848.method_61318(0.25f, 1f, 1f, 1f));
        }

        /**
         * Draws one text action, brightening it and adding a 1 px underline while hovered. It also
         * records the text's box with its callback, which the click handler tests against.
         */
        private void drawAction(class_332 g, class_327 font, java.lang.String text,
                                int ax, int ay, int mx, int my, Runnable action) {
            int tw = font.method_1727(text);
            boolean hovered = mx >= ax && mx < ax + tw
                    && my >= ay && my < ay + font.field_2000;
            g.method_51433(font, text, ax, ay, hovered ? 0xFFFFFFFF : 0xFFAAAAAA, true);
            if (hovered) {
                g.method_25294(ax, ay + font.field_2000, ax + tw, ay + font.field_2000 + 1, 0xFFFFFFFF);
            }
            actions.add(new TextAction(ax, ay, tw, font.field_2000, action));
        }

        /**
         * Click area and callback of one action drawn on the last frame.
         */
        private record TextAction(int x, int y, int w, int h, Runnable action) {}
        private final List<TextAction> actions = new ArrayList<>();

        private void border(class_332 g, int x, int y, int w, int h, int c) {
            g.method_25294(x, y, x + w, y + 1, c);
            g.method_25294(x, y + h - 1, x + w, y + h, c);
            g.method_25294(x, y, x + 1, y + h, c);
            g.method_25294(x + w - 1, y, x + w, y + h, c);
        }

        @Override
        public boolean method_25402(class_11909 event, boolean doubleClick) {
            // Only button 0 is handled. Actions are tested in drawing order and the first hit
            // runs, with no separate check against the widget bounds.
            if (event.method_74245() != 0) return false;
            for (var a : actions) {
                if (event.comp_4798() >= a.x && event.comp_4798() < a.x + a.w
                        && event.comp_4799() >= a.y && event.comp_4799() < a.y + a.h) {
                    // The sound plays before the action runs, because several actions rebuild the
                    // tab.
                    minecraft.method_1483().method_4873(class_1109.method_4758(
                            (class_3414) class_3417.field_15015.comp_349(), 1.0f));
                    a.action().run();
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void method_47399(class_6382 out) {}
    }
}
