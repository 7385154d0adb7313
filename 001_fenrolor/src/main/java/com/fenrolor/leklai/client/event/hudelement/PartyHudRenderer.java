package com.fenrolor.leklai.client.event.hudelement;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.feature.party.ClientPartyManager;
import com.fenrolor.leklai.feature.party.Party;
import com.fenrolor.leklai.feature.party.PartyMemberData;
import com.fenrolor.plateau.common.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

import org.jspecify.annotations.NonNull;

/**
 * Draws the party list at (5, 100), scaled by the config HUD scale. The local player is never
 * given a row. Per-member bar animations live in static maps keyed by UUID.
 */
@Environment(EnvType.CLIENT)
public final class PartyHudRenderer implements HudElement {
    private static final int HUD_X = 5;
    private static final int HUD_Y = 100;

    // Partybar sprite dimensions
    private static final int PARTYBAR_SPRITE_WIDTH = 78;
    private static final int PARTYBAR_SPRITE_HEIGHT = 16;

    // Health bar: 74×6px at (x+2, y+2) within sprite
    private static final int HEALTH_BAR_HEIGHT = 6;

    // Resource bar: 54×4px at (x+2, y+10) within sprite - positioned below health bar
    private static final int RESOURCE_BAR_Y_OFFSET = 9;  // Below health bar
    private static final int RESOURCE_BAR_HEIGHT = 4;
    private static final int RESOURCE_BAR_INNER_WIDTH = 50;

    private static final int PADDING = 4;

    private static final float GLOW_DURATION = 3.0f;

    private static final int BACKGROUND_COLOR = 0xC0101020;
    private static final int BORDER_COLOR = 0xFF2D3748;
    private static final int NAME_COLOR = 0xFFE2E8F0;
    private static final int DIMENSION_DIFF_COLOR = 0xFF888888;

    private static final Identifier PARTYBAR_TEXTURE = Leklai.id("hud/partybar");
    
    // Ping sprites
    private static final Identifier SPRITE_PING_UNKNOWN = Identifier.withDefaultNamespace("server_list/unreachable");
    private static final Identifier SPRITE_PING_1 = Identifier.withDefaultNamespace("server_list/ping_1");
    private static final Identifier SPRITE_PING_3 = Identifier.withDefaultNamespace("server_list/ping_3");
    private static final Identifier SPRITE_PING_5 = Identifier.withDefaultNamespace("server_list/ping_5");
    private static final Identifier LEADER = Identifier.withDefaultNamespace("player_list/remove_operator");
    
    private static final Identifier SKY_NIGHT_TEXTURE = Leklai.id("textures/vfx/water_caustic.png");

    private static final int ENTRY_WIDTH = 120;
    private static final int ENTRY_HEIGHT = 32;
    
    // Per-member animation tracking (health and resource)
    private static final Map<UUID, PartyHealthAnim> PARTY_HEALTH_ANIM = new HashMap<>();
    private static final Map<UUID, PartyResourceAnim> PARTY_RESOURCE_ANIM = new HashMap<>();
    
    // Animation state for smooth health bar transitions (per party member)
    private static final class PartyHealthAnim {
        float animatedProgress = 0.0f;      // Smoothly interpolated fill ratio
        float glowTimer = 0.0f;              // Affected-border glow timer
        float portalTime = 0.0f;             // Portal animation time tracking
        /**
         * -1 means no sample yet, so the first frame never triggers the glow. Health is compared
         * as a truncated int: 19.6 to 19.2 does not glow, but 20.1 to 19.9 does.
         */
        int lastHealth = -1;                 // Detect health changes
    }

    // Animation state for smooth resource bar transitions (per party member)
    private static final class PartyResourceAnim {
        float animatedProgress = 0.0f;       // Smoothly interpolated fill ratio
        float glowTimer = 0.0f;              // Affected-border glow timer
        float portalTime = 0.0f;             // Portal animation time tracking
        /**
         * A negative value means no sample yet. Only a change of more than 0.5 triggers the glow.
         */
        float lastResource = -1.0f;          // Detect resource changes
    }

    /** Current HUD scale factor, read from config. */
    private static float hudScale() {
        return LeklaiClientConfig.getInstance().partyHudScale;
    }

