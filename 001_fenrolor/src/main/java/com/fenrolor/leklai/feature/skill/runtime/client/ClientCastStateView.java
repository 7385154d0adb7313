/*
 * Adapts ClientSkillRuntime and the client cooldown table to the CastStateView interface, so
 * validation can read the local player's cast state through one object.
 */
package com.fenrolor.leklai.feature.skill.runtime.client;

import com.fenrolor.leklai.feature.skill.cooldown.ClientSkillCooldowns;
import com.fenrolor.leklai.feature.skill.validation.CastStateView;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class ClientCastStateView implements CastStateView {
    private final ClientSkillRuntime runtime;

    public ClientCastStateView(ClientSkillRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public boolean isCasting() {
        return runtime.isInAction();
    }

    @Override
    public @Nullable Identifier currentSkillId() {
        return runtime.getCurrentSkill();
    }

    @Override
    public boolean isInRecoveryWindow() {
        return runtime.isInRecoveryWindow();
    }

    /**
     * A skill counts as on cooldown while any positive time remains; a value of exactly zero means
     * it is ready.
     */
    @Override
    public boolean isOnCooldown(Identifier skillId) {
        return ClientSkillCooldowns.getRemainingSeconds(skillId) > 0f;
    }
}
