/*
 * Lets a client set or clear one of the player's skill slots. send and unbind build the two
 * request forms on the client. Receiver on the server checks the slot range and the skill, then
 * changes the skill component and syncs it. A request that would change nothing, or that breaks a
 * rule, returns without syncing.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerSkillComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillActivation;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.type.PassiveSkill;

import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

/**
 * Binds a learned skill to one of the 9 skill slots (taking it out of any other slot), or empties a slot.
 */
public record SkillBindPayloadC2S(int slot, Optional<Identifier> skillId) implements CustomPacketPayload {
    public static final Type<SkillBindPayloadC2S> ID = new Type<>(Leklai.id("skill_bind"));
    /**
     * The slot is a variable-length int. The skill id is optional on the wire, sent as a presence
     * flag followed by the id when there is one, and an empty id means unbind.
     */
    public static final StreamCodec<FriendlyByteBuf, SkillBindPayloadC2S> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SkillBindPayloadC2S::slot,
            ByteBufCodecs.optional(Identifier.STREAM_CODEC), SkillBindPayloadC2S::skillId,
            SkillBindPayloadC2S::new
    );

    public static void send(int slot, Identifier skillId) {
        ClientPlayNetworking.send(new SkillBindPayloadC2S(slot, Optional.of(skillId)));
    }

    public static void unbind(int slot) {
        ClientPlayNetworking.send(new SkillBindPayloadC2S(slot, Optional.empty()));
    }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<SkillBindPayloadC2S> {

        @Override
        public void receive(SkillBindPayloadC2S payload, ServerPlayNetworking.Context context) {
            int slot = payload.slot();
            // Valid slots run from 0 to SKILL_SLOTS - 1, and anything outside that range is
            // ignored before the component is touched.
            if (slot < 0 || slot >= PlayerSkillComponent.SKILL_SLOTS) return;

            PlayerSkillComponent skills = LeklaiEntityComponents.PLAYER_SKILL.get(context.player());
            if (payload.skillId().isEmpty()) {
                // Clearing an already empty slot returns before sync, so no update is sent.
                if (skills.getBoundSkill(slot) == null) return;
                skills.unbindSkill(slot);
                skills.sync();
                return;
            }

            Identifier skillId = payload.skillId().get();
            Skill skill = SkillRegistry.getSkill(skillId);
            // Only a registered, learned, non-passive skill may be bound. An activated skill must
            // also allow the quick slot, while skills that are not SkillActivation pass that
            // second check.
            if (skill == null || skill instanceof PassiveSkill || !skills.hasLearnedSkill(skillId)) return;
            if (skill instanceof SkillActivation activation && !activation.allowQuickSlot()) return;

            skills.bindSkill(slot, skillId);
            skills.sync();
        }
    }
}