    /**
     * Renders the animated health fill for the party member's health bar.
     * The fill expands smoothly from partybar's health bar position (x+2, y+2).
     * Sized to match the inner health bar area: 74×6 px.
     */
    private static void renderHealthFill(GuiGraphicsExtractor gui, int x, int y, PartyHealthAnim anim) {
        // Health bar max width: 78 (sprite width) - 4 (padding) = 74px
        int innerWidth = 74;
        // For example, 74 * 0.5 gives 37px. The gradient below is then drawn 38px wide because of
        // the +1.
        int progressWidth = (int) (innerWidth * anim.animatedProgress);
        // Red health color
        int colorStart = 0xFFFF0000;  // Bright red
        // The end colour keeps the same hue at about 13% brightness, giving a bright-to-dark
        // gradient.
        int colorEnd = ARGB.scaleRGB(colorStart, 0.133f);

        if (progressWidth > 0) {
            // Render static gradient (bright red to dark red)
            gui.fillGradient(x + 2, y + 2, x + 2 + progressWidth + 1, y + 2 + HEALTH_BAR_HEIGHT, colorStart, colorEnd);

            // Overlay animated fluid texture using shared utility
            GuiUtils.renderAnimatedFluidBar(gui,x + 2,y + 2,progressWidth + 1,HEALTH_BAR_HEIGHT,SKY_NIGHT_TEXTURE,anim.portalTime,0.4f);
        }
    }

    /**
     * Renders the uniform outside pixel-pulse glow overlay for the health bar.
     * Uses shared GuiUtils utility for consistent glow effect.
     */
    private static void renderHealthGlow(GuiGraphicsExtractor gui, int x, int y, PartyHealthAnim anim) {
        if (anim.glowTimer <= 0.0f) {
            return;
        }

        int innerWidth = 74;
        int progressWidth = (int) (innerWidth * anim.animatedProgress);

        if (progressWidth <= 0) {
            return;
        }

        // Use shared GuiUtils glow utility with red color
        int fillX = x + 2;
        int fillY = y + 2;
        int glowAlpha = GuiUtils.calculateGlowStrength(anim.glowTimer, GLOW_DURATION);
        GuiUtils.glowBorderPulse(gui, fillX, fillY, progressWidth, HEALTH_BAR_HEIGHT, 0xFFFF0000, glowAlpha, 3);
    }

    private static PartyHealthAnim anim(UUID id) {
        return PARTY_HEALTH_ANIM.computeIfAbsent(id, k -> new PartyHealthAnim());
    }

    /**
     * Updates the health animation state (smooth interpolation and glow detection).
     */
    private static void updateHealthAnim(PartyHealthAnim anim, float currentHealth, float maxHealth, float delta) {
        // Calculate target progress ratio
        float target = maxHealth > 0 ? (currentHealth / maxHealth) : 0.0f;

        // Smoothly interpolate towards target (0.05 = moderate smoothness)
        anim.animatedProgress = Mth.lerp(0.05f, anim.animatedProgress, target);

        // Detect health change and trigger glow
        int intHealth = (int) currentHealth;
        if (anim.lastHealth != -1 && intHealth != anim.lastHealth) {
            anim.glowTimer = GLOW_DURATION;
        }
        anim.lastHealth = intHealth;

        // Update glow timer
        if (anim.glowTimer > 0) {
            // The timer can go slightly below zero. The render methods treat anything at or below
            // 0 as no glow.
            anim.glowTimer -= delta;
        }

        // Update portal animation time (slow animation)
        anim.portalTime += delta * 0.06f;
    }

    private static PartyResourceAnim resourceAnim(UUID id) {
        return PARTY_RESOURCE_ANIM.computeIfAbsent(id, k -> new PartyResourceAnim());
    }

    /**
     * Updates the resource animation state (smooth interpolation and glow detection).
     */
    private static void updateResourceAnim(PartyResourceAnim anim, float currentResource, float maxResource, float delta) {
        // Calculate target progress ratio
        float target = maxResource > 0 ? (currentResource / maxResource) : 0.0f;

        // Smoothly interpolate towards target (0.05 = moderate smoothness)
        anim.animatedProgress = Mth.lerp(0.05f, anim.animatedProgress, target);

        // Detect resource change and trigger glow
        if (anim.lastResource >= 0 && Math.abs(currentResource - anim.lastResource) > 0.5f) {
            anim.glowTimer = GLOW_DURATION;
        }
        anim.lastResource = currentResource;

        // Update glow timer
        if (anim.glowTimer > 0) {
            anim.glowTimer -= delta;
        }

        // Update portal animation time (slow animation)
        anim.portalTime += delta * 0.06f;
    }

