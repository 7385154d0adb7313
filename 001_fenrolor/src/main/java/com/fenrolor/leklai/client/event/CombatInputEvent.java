/*
 * Handles client combat key input on each call: stance toggling, the class screen, sitting, the
 * overlay toggle, numbered skill slots and multi-key quick-cast combos. handleKeyInputs is the
 * entry point and does nothing while there is no player, the game is paused or a screen is open.
 * Slot presses and combos both go through SkillUseValidator, then either reach ClientSkillRuntime
 * or show a fail message. The only shared static state is a short-lived highlight flag per slot.
 * The public combo queries resolve a fresh CombatQueryContext per call and use the same
 * learned-skill filter as quick-casting.
 */
package com.fenrolor.leklai.client.event;

import com.mojang.blaze3d.platform.Window;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.classweapon.presentation.CombatStanceAnimation;
import com.fenrolor.leklai.client.compat.imgui.ImGuiOverlayManager;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.input.DirectionalInput;
import com.fenrolor.leklai.client.input.JumpChainInput;
import com.fenrolor.leklai.client.input.SkillHoldInput;
import com.fenrolor.leklai.client.screen.LeklaiScreen;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.server.ToggleSitPayloadC2S;
import com.fenrolor.leklai.common.network.server.ToggleStancePayloadC2S;
import com.fenrolor.leklai.feature.skill.api.DirectionalCastInputSkill;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillActivation;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientSkillRuntime;
import com.fenrolor.leklai.feature.skill.validation.SkillUseValidator;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public final class CombatInputEvent {

    /**
     * Highlight flags for slots 0 to 8, matching the nine SKILL_SLOTS bindings; a slot press sets
     * a flag and updateVisualStates clears it.
     */
    private static final boolean[] keyVisualStates = new boolean[9];
    /**
     * Time of each slot's latest press, in Util.getMillis milliseconds, read only to expire the
     * matching flag.
     */
    private static final long[] keyVisualPressTimes = new long[9];
    /**
     * Milliseconds a highlight stays lit; the expiry test is strictly greater, so a press at 1000
     * is still lit at 1150 and cleared on the first update at 1151 or later.
     */
    private static final long KEY_HIGHLIGHT_DURATION = 150L;

    private CombatInputEvent() {
    }

    /**
     * Out-of-range indexes return false instead of throwing, so callers may pass any int.
     */
    public static boolean isKeyVisuallyPressed(int keyIndex) {
        return keyIndex >= 0 && keyIndex < keyVisualStates.length && keyVisualStates[keyIndex];
    }

    private static void setKeyVisualPressed(int keyIndex, long currentTime) {
        if (keyIndex >= 0 && keyIndex < keyVisualStates.length) {
            keyVisualStates[keyIndex] = true;
            keyVisualPressTimes[keyIndex] = currentTime;
        }
    }

    /**
     * Only runs from handleKeyInputs once combat actions are usable, so while they are unusable
     * existing highlights stay lit until a later call.
     */
    private static void updateVisualStates(long currentTime) {
        for (int i = 0; i < keyVisualStates.length; i++) {
            if (keyVisualStates[i] && currentTime - keyVisualPressTimes[i] > KEY_HIGHLIGHT_DURATION) {
                keyVisualStates[i] = false;
            }
        }
    }

    public static void handleKeyInputs(Minecraft client) {
        // Bindings are not consumed on these early returns, so their queued clicks stay pending
        // until input is handled again.
        if (client.player == null || client.isPaused() || client.screen != null) return;

        if (LeklaiKeyBindings.SWITCH_STANCE.consumeClick()) {
            PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.get(client.player);
            // Leaving combat stance is always allowed; entering it needs canEnterCombatStance, and
            // otherwise only a missing-weapon overlay message is shown.
            if (stance.isInCombatStance() || stance.canEnterCombatStance()) {
                boolean isDrawing = !stance.isInCombatStance();
                // The delay comes from the client-side draw or sheath animation and travels to the
                // server with the toggle request.
                int transitionDelayTicks =
                        CombatStanceAnimation.resolveTransitionDelayTicks(
                                client.player, isDrawing);
                ToggleStancePayloadC2S.send(transitionDelayTicks);
            } else {
                client.gui.setOverlayMessage(
                        Component.translatable("leklai.class_weapon.fail.missing_weapon"), false);
            }
        }
        if (LeklaiKeyBindings.CLASS_SELECTOR.consumeClick()) {
            client.setScreen(new LeklaiScreen(LeklaiScreen.TAB_PLAYERCLASS));
        }
        if (LeklaiKeyBindings.SIT.consumeClick()) {
            if (!client.player.isPassenger()) {
                PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.get(client.player);
                // Sitting is refused in combat stance or during a sit transition; the server is
                // told first, then the local sit animation is toggled.
                if (!stance.isInCombatStance() && !AnimationManager.isInSitTransition()) {
                    ToggleSitPayloadC2S.send();
                    AnimationManager.toggleSit(client.player);
                }
            }
        }
        // The IMGUI binding can be null, so it is checked before its click is consumed.
        if (LeklaiKeyBindings.IMGUI != null && LeklaiKeyBindings.IMGUI.consumeClick()) {
            ImGuiOverlayManager.toggle();
        }

        PlayerStanceComponent stanceComponent = LeklaiEntityComponents.PLAYER_STANCE.get(client.player);
        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(client.player);

        // The while loop empties every queued click per slot; a single consumeClick would leave
        // extra presses to fire once combat becomes usable.
        if (!stanceComponent.canUseCombatActions()) {
            for (int i = 0; i < 9; i++) {
                while (LeklaiKeyBindings.SKILL_SLOTS[i].consumeClick()) {
                    // discard presses made while combat actions are unavailable
                }
            }
            return;
        }

        // Order matters: highlights expire first, then jump chains, hold skills, slot presses and
        // finally quick-cast combos, which are skipped while a hold skill is active.
        long currentTime = Util.getMillis();
        updateVisualStates(currentTime);

        JumpChainInput.tick(client, currentTime);

        SkillHoldInput.processHoldSkillInput(client);

        processSkillSlots(classComponent, currentTime);

        processQuickCastKeys(client, classComponent);
    }

    /**
     * Each slot consumes at most one click per call, leaving further queued clicks for later
     * calls; the highlight is set even when the slot is unbound or validation fails.
     */
    private static void processSkillSlots(PlayerClassComponent classComponent, long currentTime) {
        for (int i = 0; i < 9; i++) {
            if (LeklaiKeyBindings.SKILL_SLOTS[i].consumeClick()) {
                attemptSkillUse(classComponent, i);
                setKeyVisualPressed(i, currentTime);
            }
        }
    }

    private static void attemptSkillUse(PlayerClassComponent classComponent, int slot) {
        Identifier skillId = classComponent.getBoundSkill(slot);
        // An empty slot does nothing.
        if (skillId == null) return;

        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        int skillLevel = classComponent.getSkillLevel(skillId);

        // The player's level for this skill is passed to both the validator and the runtime, along
        // with the check result.
        SkillUseValidator.SkillUseCheck check = SkillUseValidator.checkClientUsability(client.player, skillId, skillLevel);
        if (check.isUsable()) {
            ClientSkillRuntime.getInstance().handleSkillInput(skillId, skillLevel, check);
        } else {
            check.showFailMessage(client.player);
        }
    }

    private static void processQuickCastKeys(Minecraft client, PlayerClassComponent classComponent) {
        // While a hold-type skill is held, no other skill is fired from quick-cast keys.
        if (ClientSkillRuntime.getInstance().isHolding()) {
            return;
        }
        // Null means no player, a missing stance or class component, or combat actions unusable.
        CombatQueryContext ctx = CombatQueryContext.resolve();
        if (ctx == null) return;

        SkillCastInput movementInput = DirectionalInput.captureMovementInput(client);

        // The first skill whose gates all pass wins, even if validation then rejects it; the sort
        // makes a two-key combo win over a one-key skill that shares one of its keys.
        for (Identifier skillId : getSortedActiveSkills(classComponent)) {
            if (tryFireSkill(client, classComponent, ctx, skillId, movementInput)) {
                return;
            }
        }
    }

    /**
     * Comparator: skills with more activation keys come first; on a tie, post-skill activations
     * come first. Skills that are not SkillActivation count as zero keys and not post-skill.
     * Example: ka = 2, kb = 1 gives Integer.compare(1, 2) = -1, so a comes first.
     */
    private static java.util.List<Identifier> getSortedActiveSkills(PlayerClassComponent classComponent) {
        return getActiveClassSkills(classComponent).stream()
                .sorted((a, b) -> {
                    Skill sa = SkillRegistry.getSkill(a);
                    Skill sb = SkillRegistry.getSkill(b);
                    int ka = sa instanceof SkillActivation act ? act.getActivationKeys().length : 0;
                    int kb = sb instanceof SkillActivation act ? act.getActivationKeys().length : 0;
                    if (ka != kb) return Integer.compare(kb, ka); // more keys first
                    boolean pa = sa instanceof SkillActivation act && SkillActivation.Queries.isPostSkillActivation(act);
                    boolean pb = sb instanceof SkillActivation act && SkillActivation.Queries.isPostSkillActivation(act);
                    return Boolean.compare(pb, pa); // post-skills first
                })
                .toList();
    }

    /**
     * Returns true once every key is down and the directional and post-skill gates pass, whether
     * or not the validator accepts the skill, so the caller stops after one attempt.
     */
    private static boolean tryFireSkill(Minecraft client, PlayerClassComponent classComponent,
                                         CombatQueryContext ctx, Identifier skillId,
                                         SkillCastInput movementInput) {
        Skill skill = SkillRegistry.getSkill(skillId);
        if (!(skill instanceof SkillActivation activation)) return false;

        int[] keys = activation.getActivationKeys();
        // A skill with no activation keys is never quick-cast.
        if (keys.length == 0) return false;

        for (int key : keys) {
            if (!SkillHoldInput.isActivationKeyDown(ctx.windowHandle(), key)) {
                return false;
            }
        }

        // Direction is only checked for skills that demand movement input; the movement is
        // captured once per processQuickCastKeys call.
        if (activation instanceof DirectionalCastInputSkill directional
                && directional.requiresMovementInputForActivation()
                && !directional.isValidDirectionalInput(movementInput)) {
            return false;
        }

        // Post-skills fire only inside the recovery window of a running action; if the source
        // names a required skill, that skill must be the one currently running.
        if (SkillActivation.Queries.isPostSkillActivation(activation)) {
            ClientSkillRuntime castingManager = ClientSkillRuntime.getInstance();
            if (!castingManager.isInAction() || !castingManager.isInRecoveryWindow()) {
                return false;
            }
            SkillActivation.PostSkillSource source = activation.getPostSkillActivationSource();
            if (source != null && source.hasRequiredSkill()) {
                Identifier currentSkill = castingManager.getCurrentSkill();
                if (!source.requiredSkillId().equals(currentSkill)) {
                    return false;
                }
            }
        }

        // This is the same validate-then-run path as attemptSkillUse, applied after the combo
        // gates.
        int skillLevel = classComponent.getSkillLevel(skillId);
        SkillUseValidator.SkillUseCheck check = SkillUseValidator.checkClientUsability(client.player, skillId, skillLevel);
        if (check.isUsable()) {
            ClientSkillRuntime.getInstance().handleSkillInput(skillId, skillLevel, check);
        } else {
            check.showFailMessage(client.player);
        }
        return true;
    }

    /**
     * Check if a key is presently held as part of any available multi-key combo.
     */
    public static boolean isKeyConsumedByActiveCombo(int glfwKey) {
        // Null context means combat is unusable, so no key counts as consumed.
        CombatQueryContext ctx = CombatQueryContext.resolve();
        if (ctx == null) return false;
        return checkActiveCombo(ctx, keys -> {
            for (int k : keys) if (k == glfwKey) return true;
            return false;
        });
    }

    /**
     * True when any available combo that includes a mouse button from 1 to 8 is fully held.
     */
    public static boolean isAnyMouseSkillComboPressed() {
        CombatQueryContext ctx = CombatQueryContext.resolve();
        if (ctx == null) return false;
        return checkActiveCombo(ctx, keys -> {
            for (int k : keys) if (k >= GLFW.GLFW_MOUSE_BUTTON_1 && k <= GLFW.GLFW_MOUSE_BUTTON_8) return true;
            return false;
        });
    }

    /**
     * Returns on the first matching skill. Unlike tryFireSkill it checks neither directional input
     * nor a post-skill's required skill id, only the recovery window.
     */
    private static boolean checkActiveCombo(CombatQueryContext ctx, Predicate<int[]> keyCondition) {
        for (Identifier skillId : getActiveClassSkills(ctx.classComponent())) {
            Skill skill = SkillRegistry.getSkill(skillId);
            if (!(skill instanceof SkillActivation activation)) continue;

            int[] keys = activation.getActivationKeys();
            // The key filter runs before the key-state check, so combos without the key in
            // question are skipped cheaply.
            if (keys.length == 0 || !keyCondition.test(keys)) continue;

            if (SkillActivation.Queries.isPostSkillActivation(activation)) {
                ClientSkillRuntime castingManager = ClientSkillRuntime.getInstance();
                if (!castingManager.isInAction() || !castingManager.isInRecoveryWindow()) continue;
            }

            boolean allDown = true;
            for (int k : keys) {
                if (!SkillHoldInput.isActivationKeyDown(ctx.windowHandle(), k)) {
                    allDown = false;
                    break;
                }
            }
            if (allDown) return true;
        }

        return false;
    }

    /**
     * Keeps learned skills that are registered and available for the player's current class; an id
     * missing from the registry is dropped.
     */
    private static List<Identifier> getActiveClassSkills(PlayerClassComponent classComponent) {
        return classComponent.getLearnedSkills(false).stream()
                .filter(id -> {
                    Skill s = SkillRegistry.getSkill(id);
                    return s != null && s.isAvailableForClass(classComponent.getCurrentClass());
                })
                .toList();
    }

    /**
     * Resolved combat context shared across per-frame queries.
     */
    private record CombatQueryContext(PlayerClassComponent classComponent, Window windowHandle) {
        /**
         * Uses getNullable so that a missing component yields a null context and callers skip
         * their work.
         */
        static @org.jspecify.annotations.Nullable CombatQueryContext resolve() {
            Minecraft client = Minecraft.getInstance();
            if (client.player == null) return null;

            PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(client.player);
            if (stance == null || !stance.canUseCombatActions()) return null;

            PlayerClassComponent classComp = LeklaiEntityComponents.PLAYER_CLASS.getNullable(client.player);
            if (classComp == null) return null;

            return new CombatQueryContext(classComp, client.getWindow());
        }
    }
}
