package com.fenrolor.leklai.client.event.hud;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.common.network.client.PartySyncPayloadS2C;
import com.fenrolor.leklai.system.party.ClientPartyManager;
import com.fenrolor.leklai.system.party.Party;
import com.fenrolor.leklai.system.party.PartyUtil;
import com.fenrolor.plateau.common.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

/**
 * Renders a FF14-style party HUD (client-side only).
 * Displays party member information including name, health, and resource.
 * <p>
 * Hides when not in a party.
 */
@Environment(EnvType.CLIENT)
public final class PartyHudRenderer implements HudElement {
    // HUD positioning (top-left corner)
    private static final int HUD_X = 5;
    /**
     * HUD_X/HUD_Y are applied before the scale, so the panel's top-left corner stays at (5, 100)
     * in GUI pixels whatever the partyHudScale is.
     */
    private static final int HUD_Y = 100;
    // Sprite dimensions
    private static final int PARTYBAR_SPRITE_WIDTH = 78;
    private static final int PARTYBAR_SPRITE_HEIGHT = 16;
    private static final int HEALTH_BAR_HEIGHT = 6;
    // Resource bar dimensions
    private static final int RESOURCE_BAR_Y_OFFSET = 9;
    private static final int RESOURCE_BAR_HEIGHT = 4;
    private static final int RESOURCE_BAR_INNER_WIDTH = 50;
    private static final int PADDING = 4;
    private static final float GLOW_DURATION = 3.0f;
    // Background and border settings
    private static final int BACKGROUND_COLOR = 0xC0101020;
    private static final int BORDER_COLOR = 0xFF2D3748;
    private static final int NAME_COLOR = 0xFFE2E8F0;
    private static final int DIMENSION_DIFF_COLOR = 0xFF888888; // Gray for party members in different dimension
    private static final Identifier PARTYBAR_TEXTURE = Leklai.id("hud/partybar");
    private static final Identifier SPRITE_PING_UNKNOWN = Identifier.withDefaultNamespace("server_list/unreachable");
    private static final Identifier SPRITE_PING_1 = Identifier.withDefaultNamespace("server_list/ping_1");
    private static final Identifier SPRITE_PING_3 = Identifier.withDefaultNamespace("server_list/ping_3");
    private static final Identifier SPRITE_PING_5 = Identifier.withDefaultNamespace("server_list/ping_5");
    private static final Identifier LEADER = Identifier.withDefaultNamespace("player_list/remove_operator");
    private static final Identifier SKY_NIGHT_TEXTURE = Leklai.id("textures/vfx/water_caustic.png");
    private static final int ENTRY_WIDTH = 120;
    private static final int ENTRY_HEIGHT = 32;

    // Reads live from config each frame.
    private static float hudScale() {
        return LeklaiClientConfig.getInstance().partyHudScale;
    }

