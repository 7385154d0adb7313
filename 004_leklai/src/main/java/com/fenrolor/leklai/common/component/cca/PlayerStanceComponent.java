package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1657;
import net.minecraft.class_9129;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.CommonTickingComponent;

public final class PlayerStanceComponent implements AutoSyncedComponent, CommonTickingComponent {
    private final class_1657 player;
    private boolean isInCombatStance;
    private boolean isSitting;
    private int stanceCooldown;

    private static final int STANCE_TOGGLE_COOLDOWN = 20; // 1 second

    public PlayerStanceComponent(class_1657 player) {
        this.player = player;
    }

    @Override
    public void readData(class_11368 valueInput) {
        this.isInCombatStance = valueInput.method_71433("CombatStance", false);
        this.isSitting = valueInput.method_71433("IsSitting", false);
        this.stanceCooldown = valueInput.method_71424("StanceCooldown", 0);
    }

    @Override
    public void writeData(class_11372 valueOutput) {
        valueOutput.method_71472("CombatStance", this.isInCombatStance);
        valueOutput.method_71472("IsSitting", this.isSitting);
        valueOutput.method_71465("StanceCooldown", this.stanceCooldown);
    }

    @Override
    public void applySyncPacket(class_9129 buf) {
        boolean wasSitting = this.isSitting;
        AutoSyncedComponent.super.applySyncPacket(buf);

        if (player.method_73183().method_8608() && wasSitting != this.isSitting) {
            if (this.isSitting) {
                AnimationManager.startSitAnimation(player);
            } else {
                AnimationManager.stopSitAnimation(player);
            }
        }
    }

    @Override
    public void tick() {
        if (this.stanceCooldown > 0) {
            this.stanceCooldown--;
        }
        if (!player.method_73183().method_8608()&&this.isSitting&&player.method_29504()) {
            this.isSitting = false;
            sync();
        }
    }

    public boolean isInCombatStance() {
        return isInCombatStance;
    }

    public boolean isSitting() {
        return isSitting;
    }

    public void toggleStance() {
        if (this.stanceCooldown > 0) return;
        this.isInCombatStance = !this.isInCombatStance;
        this.stanceCooldown = STANCE_TOGGLE_COOLDOWN;
        sync();
    }

    public void toggleSit() {
        this.isSitting = !this.isSitting;
        sync();
    }

    public void sync() {
        LeklaiEntityComponents.PLAYER_STANCE.sync(player);
    }
}
