/*
 * Builds a two-column party screen: a member list on the left and a detail panel for the selected
 * member on the right. Both panels read party state from ClientPartyManager on every frame and
 * keep no copy of the roster. The list passes each selection change to the detail panel through
 * setSelected, which is the only link between the two. The detail panel rebuilds its clickable
 * text links during each draw, so a click can only hit links drawn in the latest frame. Every
 * action is sent to the server as a party command on the local player's connection.
 */
package com.fenrolor.leklai.client.screen.tab;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.widget.LeklaiPanel;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.feature.party.ClientPartyManager;
import com.fenrolor.leklai.feature.party.PartyMemberData;
import com.fenrolor.plateau.client.v1.ui.behavior.ScrollBehavior;
import com.fenrolor.plateau.client.v1.ui.core.UISounds;
import com.fenrolor.plateau.client.v1.ui.screen.TabContext;
import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.Containers;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;
import com.fenrolor.plateau.client.v2.ui.screen.Tab2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Party tab — left: scrollable member list; right: detail panel.
 */
public final class PartyTab extends Tab2 {

    private static final Insets PAGE_INSETS = Insets.of(10, 20, 20, 20);
    private static final int PANEL_GAP = 4;

    private static final Identifier HEALTHBAR     = Leklai.id("hud/healthbar");
    private static final Identifier WATER_CAUSTIC = Leklai.id("textures/vfx/water_caustic.png");
    /**
     * Bars fade from the full color at the top to that color with its RGB scaled by this factor at
     * the bottom.
     */
    private static final float      GRAD_DIM      = 0.133f;

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static void sendCmd(String cmd) {
        Minecraft mc = Minecraft.getInstance();
        // When no local player exists the command is silently dropped; commands are passed without
        // a leading slash.
        if (mc.player != null) mc.player.connection.sendCommand(cmd);
    }

