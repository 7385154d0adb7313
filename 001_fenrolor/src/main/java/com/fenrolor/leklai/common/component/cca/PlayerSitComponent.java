/*
 * Tracks whether a player is sitting and which sit animation style they use, saving both and
 * syncing them from server to clients as a Cardinal Components auto-synced component. The mutators
 * change state and call sync; on the client, applySyncPacket compares the state before and after
 * the packet to start or stop the sit animation. On the server, each tick clears sitting for a
 * dead or dying player.
 */
package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.event.animation.SitAnimationStyles;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.NonNull;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.CommonTickingComponent;

public final class PlayerSitComponent implements AutoSyncedComponent, CommonTickingComponent {
    private static final String IS_SITTING_TAG = "IsSitting";
    private static final String SIT_ANIMATION_STYLES_TAG = "SitAnimationStyles";

    private final Player player;
    private boolean isSitting;
    /**
     * Starts at the default style, so a player with no saved data still has a valid style name.
     */
    private String sitAnimationStyles = SitAnimationStyles.defaultId();

    public PlayerSitComponent(Player player) {
        this.player = player;
    }

    // Falls back to the default style for null, blank or names with characters outside [a-z0-9_\-/.:]
    private static String sanitizeSetName(String raw) {
        if (raw == null) {
            return SitAnimationStyles.defaultId();
        }
        // Input is trimmed and lower-cased before checking, so " Foo:Bar " becomes "foo:bar".
        String normalized = raw.trim().toLowerCase();
        if (normalized.isEmpty()) {
            return SitAnimationStyles.defaultId();
        }
        // A single disallowed character rejects the whole name, so "my style" (with a space) falls
        // back to the default.
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            boolean allowed = (c >= 'a' && c <= 'z')
                    || (c >= '0' && c <= '9')
                    || c == '_'
                    || c == '-'
                    || c == '/'
                    || c == '.'
                    || c == ':';
            if (!allowed) {
                return SitAnimationStyles.defaultId();
            }
        }
        return normalized;
    }

    @Override
    public void readData(ValueInput valueInput) {
        this.isSitting = valueInput.getBooleanOr(IS_SITTING_TAG, false);
        // Saved style names are sanitized again on load, so bad stored data becomes the default
        // instead of being kept.
        this.sitAnimationStyles = sanitizeSetName(valueInput.getStringOr(SIT_ANIMATION_STYLES_TAG, SitAnimationStyles.defaultId()));
    }

    @Override
    public void writeData(ValueOutput valueOutput) {
        valueOutput.putBoolean(IS_SITTING_TAG, this.isSitting);
        valueOutput.putString(SIT_ANIMATION_STYLES_TAG, this.sitAnimationStyles);
    }

    @Override
    public void applySyncPacket(@NonNull RegistryFriendlyByteBuf buf) {
        // The old values must be captured before the inherited handler overwrites the fields.
        boolean wasSitting = this.isSitting;
        String previousSet = this.sitAnimationStyles;
        AutoSyncedComponent.super.applySyncPacket(buf);
        // Restart the animation when sitting begins or the style changes; stop it when sitting ends
        if (this.player.level().isClientSide()) {
            boolean setChanged = !previousSet.equals(this.sitAnimationStyles);
            // Sitting with the same style starts nothing; a style change while seated restarts the
            // animation with the new style.
            if (this.isSitting && (wasSitting != this.isSitting || setChanged)) {
                AnimationManager.startSitAnimation(this.player);
            } else if (wasSitting != this.isSitting) {
                AnimationManager.stopSitAnimation(this.player);
            }
        }
    }

    @Override
    public void tick() {
        // The server clears this state and then syncs, and the client sees sitting end and stops
        // the animation.
        if (!this.player.level().isClientSide() && this.isSitting && this.player.isDeadOrDying()) {
            this.isSitting = false;
            this.sync();
        }
    }

    public boolean isSitting() {
        return this.isSitting;
    }

    public String getSitAnimationStyles() {
        return this.sitAnimationStyles;
    }

    public void setSitAnimationStyles(@NonNull String newStyles) {
        String sanitized = sanitizeSetName(newStyles);
        // Names are compared after sanitizing, so setting "Foo" when the style is "foo" sends no
        // sync.
        if (this.sitAnimationStyles.equals(sanitized)) {
            return;
        }
        this.sitAnimationStyles = sanitized;
        this.sync();
    }

    public void toggleSit() {
        this.isSitting = !this.isSitting;
        this.sync();
    }

    public void stopSitting() {
        // Returning early skips a sync when nothing changes.
        if (!this.isSitting) return;
        this.isSitting = false;
        this.sync();
    }

    public void sync() {
        LeklaiEntityComponents.PLAYER_SIT.sync(this.player);
    }
}