    /**
     * Every early return below happens before pushMatrix, so the pose stack is always balanced
     * when this method exits.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();

        // Hide when debug menu is open or player does not exist
        if (client.player == null || client.getDebugOverlay().showDebugScreen()) {
            return;
        }

        // no party
        if (!ClientPartyManager.isInParty()) {
            return;
        }

        // Get party members
        List<PartySyncPayloadS2C.PartyMemberData> members = ClientPartyManager.getMembers();
        if (members.isEmpty()) {
            return;
        }

        Font font = client.font;
        // Count visible members (exclude self)
        UUID clientPlayerId = client.player.getUUID();
        int visibleCount = 0;
        for (PartySyncPayloadS2C.PartyMemberData m : members) {
            if (!m.playerId().equals(clientPlayerId)) visibleCount++;
        }
        // The local player is never drawn as a row. A party holding only the local player
        // therefore shows no panel at all.
        if (visibleCount == 0) return;

        // Apply scaling transformation
        float scale = hudScale();
        // The pushMatrix/popMatrix pair must stay balanced. Anything drawn between them, including
        // each entry's own nested scale, is multiplied by hudScale.
        graphics.pose().pushMatrix();
        graphics.pose().translate((float) HUD_X, (float) HUD_Y);
        graphics.pose().scale(scale, scale);

        // FF14-style header and background
        String headerText = "Party (" + members.size() + "/" + Party.maxPartySize + ")";
        int headerHeight = font.lineHeight + PADDING;
        // With a 9 px font line, headerHeight is 13, so 2 visible rows give a height of 13 + 2*32
        // = 77.
        int totalHeight = headerHeight + (visibleCount * ENTRY_HEIGHT);

        // Background with FF14 gradient
        graphics.fillGradient(
                0, 0,
                ENTRY_WIDTH, totalHeight,
                BACKGROUND_COLOR,
                0xA0101020
        );

        // Outer border - subtle dark outline
        graphics.outline(0, 0, ENTRY_WIDTH, totalHeight,BORDER_COLOR);

        // Header with gold/yellow color
        graphics.text(font, headerText, 4, 2, 0xFFFFD700, false);

        // Separator line under header - FF14 style (faint white)
        graphics.fill(2, headerHeight - 1, ENTRY_WIDTH - 2, headerHeight, 0x40FFFFFF);

        // Render each party member (skip self)
        int renderY = headerHeight;
        int renderedCount = 0;
        for (PartySyncPayloadS2C.PartyMemberData member : members) {
            if (member.playerId().equals(clientPlayerId)) continue;
            renderPartyMember(graphics, font, member, 0, renderY, client, deltaTracker);
            renderedCount++;
            renderY += ENTRY_HEIGHT;

            // Separator line between entries - FF14 style (subtle)
            if (renderedCount < visibleCount) {
                graphics.fill(2, renderY - 1, ENTRY_WIDTH - 2, renderY, 0x20FFFFFF);
            }
        }

        // Restore matrix state (undo scaling)
        graphics.pose().popMatrix();
    }

    /**
     * Renders a single party member entry.
     *
     * @param gui    Drawing context
     * @param font   Text renderer
     * @param member Party member data
     * @param x      Entry X position
     * @param y      Entry Y position
     */
    private void renderPartyMember(GuiGraphicsExtractor gui, Font font, PartySyncPayloadS2C.PartyMemberData member, int x, int y, Minecraft client, DeltaTracker tickCounter) {
        // ORDER OF RENDERING
        // ||NAME -------------------------------------------LEADER  PING||
        // ||HP -------------------------------------------------------||
        // ||RESOURCE---------------------------------/TOTAL OF HEALTH||
        final boolean isLeader = ClientPartyManager.isLeader(member.playerId());
        // Only distance indexes -1, 1, 3 and 5 get their own sprite. See getPingSprite.
        final Identifier pingSprite = getPingSprite(ClientPartyManager.getDistanceIndexSprite(member));
        final boolean sameDimension = PartyUtil.isSameDimension(client.player.level().dimension().identifier(), member.dimension());

        // Render member name with word wrapping
        String name = member.name();
        name = TextUtil.warpLine(name, 60, font);
        int nameX = x + PADDING;
        int nameY = y + PADDING;
        int nameColor = sameDimension ? NAME_COLOR : DIMENSION_DIFF_COLOR;
        gui.text(font, name, nameX,nameY, nameColor, false);

        //ICON
        int width = isLeader ? 8 : 10;
        int height = isLeader ? 7 :8;
        // left to right
        int successorIconX = x + ENTRY_WIDTH - PADDING - width;
        int successorIconY = y + 4;

        if (isLeader) {
            gui.blitSprite(RenderPipelines.GUI_TEXTURED, LEADER, successorIconX - 10, successorIconY, width, height);
        }
        gui.blitSprite(RenderPipelines.GUI_TEXTURED, pingSprite, successorIconX, successorIconY, width, height);

        // HEALTH | 78x16
        int barX = x + PADDING;
        int barY = y + PADDING + font.lineHeight + 2;

        float groundDeltaTick = tickCounter.getGameTimeDeltaPartialTick(false);
        // glowTimer and portalTime both advance by this scaled value, so GLOW_DURATION is counted
        // in the same unit.
        float deltaTicks = groundDeltaTick * 0.05f ;

        // animate health + resource bars
        PartyHealthAnim anim = anim(member.playerId());
        updateHealthAnim(anim, member.health(), member.maxHealth(), deltaTicks);
        PartyResourceAnim resourceAnim = resourceAnim(member.playerId());
        updateResourceAnim(resourceAnim, member.resource(), member.maxResource(), deltaTicks);
        // ---- pass 1: fills (all colorized, gradient, behind every border) ----
        renderHealthFill(gui, barX, barY, anim);
        renderResourceFill(gui, barX, barY + RESOURCE_BAR_Y_OFFSET, resourceAnim, member.resourceColor());
        // ---- pass 2: health frame (single base border + burst on damage) ----
        gui.blitSprite(RenderPipelines.GUI_TEXTURED, PARTYBAR_TEXTURE, barX, barY, PARTYBAR_SPRITE_WIDTH, PARTYBAR_SPRITE_HEIGHT);
        renderHealthGlow(gui, barX, barY, anim);
        // ---- pass 3: resource frame (single base border + burst on change) ----
        renderResourceGlow(gui, barX, barY + RESOURCE_BAR_Y_OFFSET, resourceAnim, member.resourceColor());

        //HP TEXT
// Health text (right of bar)
        String healthText = String.format("%.0f/%.0f", member.health(), member.maxHealth());
        float scale = 0.8f;

        int healthTextX = barX + PARTYBAR_SPRITE_WIDTH + 4;
        int healthTextY = barY + 1;
        // This is nested inside the HUD scale, so the text ends up at hudScale * 0.8. Pop it here
        // so the 0.8 does not carry into the next row.
        gui.pose().pushMatrix();
        gui.pose().translate(healthTextX, healthTextY);
        gui.pose().scale(scale, scale);
        gui.text(font, healthText, 0, 0, DIMENSION_DIFF_COLOR, false);
        gui.pose().popMatrix();
    }