    /**
     * Draws the frame sprite at full size, then fills the inner area inset 2px on each side, with
     * the fill width scaled by the progress clamped to 0..1. For example, bw 78 and progress 0.5
     * give iw 74 and fw 37. An empty fill returns right after the frame, so the glow, gradient,
     * fluid overlay and highlight line are skipped. A positive glow value adds a pulsing border
     * whose strength is derived from glow with a scale of 3.
     */
    private static void renderBar(GuiGraphicsExtractor g, int bx, int by, int bw, int bh,
                                   float progress, int color, float glow, float portalTime, boolean fluid) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, HEALTHBAR, bx, by, bw, bh);
        int iw = bw - 4, ih = bh - 4, fw = (int) (iw * Mth.clamp(progress, 0f, 1f));
        if (fw <= 0) return;
        int fx = bx + 2, fy = by + 2;
        if (glow > 0f) GuiUtils.glowBorderPulse(g, fx, fy, fw, ih, color, GuiUtils.calculateGlowStrength(glow, 3f), 3);
        g.fillGradient(fx, fy, fx + fw, fy + ih, color, ARGB.scaleRGB(color, GRAD_DIM));
        if (fluid) GuiUtils.renderAnimatedFluidBar(g, fx, fy, fw, ih, WATER_CAUSTIC, portalTime, 0.4f);
        // A one-pixel white line at 25% alpha across the whole inner top edge, drawn last so it
        // sits over the fill.
        g.fill(bx + 1, by + 1, bx + bw - 1, by + 2, ARGB.colorFromFloat(0.25f, 1f, 1f, 1f));
    }

    public PartyTab(Identifier id) {
        super(id, Component.literal("Party"), Leklai.id("overlay/party"));
    }

    @Override
    protected BaseComponent<?> build(TabContext ctx) {
        // The detail panel must exist first so the list can hold its setSelected method as the
        // selection callback.
        var detail = new DetailPanel();
        var list   = new MemberListPanel(detail::setSelected);

        // Fill weights 2 and 3 give the list two fifths and the details three fifths of the row
        // width left after the gap.
        return Containers.verticalFill().padding(PAGE_INSETS)
                .child(Containers.horizontal(Sizing.fill(), Sizing.fill()).gap(PANEL_GAP)
                        .child(new LeklaiPanel("Members")
                                .child(list.sizing(Sizing.fill(), Sizing.fill()))
                                .sizing(Sizing.fill(2), Sizing.fill()))
                        .child(new LeklaiPanel("Details")
                                .bodyPadding(Insets.of(8))
                                .child(detail.sizing(Sizing.fill(), Sizing.fill()))
                                .sizing(Sizing.fill(3), Sizing.fill())));
    }

    // =========================================================================
    // Left panel
    // =========================================================================

    private static final class MemberListPanel extends BaseComponent<MemberListPanel> {

        /**
         * Each card takes CARD_H + CARD_GAP = 51 pixels of scroll content. Both extract and
         * mouseClicked step by this amount, so the two must stay in step or clicks land on the
         * wrong card.
         */
        private static final int CARD_H   = 48;
        private static final int CARD_GAP = 3;
        private static final int BAR_W    = 78;
        private static final int BAR_H    = 8;

        private final Consumer<@Nullable UUID> onSelect;
        private final ScrollBehavior           scroll = new ScrollBehavior();
        /**
         * Per-member animation state keyed by UUID. Index [0] is the hover/selection blend from 0
         * to 1, [1] the displayed health fraction, [2] the displayed resource fraction, [3] the
         * health-change glow timer and [4] the fluid animation time. Entries are created on first
         * draw and not removed here.
         */
        private final Map<UUID, float[]>       anim   = new HashMap<>();
        /**
         * Used only to draw the highlight locally; the detail panel receives its own copy through
         * onSelect.
         */
        private @Nullable UUID                 selected;

        MemberListPanel(Consumer<@Nullable UUID> onSelect) { this.onSelect = onSelect; }

        @Override
        public void extract(GuiGraphicsExtractor g, int mx, int my, float delta) {
            var members = ClientPartyManager.getMembers();
            // When the player has no party or no members, only the hint text is drawn and the
            // scroll state is left untouched.
            if (!ClientPartyManager.isInParty() || members.isEmpty()) {
                renderEmpty(g);
                return;
            }

            scroll.setBounds(x(), y(), width(), height());
            // Content height grows with the roster; for example, 4 members give 4 * 51 = 204
            // pixels.
            scroll.setContentHeight(members.size() * (CARD_H + CARD_GAP));
            scroll.update(delta);

            // The scissor clips cards scrolled partly or fully outside the panel.
            g.enableScissor(x(), y(), x() + width(), y() + height());
            int off = scroll.getScrollOffset();
            // Cards are inset 4px on the left, right and top; the start is shifted up by the
            // scroll offset, so early cards can begin above the panel.
            int cx = x() + 4, cw = width() - 8, cy = y() + 4 - off;

            for (var m : members) {
                var a = anim.computeIfAbsent(m.playerId(), k -> new float[5]);
                // The pointer must also be inside the panel, so the clipped, hidden part of a card
                // cannot be hovered.
                boolean hovered = mx >= cx && mx < cx + cw && my >= cy && my < cy + CARD_H
                        && my >= y() && my < y() + height();
                boolean sel     = m.playerId().equals(selected);

                // The blend moves 0.06 per frame whatever the delta, so it reaches full highlight
                // after about 17 frames.
                a[0] = (hovered || sel) ? Math.min(1f, a[0] + 0.06f) : Math.max(0f, a[0] - 0.06f);
                // A zero max gives a target of 0 rather than a division by zero.
                float hpTarget  = m.maxHealth()   > 0 ? m.health()   / m.maxHealth()   : 0f;
                float resTarget = m.maxResource() > 0 ? m.resource() / m.maxResource() : 0f;
                // A gap of more than 0.01 re-arms the glow at 3 on every frame until the eased
                // value catches up; after that the timer counts down by delta.
                if (Math.abs(a[1] - hpTarget) > 0.01f) a[3] = 3f;
                // Each frame closes 5% of the remaining gap, so easing from 1.0 toward 0.5 reaches
                // 0.975 on the first step.
                a[1] = Mth.lerp(0.05f, a[1], hpTarget);
                a[2] = Mth.lerp(0.05f, a[2], resTarget);
                if (a[3] > 0f) a[3] -= delta;
                a[4] += delta * 0.001f;

                renderCard(g, m, cx, cy, cw, a, sel);
                cy += CARD_H + CARD_GAP;
            }

            g.disableScissor();
            scroll.renderScrollbar(g, mx, my);
        }

        private void renderEmpty(GuiGraphicsExtractor g) {
            var text = UITheme.current().text();
            String line1 = "Not in a party.";
            String line2 = "Use /party create to start one.";
            int tw1 = font.width(line1), tw2 = font.width(line2);
            // Centers two text lines plus a 4px gap vertically.
            int midY = y() + (height() - font.lineHeight * 2 - 4) / 2;
            g.text(font, line1, x() + (width() - tw1) / 2, midY, text.disabled(), false);
            g.text(font, line2, x() + (width() - tw2) / 2, midY + font.lineHeight + 4, text.disabled(), false);
        }

        private void renderCard(GuiGraphicsExtractor g, PartyMemberData m,
                                 int cx, int cy, int cw, float[] a, boolean sel) {
            boolean isLeader = ClientPartyManager.isLeader(m.playerId());
            boolean isMe     = minecraft.player != null && minecraft.player.getUUID().equals(m.playerId());
            // A member counts as online only with a positive maxHealth and a non-empty dimension
            // path; otherwise the card shows Offline instead of bars.
            boolean online   = m.maxHealth() > 0 && !m.dimension().getPath().isEmpty();
            boolean dead     = online && m.health() <= 0f;

            int baseBg  = sel ? 0xFF22222E : 0xFF1A1A1A;
            int hovBg   = sel ? 0xFF2A2A3A : 0xFF222222;
            // The background eases between the base and hover colors by the a[0] blend.
            g.fill(cx, cy, cx + cw, cy + CARD_H, ARGB.srgbLerp(a[0], baseBg, hovBg));

            // The leader's gold accent takes priority over the blue accent for the local player.
            int accent = isLeader ? 0xFFFFCC00 : isMe ? 0xFF55AAFF : 0xFF444444;
            g.fill(cx, cy, cx + 3, cy + CARD_H, accent);

            // Top row: dot + name + range dot on right
            int tx = cx + 10, ty = cy + 5;
            int dotColor = dead ? 0xFFFF3333 : online ? 0xFF55FF55 : 0xFF666666;
            g.fill(tx, ty + 2, tx + 4, ty + 6, dotColor);

            // Formatting codes add a gold crown for the leader, grey strikethrough for a dead
            // member and white text otherwise.
            String nameStr = (isLeader ? "§6♚ " : "") + (dead ? "§7§m" : "§f") + m.name();
            g.text(font, nameStr, tx + 7, ty, 0xFFFFFFFF, true);

            // Range dot on the right (skip for self)
            if (online && !isMe) {
                int di = ClientPartyManager.getDistanceIndexSprite(m);
                // Distance buckets: an index of 5 or more is green, 3 to 4 yellow, 1 to 2 red, and
                // anything lower dark grey.
                String dot = di >= 5 ? "§a●" : di >= 3 ? "§e●" : di >= 1 ? "§c●" : "§8●";
                int dw = font.width("●");
                g.text(font, dot, cx + cw - dw - 6, ty, 0xFFFFFFFF, true);
            }

            // Dual bars
            if (online) {
                int barY = cy + 18;
                // The health bar uses the eased fraction and the glow timer, turns grey when dead,
                // and drops the fluid overlay for the dead.
                renderBar(g, tx, barY, BAR_W, BAR_H, a[1], dead ? 0xFF555555 : 0xFFFF0000, a[3], a[4], !dead);
                if (m.maxResource() > 0) {
                    // A resource color of 0 falls back to the default blue.
                    int resColor = m.resourceColor() != 0 ? m.resourceColor() : 0xFF4488FF;
                    // The resource bar is placed 3px below the health bar and gets no glow.
                    renderBar(g, tx, barY + BAR_H + 3, BAR_W, BAR_H, a[2], resColor, 0f, a[4], true);
                }
            } else {
                g.text(font, "§8Offline", tx, cy + 20, UITheme.current().text().disabled(), true);
            }

            if (sel) {
                // The selected card gets a one-pixel outline on all four edges.
                int sc = 0xFF5577DD;
                g.fill(cx, cy,              cx + cw, cy + 1,       sc);
                g.fill(cx, cy + CARD_H - 1, cx + cw, cy + CARD_H,  sc);
                g.fill(cx, cy,              cx + 1,  cy + CARD_H,  sc);
                g.fill(cx + cw - 1, cy,     cx + cw, cy + CARD_H,  sc);
            }
        }

        @Override
        public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean dc) {
            // Only the left button selects; other buttons fall through to other handlers.
            if (event.button() != 0) return false;
            // The scrollbar gets the click first, so dragging its thumb does not also select a
            // card.
            if (scroll.mouseClicked(event, false)) return true;

            var members = ClientPartyManager.getMembers();
            int off = scroll.getScrollOffset();
            // Card positions are recomputed exactly as in extract, from the current roster and
            // scroll offset.
            int cx = x() + 4, cw = width() - 8, cy = y() + 4 - off;
            for (var m : members) {
                if (event.x() >= cx && event.x() < cx + cw
                        && event.y() >= cy && event.y() < cy + CARD_H
                        && event.y() >= y() && event.y() < y() + height()) {
                    // Clicking the card that is already selected clears the selection, and null is
                    // sent to the detail panel.
                    selected = m.playerId().equals(selected) ? null : m.playerId();
                    onSelect.accept(selected);
                    UISounds.playTabSwitch();
                    return true;
                }
                cy += CARD_H + CARD_GAP;
            }
            return false;
        }

        /**
         * Only the vertical scroll amount is forwarded.
         */
        @Override public boolean mouseScrolled(double mx, double my, double h, double v) { return scroll.mouseScrolled(mx, my, v); }
        @Override public boolean mouseDragged(@NonNull MouseButtonEvent e, double dx, double dy) { return scroll.mouseDragged(e); }
        @Override public boolean mouseReleased(@NonNull MouseButtonEvent e) { return scroll.mouseReleased(e); }
        @Override protected boolean isFocusable() { return true; }
    }

    // =========================================================================
    // Right panel
    // =========================================================================

    private static final class DetailPanel extends BaseComponent<DetailPanel> {

        /**
         * The hit rectangle of a clickable label, stored with the action it runs.
         */
        private record TextLink(int x, int y, int w, int h, Runnable action) {}

        private @Nullable UUID        selected;
        private final List<TextLink>  links = new ArrayList<>();
        /**
         * Drives the fluid overlay animation on the detail bars, advancing by delta * 0.001 each
         * frame.
         */
        private float                 portalTime;

        void setSelected(@Nullable UUID id) { selected = id; }

        @Override
        public void extract(GuiGraphicsExtractor g, int mx, int my, float delta) {
            // Links are cleared before any drawing so that hit areas from a previous layout or
            // state cannot fire.
            links.clear();
            portalTime += delta * 0.001f;

            if (!ClientPartyManager.isInParty()) {
                // The invite banner is shown only while the player is outside a party.
                if (ClientPartyManager.hasPendingInvite()) renderInviteBanner(g, mx, my);
                else renderPlaceholder(g, "Not in a party.");
                return;
            }

            if (selected == null) { renderPlaceholder(g, "Select a member."); return; }

            @Nullable PartyMemberData m = null;
            for (var member : ClientPartyManager.getMembers())
                if (member.playerId().equals(selected)) { m = member; break; }

            // If the selected member has left, this panel drops its selection, but the list panel
            // keeps its own selected UUID until it is clicked again.
            if (m == null) { selected = null; renderPlaceholder(g, "Select a member."); return; }

            renderDetail(g, mx, my, m);
        }

        private void renderPlaceholder(GuiGraphicsExtractor g, String msg) {
            int tw = font.width(msg);
            g.text(font, msg, x() + (width() - tw) / 2, y() + (height() - font.lineHeight) / 2,
                    UITheme.current().text().disabled(), false);
        }

        private void renderInviteBanner(GuiGraphicsExtractor g, int mx, int my) {
            String from = ClientPartyManager.getPendingInviterName();
            // Without an inviter name nothing is drawn, so no Accept or Decline link exists that
            // frame.
            if (from == null) return;
            int secs = ClientPartyManager.getPendingInviteSecondsRemaining();
            var text = UITheme.current().text();
            int cx = x(), cy = y();
            g.text(font, "§e" + from + " §7invited you!", cx, cy, 0xFFFFFFFF, true);
            cy += font.lineHeight + 3;
            g.text(font, "§8Expires in " + secs + "s", cx, cy, text.disabled(), true);
            cy += font.lineHeight + 8;
            // After the command is sent, the pending invite is cleared locally so the banner
            // disappears at once.
            addLink(g, "§a[Accept]", cx, cy, mx, my, () -> {
                sendCmd("party accept");
                ClientPartyManager.clearPendingInvite();
            });
            cy += font.lineHeight + 6;
            addLink(g, "§c[Decline]", cx, cy, mx, my, () -> {
                sendCmd("party decline");
                ClientPartyManager.clearPendingInvite();
            });
        }

        private void renderDetail(GuiGraphicsExtractor g, int mx, int my, PartyMemberData m) {
            var text = UITheme.current().text();
            boolean isLeader = ClientPartyManager.isLeader(m.playerId());
            boolean isMe     = minecraft.player != null && minecraft.player.getUUID().equals(m.playerId());
            boolean online   = m.maxHealth() > 0 && !m.dimension().getPath().isEmpty();
            boolean dead     = online && m.health() <= 0f;

            int cx = x(), cy = y();
            // Bars start 22px right of the labels and are at most 78px wide; they shrink only when
            // the panel is narrower than 104px.
            int bx = cx + 22, barW = Math.min(MemberListPanel.BAR_W, width() - 26), barH = 8;

            // Name + role
            g.text(font, "§f" + m.name() + (isLeader ? " §6[Leader]" : " §7[Member]"), cx, cy, 0xFFFFFFFF, true);
            cy += font.lineHeight + 3;
            g.text(font, "§7Status: " + (dead ? "§cDead" : online ? "§aOnline" : "§8Offline"), cx, cy, text.secondary(), true);
            cy += font.lineHeight + 6;

            if (online) {
                // HP
                g.text(font, "§7HP:", cx, cy + 1, text.secondary(), true);
                // Here health is drawn unsmoothed and without glow; online already guarantees a
                // positive maxHealth, so the division is safe from zero.
                renderBar(g, bx, cy, barW, barH, m.health() / m.maxHealth(), dead ? 0xFF555555 : 0xFFFF0000, 0f, portalTime, !dead);
                // The numbers are cast to int, which truncates toward zero, so 19.7 health shows
                // as 19.
                g.text(font, (int) m.health() + "/" + (int) m.maxHealth(), bx + barW + 4, cy, 0xFFCCCCCC, true);
                cy += barH + 5;

                if (m.maxResource() > 0) {
                    int rc = m.resourceColor() != 0 ? m.resourceColor() : 0xFF4488FF;
                    g.text(font, "§7Res:", cx, cy + 1, text.secondary(), true);
                    renderBar(g, bx, cy, barW, barH, m.resource() / m.maxResource(), rc, 0f, portalTime, true);
                    g.text(font, (int) m.resource() + "/" + (int) m.maxResource(), bx + barW + 4, cy, 0xFFCCCCCC, true);
                    cy += barH + 5;
                }
                cy += 4;

                if (!isMe) {
                    int di = ClientPartyManager.getDistanceIndexSprite(m);
                    // A negative index means another dimension; the other labels pair each
                    // distance bucket with the XP share shown in grey.
                    String distLabel = di < 0 ? "Other dimension" : di >= 5 ? "Nearby §8(100% XP)" : di >= 3 ? "Medium §8(50% XP)" : "Far §8(25% XP)";
                    int distColor = di < 0 ? 0xFF888888 : di >= 5 ? 0xFF55FF55 : di >= 3 ? 0xFFFFAA00 : 0xFFFF5555;
                    g.text(font, "§7Range: " + distLabel, cx, cy, distColor, true);
                    cy += font.lineHeight + 6;
                }
            }

            // Divider
            g.fill(cx, cy, cx + width(), cy + 1, 0xFF333333);
            cy += 6;

            // Kick and Promote appear only when the no-argument isLeader check passes and the
            // entry is not the local player; the name is captured now for use in the commands.
            if (ClientPartyManager.isLeader() && !isMe) {
                String mName = m.name();
                addLink(g, "§c[Kick]", cx, cy, mx, my, () -> sendCmd("party kick " + mName));
                // Promote starts 10px after the width of the Kick label.
                addLink(g, "§d[Promote]", cx + font.width("[Kick]") + 10, cy, mx, my, () -> sendCmd("party transfer " + mName));
                cy += font.lineHeight + 6;
            }
            if (isMe) {
                g.text(font, "§7That's you!", cx, cy, text.disabled(), true);
                cy += font.lineHeight + 6;
            }
            // Leave Party is offered on every member's entry.
            addLink(g, "§7[Leave Party]", cx, cy, mx, my, () -> sendCmd("party leave"));
            cy += font.lineHeight + 4;
            // Disband appears below Leave whenever the no-argument isLeader check passes, even on
            // the leader's own entry.
            if (ClientPartyManager.isLeader()) addLink(g, "§c[Disband]", cx, cy, mx, my, () -> sendCmd("party disband"));
        }

        private void addLink(GuiGraphicsExtractor g, String label, int ax, int ay,
                              int mx, int my, Runnable action) {
            int tw = font.width(label);
            // The hover box is the label width by one line of height.
            boolean hov = mx >= ax && mx < ax + tw && my >= ay && my < ay + font.lineHeight;
            g.text(font, label, ax, ay, hov ? 0xFFFFFFFF : 0xFFAAAAAA, true);
            // A hovered link gets a one-pixel white underline just below the text.
            if (hov) g.fill(ax, ay + font.lineHeight, ax + tw, ay + font.lineHeight + 1, 0xFFFFFFFF);
            // Links are recorded in draw order, and mouseClicked takes the first one that matches.
            links.add(new TextLink(ax, ay, tw, font.lineHeight, action));
        }

        @Override
        public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean dc) {
            if (event.button() != 0) return false;
            // Only links registered by the latest extract are tested; a left click outside all of
            // them is not consumed.
            for (var link : links) {
                if (event.x() >= link.x && event.x() < link.x + link.w
                        && event.y() >= link.y && event.y() < link.y + link.h) {
                    link.action.run();
                    return true;
                }
            }
            return false;
        }
    }
}