    /**
     * Renders the animated resource fill for the party member's resource bar.
     * The fill expands smoothly from partybar's resource bar position (x+2, y+10).
     * Sized to match the inner resource bar area: 50×4 px (smaller than health bar).
     */
    private static void renderResourceFill(GuiGraphicsExtractor gui, int x, int y, PartyResourceAnim anim, int resourceColor) {
        // With the +4 below, a full bar is 50 + 4 = 54px, the resource bar width of the sprite.
        int progressWidth = (int) (RESOURCE_BAR_INNER_WIDTH * anim.animatedProgress);
        int colorEnd = ARGB.scaleRGB(resourceColor, 0.133f);

        if (progressWidth > 0) {
            // Render static gradient (darker to brighter as resource increases)
            gui.fillGradient(x + 2, y + 1, x + 2 + progressWidth + 4, y + 1 + RESOURCE_BAR_HEIGHT,
                resourceColor, colorEnd);

            // Overlay animated fluid texture using shared utility
            GuiUtils.renderAnimatedFluidBar(gui,x + 2,y + 1,progressWidth + 4,RESOURCE_BAR_HEIGHT,SKY_NIGHT_TEXTURE,
                anim.portalTime, 0.3f);
        }
    }

    /**
     * Renders the uniform outside pixel-pulse glow overlay for the resource bar.
     * Uses shared GuiUtils utility for consistent glow effect.
     */
    private static void renderResourceGlow(GuiGraphicsExtractor gui, int x, int y, PartyResourceAnim anim, int resourceColor) {
        if (anim.glowTimer <= 0.0f) {
            return;
        }

        int progressWidth = (int) (RESOURCE_BAR_INNER_WIDTH * anim.animatedProgress);

        if (progressWidth <= 0) {
            return;
        }

        // Use shared GuiUtils glow utility
        int fillX = x + 2;
        int fillY = y + 1;
        int glowAlpha = GuiUtils.calculateGlowStrength(anim.glowTimer, GLOW_DURATION);
        // The width uses the same +4 as the fill so the glow outlines the visible fill.
        GuiUtils.glowBorderPulse(gui, fillX, fillY, progressWidth + 4, RESOURCE_BAR_HEIGHT, resourceColor, glowAlpha, 2);
    }

    /**
     * Clears all party rendering animations.
     */
    public static void clearAnimations() {
        PARTY_HEALTH_ANIM.clear();
        PARTY_RESOURCE_ANIM.clear();
    }

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, @NonNull DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        // The party HUD is hidden while the debug screen is open.
        if (client.player == null || client.getDebugOverlay().showDebugScreen()) {
            return;
        }
        
        if (!ClientPartyManager.isInParty()) {
            return;
        }

        List<PartyMemberData> members = ClientPartyManager.getMembers();
        if (members.isEmpty()) {
            return;
        }
        Font font = client.font;
        
        // Get client player UUID to skip in party list
        UUID clientPlayerId = client.player.getUUID();
        
        // Calculate total height needed (excluding client player)
        int visibleCount = 0;
        for (PartyMemberData member : members) {
            if (!member.playerId().equals(clientPlayerId)) {
                visibleCount++;
            }
        }
        
        // A party containing only the local player draws nothing.
        if (visibleCount == 0) {
            return;
        }
        
        float scale = hudScale();
        // Translate comes before scale, so the anchor stays at (5, 100) in screen pixels while the
        // contents scale. Every path after this push must reach the pop below.
        graphics.pose().pushMatrix();
        graphics.pose().translate(HUD_X, HUD_Y);
        graphics.pose().scale(scale, scale);

        // Draw background panel
        // Use entry height instead of sprite height for proper container sizing
        String headerText = "Party (" + members.size() + "/" + Party.maxPartySize + ")";
        int headerHeight = font.lineHeight + PADDING;
        // For example, with a lineHeight of 9: 13 + 2 * 32 = 77px tall for two rows.
        int totalHeight = headerHeight + (visibleCount * ENTRY_HEIGHT);

        graphics.fillGradient(0, 0, ENTRY_WIDTH, totalHeight, BACKGROUND_COLOR, 0xA0101020);
        graphics.outline(0, 0, ENTRY_WIDTH, totalHeight, BORDER_COLOR);

        graphics.text(font, headerText, PADDING, 2, 0xFFFFD700, false);

        // Draw separator line under header
        graphics.fill(2, headerHeight - 1, ENTRY_WIDTH - 2, headerHeight, 0x40FFFFFF);

        int rowY = headerHeight;
        int rendered = 0;

        for (PartyMemberData member : members) {
            if (member.playerId().equals(clientPlayerId)) {
                continue;
            }

            renderPartyMember(graphics, font, member, 0, rowY, client, deltaTracker);
            rendered++;
            rowY += ENTRY_HEIGHT;

            // Separators go only between rows, never after the last one.
            if (rendered < visibleCount) {
                graphics.fill(2, rowY - 1, ENTRY_WIDTH - 2, rowY, 0x20FFFFFF);
            }
        }