    // inner bar (health) x,y
    private static final int HP_INNER_WIDTH = 74;

    // Health fill only — gradient + animated sky-night fluid, behind every border.
    private static void renderHealthFill(GuiGraphicsExtractor gui, int x, int y, PartyHealthAnim anim) {
        // The width comes from the eased progress, not the live health, and is truncated. A
        // progress of 0.5 gives 37 px.
        int healthWidth = (int)(HP_INNER_WIDTH * anim.animatedProgress);

        int hpColor = 0xFFFF0000;          // fully-saturated base
        int hpColorDark = ARGB.scaleRGB(hpColor, 0.133f);  // darkened gradient end

        if (healthWidth > 0) {
            int x2 = x + 2;
            int y2 = y + 2;
            int h = HEALTH_BAR_HEIGHT;
            gui.fillGradient(x2, y2, x2 + healthWidth + 1, y2 + h,
                    hpColor, hpColorDark);
            GuiUtils.renderAnimatedFluidBar(gui, x2, y2, healthWidth + 1, h,
                    SKY_NIGHT_TEXTURE, anim.portalTime, 0.4f);
        }
    }

    // Health damage burst only — red pulse on the frame, drawn above everything.
    private static void renderHealthGlow(GuiGraphicsExtractor gui, int x, int y, PartyHealthAnim anim) {
        // Only the frame is skipped once the timer runs out or the bar has shrunk to nothing. The
        // timer keeps its value.
        if (anim.glowTimer <= 0) return;
        int healthWidth = (int)(HP_INNER_WIDTH * anim.animatedProgress);
        if (healthWidth <= 0) return;
        int x2 = x + 2;
        int y2 = y + 2;
        int glowStrength = GuiUtils.calculateGlowStrength(anim.glowTimer, GLOW_DURATION);
        GuiUtils.glowBorderPulse(gui, x2, y2, healthWidth, HEALTH_BAR_HEIGHT, 0xFFFF0000, glowStrength, 3);
    }

    /**
     * Maps API distance index to PNG sprite path.
     *
     * @param level Distance index
     * @return Sprite identifier for ping bar icon
     */
    private Identifier getPingSprite(int level) {
        return switch (level) {
            case -1 -> SPRITE_PING_UNKNOWN;
            case 1 -> SPRITE_PING_1;
            case 3 -> SPRITE_PING_3;
            case 5 -> SPRITE_PING_5;
            // Any unlisted index falls back to the one-bar sprite.
            default -> SPRITE_PING_1;
        };
    }

    /**
     * Entries are keyed by member UUID and survive across frames and parties. They are removed
     * only by clearAnimations.
     */
    private static final Map<UUID, PartyHealthAnim> PARTY_HEALTH_ANIM = new HashMap<>();

    private static PartyHealthAnim anim(UUID id) {
        // A new entry starts at progress 0, so a newly seen member's bar grows in from empty.
        return PARTY_HEALTH_ANIM.computeIfAbsent(id, k -> new PartyHealthAnim());
    }

    private static void updateHealthAnim(PartyHealthAnim anim, float currentHealth, float maxHealth, float deltaTicks) {
        // --- animated bar lerp ---
        float targetProgress = maxHealth > 0 ? currentHealth / maxHealth : 0f;
        // Each call closes 5% of the remaining gap, so the speed follows the frame rate. Going
        // from 0 toward 1 gives 0.05, then 0.0975, and so on.
        anim.animatedProgress = Mth.lerp(0.05f, anim.animatedProgress, targetProgress);

        int intHealth = (int)currentHealth;
        // -1 marks "no sample yet", so the first frame never glows. Whole health points are
        // compared, so 19.6 dropping to 19.2 triggers nothing.
        if (anim.lastHealth != -1 && intHealth != anim.lastHealth) {
            anim.glowTimer = GLOW_DURATION;
        }
        anim.lastHealth = intHealth;

        // The timer may dip slightly below zero. The render checks use <= 0.
        if (anim.glowTimer > 0) anim.glowTimer -= deltaTicks;
        anim.portalTime += deltaTicks * 0.06f;
    }

