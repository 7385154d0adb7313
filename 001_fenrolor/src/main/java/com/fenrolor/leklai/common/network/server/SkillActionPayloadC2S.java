/*
 * Receiver checks the skill and the player's class, then dispatches on the action. LEARN and
 * UPGRADE share learnOrUpgrade, UNLEARN uses unlearn, and the batch actions call the same helper
 * until it refuses. The two helpers move class points in opposite directions with matching prices,
 * so a learn followed by an unlearn leaves the points unchanged. Both components are synced once
 * at the end, and only if something changed.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.cca.PlayerSkillComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.feature.level.ClassLevelComponent;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.NonNull;

/**
 * Skill tree actions: learn a skill, upgrade it by a level, unlearn a level (refunding its class points),
 * or the batch forms (learn and upgrade while points last; unlearn every level that can be).
 * The server checks the same rules as the skill tree screen.
 */
public record SkillActionPayloadC2S(Action action, Identifier skillId) implements CustomPacketPayload {
    public static final Type<SkillActionPayloadC2S> ID = new Type<>(Leklai.id("skill_action"));
    /**
     * Encoding goes through encode and decode: the action as its enum ordinal, then the skill id.
     * Reordering Action's constants changes what a given ordinal means on the wire.
     */
    public static final StreamCodec<FriendlyByteBuf, SkillActionPayloadC2S> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> payload.encode(buf),
                    buf -> decode(buf)
            );

    public enum Action {
        LEARN,
        UPGRADE,
        UNLEARN,
        BATCH_LEARN,
        BATCH_UNLEARN
    }

    public static SkillActionPayloadC2S decode(FriendlyByteBuf buf) {
        Action action = buf.readEnum(Action.class);
        Identifier skillId = buf.readIdentifier();
        return new SkillActionPayloadC2S(action, skillId);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeEnum(action);
        buf.writeIdentifier(skillId);
    }

    public static void sendLearn(Identifier skillId) {
        ClientPlayNetworking.send(new SkillActionPayloadC2S(Action.LEARN, skillId));
    }

    public static void sendUpgrade(Identifier skillId) {
        ClientPlayNetworking.send(new SkillActionPayloadC2S(Action.UPGRADE, skillId));
    }

    public static void sendUnlearn(Identifier skillId) {
        ClientPlayNetworking.send(new SkillActionPayloadC2S(Action.UNLEARN, skillId));
    }

    public static void sendBatchLearn(Identifier skillId) {
        ClientPlayNetworking.send(new SkillActionPayloadC2S(Action.BATCH_LEARN, skillId));
    }

    public static void sendBatchUnlearn(Identifier skillId) {
        ClientPlayNetworking.send(new SkillActionPayloadC2S(Action.BATCH_UNLEARN, skillId));
    }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<SkillActionPayloadC2S> {

        @Override
        public void receive(SkillActionPayloadC2S payload, ServerPlayNetworking.Context context) {
            ServerPlayer player = context.player();
            Skill skill = SkillRegistry.getSkill(payload.skillId());
            // Class skills cannot be bought or refunded through this payload.
            if (skill == null || skill.isClassSkill()) return;

            PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(player);
            PlayerSkillComponent skills = LeklaiEntityComponents.PLAYER_SKILL.get(player);
            PlayerClass currentClass = classComponent.getCurrentClass();
            // Without a class there is nothing to check availability against, so the request is
            // ignored.
            if (currentClass == null || !skill.isAvailableForClass(currentClass)) return;

            boolean changed = switch (payload.action()) {
                // LEARN is refused for a skill already learned, and UPGRADE for one not yet
                // learned, so each single action does only what it names. && short-circuits, so no
                // points move when the first check fails.
                case LEARN -> !skills.hasLearnedSkill(skill.getId()) && learnOrUpgrade(player, skill, classComponent, skills);
                case UPGRADE -> skills.hasLearnedSkill(skill.getId()) && learnOrUpgrade(player, skill, classComponent, skills);
                case UNLEARN -> unlearn(skill, classComponent, skills);
                case BATCH_LEARN -> {
                    boolean any = false;
                    while (learnOrUpgrade(player, skill, classComponent, skills)) any = true;
                    yield any;
                }
                case BATCH_UNLEARN -> {
                    boolean any = false;
                    while (unlearn(skill, classComponent, skills)) any = true;
                    yield any;
                }
            };

            // Syncing only on change keeps refused requests from sending anything back. Both
            // components are synced because points and skill levels change together.
            if (changed) {
                skills.sync();
                classComponent.sync();
            }
        }

        /** Learns the skill (level 1) or upgrades it by a level, paying its class point cost. */
        private static boolean learnOrUpgrade(ServerPlayer player, Skill skill, PlayerClassComponent classComponent,
                                              PlayerSkillComponent skills) {
            // A level of 0 or below means not learned. Learning checks the prerequisites and costs
            // the base price, while upgrading costs the upgrade price and stops at the max level.
            int level = skills.getSkillLevel(skill.getId());
            int cost;
            if (level <= 0) {
                if (!skill.arePrerequisitesMet(player)) return false;
                cost = skill.getBaseClassPointCost();
            } else {
                if (level >= skill.getMaxSkillLevel()) return false;
                cost = skill.getUpgradeClassPointCost();
            }

            ClassLevelComponent classLevel = classComponent.getClassLevelSystem();
            if (classLevel.getClassPoints() < cost) return false;

            classLevel.subtractClassPoints(cost);
            skills.setSkillLevel(skill.getId(), level + 1);
            return true;
        }

        /**
         * Takes one level off the skill and refunds what it cost. Not allowed when unlearning is off, for the
         * Basic Skill, for a default skill at level 1, or when a learned skill needs the current level.
         */
        private static boolean unlearn(Skill skill, PlayerClassComponent classComponent, PlayerSkillComponent skills) {
            if (!LeklaiServerConfig.getInstance().unlearnskill) return false;
            if (skill.getId().equals(LeklaiClassesSkill.BASIC_SKILL.id())) return false;

            int level = skills.getSkillLevel(skill.getId());
            if (level <= 0) return false;
            if (skill.isDefaultSkill() && level <= 1) return false;

            int newLevel = level - 1;
            // The check uses the level the skill would drop to. A learned skill needing level 2
            // blocks going from 2 to 1, but not from 3 to 2.
            if (isRequiredAtLevel(skill.getId(), newLevel, skills)) return false;

            // The refund matches the price of the level being removed: level 3 returns the upgrade
            // cost, and level 1 returns the base cost.
            int refund = level > 1 ? skill.getUpgradeClassPointCost() : skill.getBaseClassPointCost();
            skills.setSkillLevel(skill.getId(), newLevel);
            classComponent.getClassLevelSystem().addClassPoints(refund);
            return true;
        }

        /** Whether some learned skill has the skill as a prerequisite above {@code newLevel}. */
        private static boolean isRequiredAtLevel(Identifier skillId, int newLevel, PlayerSkillComponent skills) {
            // Scans every registered skill but only counts those this player has learned. Any
            // prerequisite on skillId with a minLevel above newLevel blocks the unlearn.
            for (Skill other : SkillRegistry.getSkills().values()) {
                if (!skills.hasLearnedSkill(other.getId())) continue;
                for (Skill.SkillRequirement req : other.getPrerequisites()) {
                    if (req.skillId().equals(skillId) && newLevel < req.minLevel()) return true;
                }
            }
            return false;
        }
    }
}