        graphics.pose().popMatrix();
    }

    private void renderPartyMember(GuiGraphicsExtractor gui, Font font, PartyMemberData member, int x, int y, Minecraft client, DeltaTracker tickCounter) {
        // Check leader status and get ping sprite
        boolean isLeader = ClientPartyManager.isLeader(member.playerId());
        // The value is mapped by getPingSprite: -1, 1, 3 and 5 have their own sprites, and
        // anything else falls back to ping_1.
        Identifier pingSprite = getPingSprite(ClientPartyManager.getDistanceIndexSprite(member));
        
        // Check dimension - a member in another dimension only gets a dimmed name color
        boolean sameDimension = ClientPartyManager.isSameDimension(client.player.level().dimension().identifier(), member.dimension());
        
        // Render member name
        String name = member.name();
        name = TextUtil.warpLine(name, 60, font);
        
        int nameX = x + PADDING;
        int nameY = y + PADDING;
        int nameColor = sameDimension ? NAME_COLOR : DIMENSION_DIFF_COLOR;
        gui.text(font, name, nameX, nameY, nameColor, false);

        // Render leader icon and ping on the right side of the name row
        int iconWidth = isLeader ? 8 : 10;
        int iconHeight = isLeader ? 7 : 8;
        int iconX = x + ENTRY_WIDTH - PADDING - iconWidth;
        int iconY = y + PADDING;

        // Render leader icon to the left of ping
        if (isLeader) {
            // Shift left from ping position
            gui.blitSprite(RenderPipelines.GUI_TEXTURED, LEADER, iconX - 10, iconY, iconWidth, iconHeight);
        }

        // Render ping sprite
        gui.blitSprite(RenderPipelines.GUI_TEXTURED, pingSprite, iconX, iconY, iconWidth, iconHeight);

        // Position for health/resource bars
        int barX = x + PADDING;  // Start at left padding
        // With a lineHeight of 9, the bars start 15px below the row top.
        int barY = y + PADDING + font.lineHeight + 2;  // Below name
        // Get animation tickers and delta time for smooth interpolation
        float delta = tickCounter.getRealtimeDeltaTicks() * 0.05F;  // Convert ticks to seconds
        
        // The state is advanced inside rendering, so it moves once per frame per drawn member and
        // before that member's bars are drawn.
        PartyHealthAnim anim = anim(member.playerId());
        // Update animation state
        updateHealthAnim(anim, member.health(), member.maxHealth(), delta);
        
        PartyResourceAnim resourceAnim = resourceAnim(member.playerId());
        // Update resource animation state
        updateResourceAnim(resourceAnim, member.resource(), member.maxResource(), delta);

        // === Layer 3: Health Fill ===
        renderHealthFill(gui, barX, barY, anim);

        // === Layer 4: Resource Fill ===
        renderResourceFill(gui, barX, barY + RESOURCE_BAR_Y_OFFSET, resourceAnim, member.resourceColor());

        // === Layer 5: Partybar Frame ===
        gui.blitSprite(RenderPipelines.GUI_TEXTURED, PARTYBAR_TEXTURE, barX, barY, PARTYBAR_SPRITE_WIDTH, PARTYBAR_SPRITE_HEIGHT);

        // === Layer 6: Health Glow ===
        renderHealthGlow(gui, barX, barY, anim);

        // === Layer 7: Resource Glow ===
        renderResourceGlow(gui, barX, barY + RESOURCE_BAR_Y_OFFSET, resourceAnim, member.resourceColor());

        // === Layer 8: Numeric HP Text ===
        String healthText = String.format("%.0f/%.0f", member.health(), member.maxHealth());
        float scale = 0.8f;
        int healthTextX = barX + PARTYBAR_SPRITE_WIDTH + 4;  // 4px padding from bar
        int healthTextY = barY + 1;                           // Vertically centered on health bar
        gui.pose().pushMatrix();
        // Translate then scale, so the 0.8 scale shrinks the text around its own anchor rather
        // than the row origin.
        gui.pose().translate(healthTextX, healthTextY);
        gui.pose().scale(scale, scale);
        gui.text(font, healthText, 0, 0, 0xFF888888, false);
        gui.pose().popMatrix();
    }

    private Identifier getPingSprite(int ping) {
        return switch (ping) {
            case -1 -> SPRITE_PING_UNKNOWN;
            case 1 -> SPRITE_PING_1;
            case 3 -> SPRITE_PING_3;
            case 5 -> SPRITE_PING_5;
            default -> SPRITE_PING_1;
        };
    }
}
