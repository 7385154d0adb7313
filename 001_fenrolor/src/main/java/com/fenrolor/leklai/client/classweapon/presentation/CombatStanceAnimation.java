/*
 * Plays client-side weapon draw, sheath and idle stance animations for players who hold a class
 * weapon. Draw and sheath animations come from the weapon's presentation profile, falling back to
 * the default profile; if neither is loaded, the client-predicted stance change is applied at once
 * instead. resolveTransitionDelayTicks reads, from that same animation, the first keyframe
 * carrying the draw_weapon or sheath_weapon instruction. tickStanceIdle starts an idle for each
 * drawn-weapon player whose skill, network, transition and idle controllers are all inactive. The
 * idle path is tried first under the class name and then under "default".
 */
package com.fenrolor.leklai.client.classweapon.presentation;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.data.ClassWeaponPresentationProfile;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.resource.ClassWeaponStyleLoader;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassWeaponComponent;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.RawAnimation;
import com.zigythebird.playeranimcore.animation.keyframe.event.data.CustomInstructionKeyframeData;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.animation.layered.modifier.AdjustmentModifier;
import com.zigythebird.playeranimcore.easing.EasingType;
import com.zigythebird.playeranimcore.math.Vec3f;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class CombatStanceAnimation {
    private static final String DRAW_INSTRUCTION = "draw_weapon";
    private static final String SHEATH_INSTRUCTION = "sheath_weapon";

    private CombatStanceAnimation() {}

    /**
     * Each controller may be absent and is stopped only if present. The transition controller has
     * its speed cleared through AnimationManager before stopping, as startTransitionAnimation also
     * does before each start.
     */
    public static void stopStanceAnimationImmediate(AbstractClientPlayer player) {
        PlayerAnimationController controller = AnimationManager.getStanceTransitionController(player);
        if (controller != null) {
            AnimationManager.clearSpeed(controller);
            controller.stop();
        }
        PlayerAnimationController idle = AnimationManager.getStanceIdleController(player);
        if (idle != null) {
            idle.stop();
        }
    }

    public static void tickStanceIdle(Minecraft mc) {
        // Without a loaded level there are no players to scan.
        if (mc.level == null) return;
        mc.level.players().forEach(p -> {
            if (!(p instanceof AbstractClientPlayer player)) return;
            PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(player);
            // Only players whose stance reports the weapon drawn get an idle; players without a
            // stance component are skipped.
            if (stance == null || !stance.isWeaponDrawn()) return;

            // Skip while another animation controller is already active
            var skill = AnimationManager.getSkillController(player);
            if (skill != null && skill.isActive()) return;
            var network = AnimationManager.getNetworkController(player);
            if (network != null && network.isActive()) return;
            var transition = AnimationManager.getStanceTransitionController(player);
            if (transition != null && transition.isActive()) return;
            var idle = AnimationManager.getStanceIdleController(player);
            // Because an active idle is skipped, an idle that has ended is started again on a
            // later call.
            if (idle != null && idle.isActive()) return;

            Identifier animId = resolveIdleAnimation(player);
            // A null id means no weapon, no stance category, no class component, or neither idle
            // animation is loaded.
            if (animId != null) startIdle(player, animId);
        });
    }

    /**
     * Returns 0, meaning no delay, when no animation resolves or none of its keyframes carry the
     * matching instruction.
     */
    public static int resolveTransitionDelayTicks(Player player, boolean isDrawing) {
        Identifier animId = resolveProfileAnimation(player, isDrawing);
        if (animId == null) return 0;
        String instruction = isDrawing ? DRAW_INSTRUCTION : SHEATH_INSTRUCTION;
        return findFirstInstructionTick(animId, instruction);
    }

    public static void startTransitionAnimation(Player player, boolean isDrawing) {
        Identifier animId = resolveProfileAnimation(player, isDrawing);
        // With nothing to play, the predicted draw or sheathe is applied right away so the stance
        // still changes.
        if (animId == null) {
            finishClientTransitionImmediately(player, isDrawing);
            return;
        }

        // Only client player entities have controllers here; for any other Player a resolved
        // animation plays nothing and the stance is left unchanged.
        if (player instanceof AbstractClientPlayer cp) {
            PlayerAnimationController idle = AnimationManager.getStanceIdleController(cp);
            // The idle is stopped first so it does not run alongside the transition.
            if (idle != null) idle.stop();

            PlayerAnimationController controller = AnimationManager.getStanceTransitionController(cp);
            if (controller == null) return;
            AnimationManager.clearSpeed(controller);
            // Earlier fade modifiers are removed so they do not pile up across transitions. The
            // zero-length fade then swaps in the new animation without blending.
            controller.removeModifierIf(m -> m instanceof AbstractFadeModifier);
            controller.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(0, EasingType.LINEAR),
                    animId
            );
        }
    }

    private static void startIdle(AbstractClientPlayer player, Identifier animId) {
        PlayerAnimationController ctrl = AnimationManager.getStanceIdleController(player);
        if (ctrl == null) return;

        Animation anim = PlayerAnimResources.getAnimation(animId);
        // If the animation is missing, the controller's existing modifiers are left as they were.
        if (anim == null) return;

        // Each start appends a fresh AdjustmentModifier, so both kinds are cleared first; without
        // this they would stack on every restart.
        ctrl.removeModifierIf(m -> m instanceof AbstractFadeModifier);
        ctrl.removeModifierIf(m -> m instanceof AdjustmentModifier);

        AnimationManager.startAnimationWithFade(
                ctrl,
                AbstractFadeModifier.standardFadeIn(5, EasingType.EASE_OUT_QUAD),
                RawAnimation.begin().thenPlay(anim),
                !ctrl.isActive()
        );

        // The lambda reads player.isCrouching() each time a part is queried, so crouching changes
        // the pose without restarting the idle. Crouching sets the first vector's x to 0.5 for the
        // torso and 0.4 for each arm, and the second vector's y to -3.2 for the torso and arms and
        // -0.2 for the head. Other parts, and all parts while standing, get no adjustment.
        ctrl.addModifierLast(new AdjustmentModifier(partName -> {
            return switch (partName) {
                case "torso" -> player.isCrouching() ? Optional.of(new AdjustmentModifier.PartModifier(new Vec3f(0.5f, 0, 0),
                        new Vec3f(0, -3.2f, 0))) : Optional.empty();
                case "head" -> player.isCrouching() ? Optional.of(new AdjustmentModifier.PartModifier(new Vec3f(0, 0, 0),
                        new Vec3f(0, -0.2f,0))) : Optional.empty();
                case "right_arm" -> player.isCrouching() ? Optional.of(new AdjustmentModifier.PartModifier(new Vec3f(0.4f, 0, 0),
                        new Vec3f(0, -3.2f,0))) : Optional.empty();
                case "left_arm" -> player.isCrouching() ? Optional.of(new AdjustmentModifier.PartModifier(new Vec3f(0.4f, 0, 0),
                        new Vec3f(0, -3.2f,0))) : Optional.empty();
                default -> Optional.empty();
            };
        }));
    }

    private static @Nullable Identifier resolveIdleAnimation(Player player) {
        PlayerClassWeaponComponent weaponComp = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.getNullable(player);
        if (weaponComp == null || !weaponComp.hasWeapon()) return null;

        ClassWeaponPresentationProfile profile =
                ClassWeaponStyleLoader.INSTANCE.resolve(weaponComp.getWeapon());
        String stanceCategory = profile.stanceCategory();
        if (stanceCategory == null || stanceCategory.isBlank()) return null;

        PlayerClassComponent classComp = LeklaiEntityComponents.PLAYER_CLASS.getNullable(player);
        if (classComp == null) return null;

        String className = classComp.getCurrentClass().getId().getPath();
        // For example, class path "knight" and category "longsword" try "knight/longsword/idle"
        // first, then "default/longsword/idle".
        Identifier classSpecific = Leklai.id(className + "/" + stanceCategory + "/idle");
        if (PlayerAnimResources.getAnimation(classSpecific) != null) return classSpecific;

        Identifier fallback = Leklai.id("default/" + stanceCategory + "/idle");
        if (PlayerAnimResources.getAnimation(fallback) != null) return fallback;

        return null;
    }

    private static @Nullable Identifier resolveProfileAnimation(Player player, boolean isDrawing) {
        PlayerClassWeaponComponent component = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.getNullable(player);
        if (component == null || !component.hasWeapon()) return null;

        ItemStack weaponStack = component.getWeapon();
        ClassWeaponPresentationProfile profile = ClassWeaponStyleLoader.INSTANCE.resolve(weaponStack);
        // The drawing flag picks draw or sheath on both the weapon profile and the default
        // profile, so the fallback is always the same kind of animation.
        Identifier profileAnim = isDrawing ? profile.drawAnimation() : profile.sheathAnimation();
        Identifier defaultAnim = isDrawing
                ? ClassWeaponStyleLoader.INSTANCE.getDefaultProfile().drawAnimation()
                : ClassWeaponStyleLoader.INSTANCE.getDefaultProfile().sheathAnimation();
        return resolveAnimationOrFallback(profileAnim, defaultAnim);
    }

    private static @Nullable Identifier resolveAnimationOrFallback(Identifier animationId, Identifier fallbackAnimation) {
        // Returns the first of the two ids whose animation is loaded, or null if neither is.
        if (PlayerAnimResources.getAnimation(animationId) != null) return animationId;
        return PlayerAnimResources.getAnimation(fallbackAnimation) != null ? fallbackAnimation : null;
    }

    private static void finishClientTransitionImmediately(Player player, boolean isDrawing) {
        var stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(player);
        if (stance == null) return;
        if (isDrawing) stance.applyClientPredictedCombatDraw();
        else stance.applyClientPredictedCombatSheathe();
    }

    private static int findFirstInstructionTick(Identifier animId, String instruction) {
        Animation anim = PlayerAnimResources.getAnimation(animId);
        if (anim == null) return 0;

        // Starts at infinity so any matching keyframe lowers it; if nothing matches, it stays
        // infinite and the method returns 0.
        float earliest = Float.POSITIVE_INFINITY;
        for (CustomInstructionKeyframeData data : anim.keyFrames().customInstructions()) {
            if (containsInstruction(data.getInstructions(), instruction)) {
                earliest = Math.min(earliest, data.getStartTick());
            }
        }
        if (!Float.isFinite(earliest)) return 0;
        // Converts at 20 ticks per second and rounds, so a start of 0.5 gives 10 ticks; a negative
        // start is clamped to 0.
        return Math.max(0, Math.round(earliest * 20.0F));
    }

    /**
     * Instruction text is split on semicolons, and each part is trimmed and compared without
     * regard to case. For example, "play_sound; Draw_Weapon" matches "draw_weapon". Null or blank
     * text never matches.
     */
    private static boolean containsInstruction(String raw, String target) {
        if (raw == null || raw.isBlank()) return false;
        for (String part : raw.split(";")) {
            if (target.equalsIgnoreCase(part.trim())) return true;
        }
        return false;
    }
}