    private static final class PartyResourceAnim {
        float animatedProgress = 0f;   // 0.0 - 1.0
        float glowTimer = 0f;
        float portalTime = 0f;
        float lastResource = -1f;
    }

    private static final Map<UUID, PartyResourceAnim> PARTY_RESOURCE_ANIM = new HashMap<>();

    private static PartyResourceAnim resourceAnim(UUID id) {
        return PARTY_RESOURCE_ANIM.computeIfAbsent(id, k -> new PartyResourceAnim());
    }

    private static void updateResourceAnim(PartyResourceAnim anim, float currentResource, float maxResource, float deltaTicks) {
        float targetProgress = maxResource > 0 ? currentResource / maxResource : 0f;
        anim.animatedProgress = Mth.lerp(0.05f, anim.animatedProgress, targetProgress);

        // A negative lastResource marks "no sample yet". Changes of 0.5 or less are ignored: 10.0
        // to 10.4 gives no burst, while 10.0 to 10.6 does.
        if (anim.lastResource >= 0 && Math.abs(currentResource - anim.lastResource) > 0.5f) {
            anim.glowTimer = GLOW_DURATION;
        }
        anim.lastResource = currentResource;

        if (anim.glowTimer > 0) anim.glowTimer -= deltaTicks;
        anim.portalTime += deltaTicks * 0.06f;
    }

    // Resource fill only — gradient + animated sky-night fluid, behind every border.
    private static void renderResourceFill(GuiGraphicsExtractor gui, int x, int y, PartyResourceAnim anim, int resourceColor) {
        // The fill is drawn PADDING px wider than this, so any non-zero width shows at least 5 px.
        // A progress of 0.5 is drawn 29 px wide.
        int resourceWidth = (int)(RESOURCE_BAR_INNER_WIDTH * anim.animatedProgress);

        int resourceColorDark = ARGB.scaleRGB(resourceColor, 0.133f);  // darkened gradient end

        if (resourceWidth > 0) {
            int x2 = x + PADDING/2;
            int y2 = y + 1;
            int h = RESOURCE_BAR_HEIGHT;
            gui.fillGradient(x2, y2, x2 + resourceWidth + PADDING, y2 + h,
                    resourceColor, resourceColorDark);
            GuiUtils.renderAnimatedFluidBar(gui, x2, y2, resourceWidth + PADDING, h,
                    SKY_NIGHT_TEXTURE, anim.portalTime, 0.3f);
        }
    }

    // Resource change burst only — colored pulse on the frame, drawn above everything.
    private static void renderResourceGlow(GuiGraphicsExtractor gui, int x, int y, PartyResourceAnim anim, int resourceColor) {
        if (anim.glowTimer <= 0) return;
        int resourceWidth = (int)(RESOURCE_BAR_INNER_WIDTH * anim.animatedProgress);
        if (resourceWidth <= 0) return;
        int x2 = x + PADDING/2;
        int y2 = y + 1;
        int glowStrength = GuiUtils.calculateGlowStrength(anim.glowTimer, GLOW_DURATION);
        // The glow uses the same widened span as the fill, so it frames exactly what was drawn.
        GuiUtils.glowBorderPulse(gui, x2, y2, resourceWidth + PADDING, RESOURCE_BAR_HEIGHT, resourceColor, glowStrength, 2);
    }

    // Reset all animation state
    public static void clearAnimations() {
        PARTY_HEALTH_ANIM.clear();
        PARTY_RESOURCE_ANIM.clear();
    }

    /**
     * Animation state for party health bars
     */
    private static final class PartyHealthAnim {
        float animatedProgress = 0f;   // 0.0 - 1.0
        float glowTimer = 0f;

        float portalTime = 0f;

        int lastHealth = -1;
    }

    /**
     * Registers the party HUD renderer with Fabric's HUD API.
     */
    public static void register() {
        // The element is attached after the boss bar, so it draws on top of it.
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR,
                Leklai.id("party_hud"), new PartyHudRenderer());
    }
}
