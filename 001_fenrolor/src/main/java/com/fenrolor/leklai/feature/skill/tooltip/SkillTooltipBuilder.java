/*
 * Assembles the ordered list of text components that make up one skill's tooltip. A caller gets an
 * instance from create, then calls section methods in the order the lines should appear. Each
 * section appends to the shared lines list, and build returns a copy of that list. Sections read
 * the viewer, skill, level, learned flag and context captured at creation, and the damage,
 * recovery and cost sections also read the player's live attributes and class component. Most
 * sections return the builder for chaining, but damageFromProfile, recovery, resourceInfo and
 * activationInfo return void, so a chain must end at any of them.
 */
package com.fenrolor.leklai.feature.skill.tooltip;

import com.mojang.blaze3d.platform.InputConstants;
import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.client.util.InputKeyAtlas;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.DamageComponent;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.skill.api.DirectionalCastInputSkill;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillActivation;
import com.fenrolor.leklai.feature.skill.damage.SkillDamageProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.player.Player;

/**
 * Fluent builder for skill tooltip components.
 * Use chained API calls to construct rich, structured tooltips.
 */
public final class SkillTooltipBuilder {

    /**
     * Lines are kept in the order sections are called. custom hands out this live list, while
     * build returns a copy of it.
     */
    private final List<Component> lines = new ArrayList<>();
    /**
     * May be null. damageFromProfile, the resource part of recovery, resourceInfo and
     * addLearningInfo check for null and skip output, while header, description and activationInfo
     * never touch it.
     */
    private final Player player;
    private final Skill skill;
    /**
     * Used by header, resourceInfo and the learning hints. damageFromProfile takes its own level
     * argument instead, so the two can differ.
     */
    private final int skillLevel;
    private final boolean isLearned;
    /**
     * Decides which branch contextInfo appends.
     */
    private final Skill.TooltipContext context;

    // CC scope constants
    public static final int CC_ALL = 0;
    /**
     * ccInfo only compares scope against CC_PVP and CC_PVE. CC_ALL, and any other value, adds no
     * scope tag.
     */
    public static final int CC_PVP = 1;
    public static final int CC_PVE = 2;

    /**
     * Protection phases during skill execution.
     */
    public enum Protection {
        /**
         * Each constant pairs a label with a 24-bit RGB value that protectionPhases passes to
         * TextColor.fromRgb. Phases are printed in the order the caller passes them, not in
         * declaration order.
         */
        IFRAME("♦ I-Frame", 0xFF5555),
        SUPER_ARMOR("◈ Super Armor", 0xFFAA00),
        FORWARD_GUARD("► Forward Guard", 0xA2CAF1);

        public final String displayName;
        public final int color;

        Protection(String displayName, int color) {
            this.displayName = displayName;
            this.color = color;
        }
    }

    /**
     * Private, so create is the only way to get an instance.
     */
    private SkillTooltipBuilder(Player player, Skill skill, int skillLevel, boolean isLearned, Skill.TooltipContext context) {
        this.player = player;
        this.skill = skill;
        this.skillLevel = skillLevel;
        this.isLearned = isLearned;
        this.context = context;
    }

    /**
     * Creates a new tooltip builder.
     *
     * @param player Player viewing the tooltip
     * @param skill Skill being displayed
     * @param skillLevel Current skill level
     * @param isLearned Whether skill is learned
     * @param context Tooltip context (LEARNING_SCREEN, BINDING_SCREEN, etc.)
     */
    public static SkillTooltipBuilder create(Player player, Skill skill, int skillLevel, boolean isLearned, Skill.TooltipContext context) {
        // Nothing is validated here. skill must be non-null because nearly every section
        // dereferences it. context must be non-null before contextInfo is called, because a switch
        // on a null enum throws NullPointerException.
        return new SkillTooltipBuilder(player, skill, skillLevel, isLearned, context);
    }

    // ===== BASIC LINES =====

    /**
     * Adds skill header with name, level, and learned status.
     * Format: "Skill Name (Level 5/10)" or "Skill Name (Not Learned)"
     */
    public SkillTooltipBuilder header() {
        // copy() gives a mutable component, so the bold style and the appended level suffix land
        // on a copy rather than on the component getName returned.
        if (isLearned) {
            lines.add(skill.getName()
                    .copy()
                    .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)
                    .append(Component.literal(" (Level " + skillLevel + "/" + skill.getMaxSkillLevel() + ")")
                            .withStyle(ChatFormatting.GRAY)));
        } else {
            lines.add(skill.getName()
                    .copy()
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.BOLD)
                    .append(Component.literal(" (Not Learned)")
                            .withStyle(ChatFormatting.DARK_GRAY)));
        }
        return this;
    }

    /**
     * Adds a passive skill header with PASSIVE tag.
     * Format: "Skill Name (PASSIVE) (Not Learned)" or "Skill Name (PASSIVE) (Level 5/10)"
     */
    public SkillTooltipBuilder passiveHeader() {
        // Same layout as header with a PASSIVE tag inserted before the level or status suffix. The
        // tag is green when learned and dark green when not.
        if (isLearned) {
            lines.add(skill.getName()
                    .copy()
                    .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)
                    .append(Component.literal(" (PASSIVE)").withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(" (Level " + skillLevel + "/" + skill.getMaxSkillLevel() + ")")
                            .withStyle(ChatFormatting.GRAY)));
        } else {
            lines.add(skill.getName()
                    .copy()
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.BOLD)
                    .append(Component.literal(" (PASSIVE)").withStyle(ChatFormatting.DARK_GREEN))
                    .append(Component.literal(" (Not Learned)").withStyle(ChatFormatting.DARK_GRAY)));
        }
        return this;
    }

    /**
     * Adds an empty line for spacing.
     */
    public SkillTooltipBuilder emptyLine() {
        // Renders as a blank row. addLearningInfo uses Component.empty() for the same effect.
        lines.add(Component.literal(""));
        return this;
    }

    /**
     * Adds skill description.
     */
    public SkillTooltipBuilder description() {
        lines.add(skill.getDescription()
                .copy()
                .withStyle(ChatFormatting.GRAY));
        return this;
    }

    /**
     * Adds a custom line.
     */
    public SkillTooltipBuilder line(Component component) {
        lines.add(component);
        return this;
    }

    /**
     * Applies custom modification to lines list (for advanced use cases).
     */
    public SkillTooltipBuilder custom(Consumer<List<Component>> customizer) {
        // The customizer receives the live list, so anything it adds, removes or reorders shows up
        // in build. Sections called afterwards keep appending to the end of whatever the
        // customizer left.
        customizer.accept(lines);
        return this;
    }

    // ===== DAMAGE INFO (Profile-Based) =====

    /**
     * A group of hits with its own damage multiplier and hit count.
     *
     * <p>Pass {@link HitGroup} varargs to show independent hit groups.
     */
    public record HitGroup(String label, float multiplier, int count) {}

    /**
     * Displays damage info from skill profile with full multi-element breakdown.
     *
     * @param profile Damage profile
     * @param skillLevel Skill level
     * @param hitGroups Independent hit groups (each has its own multiplier), or empty for single attack
     */
    public void damageFromProfile(SkillDamageProfile profile, int skillLevel, HitGroup... hitGroups) {
        // Adds nothing and gives no signal when the profile or player is missing.
        if (profile == null || player == null) return;

        // totalMultiplier is only shown as a percentage label. The numbers themselves come from
        // calculateBaseDamage and the per-component loop below.
        float totalMultiplier = profile.getTotalMultiplier(skillLevel);
        float baseDamage = profile.calculateBaseDamage(player, skillLevel);
        // Turns an attribute translation key into a title-cased label. For example, a key ending
        // in ".attack_damage" becomes "Attack Damage".
        String attrName = getAttributeShortName(profile.baseAttribute().value().getDescriptionId());

        // Per-element: formula = (baseDamage * elementalWeight + elemFlat + combatFlat) * (1 + elemMult) * combatMult
        float totalPerHit = 0f;
        // Holds one single-element array per component, in the same order as profile.components().
        // The breakdown loop reads it back by position.
        List<float[]> compData = new ArrayList<>();
        for (DamageComponent comp : profile.components()) {
            ElementType elem = comp.elementType();
            CombatType ct = comp.combatType();
            float elementalBase = baseDamage * comp.elementalWeight();
            float elFlat = (float) player.getAttributeValue(elem.damageFlat);
            float elMult = (float) player.getAttributeValue(elem.damageMult);
            float cFlat = 0f, cMult = 1f;
            // Combat bonuses apply only when the combat type has attributes and the weight is
            // positive, and both are scaled by combatWeight. Element flat and multiplier are
            // applied in full for every component. Example: base 100 with weight 0.6 gives 60,
            // element flat 5, combat flat 10 at weight 0.5 gives 5, element mult 0.2 and combat
            // mult 0.4 at weight 0.5 gives 1.2. The result is (60+5+5)×1.2×1.2 = 100.8.
            if (ct.hasAttributes() && comp.combatWeight() > 0f) {
                cFlat = (float) player.getAttributeValue(ct.damageFlat) * comp.combatWeight();
                cMult = 1f + (float) player.getAttributeValue(ct.damageMult) * comp.combatWeight();
            }
            float dmg = (elementalBase + elFlat + cFlat) * (1f + elMult) * cMult;
            totalPerHit += dmg;
            compData.add(new float[]{dmg});
        }

        // With exactly one component the single-element branch reads get(0), so the profile must
        // hold at least one component.
        boolean multiElement = profile.components().size() > 1;
        // Both the two-argument overload (null) and an empty varargs call count as no hit groups.
        // In that case the multi-hit total from profile.hits() is shown instead.
        boolean hasHitGroups = hitGroups != null && hitGroups.length > 0;

        if (multiElement) {
            MutableComponent headLine = Component.literal("Damage  ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format("%.1f", totalPerHit)).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal("  " + String.format("%.0f%%", totalMultiplier * 100) + " " + attrName)
                            .withStyle(ChatFormatting.GRAY));
            // Appends a multi-hit total only when no hit groups are given. For example, 40.0 per
            // hit with 3 hits appends " × 3  =  120.0".
            if (!hasHitGroups && profile.hits() > 1) {
                headLine.append(Component.literal(" × ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.valueOf(profile.hits())).withStyle(ChatFormatting.GOLD))
                        .append(Component.literal("  =  ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.format("%.1f", totalPerHit * profile.hits())).withStyle(ChatFormatting.GREEN));
            }
            lines.add(headLine);
        } else {
            // A single element is shown as a square in that element's tooltip color instead of the
            // "Damage" label, and no per-element breakdown follows.
            ElementType sole = profile.components().get(0).elementType();
            MutableComponent headLine = Component.literal("■ ")
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(sole.tooltipColor())))
                    .append(Component.literal(String.format("%.1f", totalPerHit)).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal("  " + String.format("%.0f%%", totalMultiplier * 100) + " " + attrName)
                            .withStyle(ChatFormatting.GRAY));
            if (!hasHitGroups && profile.hits() > 1) {
                headLine.append(Component.literal(" × ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.valueOf(profile.hits())).withStyle(ChatFormatting.GOLD))
                        .append(Component.literal("  =  ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.format("%.1f", totalPerHit * profile.hits())).withStyle(ChatFormatting.GREEN));
            }
            lines.add(headLine);
        }

        // Per-element breakdown (only for multi-element)
        if (multiElement) {
            // The index walks compData in step with this second pass over profile.components(), so
            // both loops must iterate the same list in the same order.
            int idx = 0;
            for (DamageComponent comp : profile.components()) {
                ElementType elem = comp.elementType();
                float dmg = compData.get(idx++)[0];
                lines.add(Component.literal("  ■ ")
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(elem.tooltipColor())))
                        .append(Component.literal(String.format("%.1f", dmg))
                                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(elem.tooltipColor()))))
                        .append(Component.literal("  " + formatElementName(elem)).withStyle(ChatFormatting.GRAY)));
            }
        }

        // Hit group breakdown
        if (hasHitGroups) {
            for (int i = 0; i < hitGroups.length; i++) {
                HitGroup group = hitGroups[i];
                // Group damage scales the summed per-hit value by the group multiplier only; count
                // is displayed but not multiplied in. Example: 50 per hit, multiplier 0.8, count 3
                // gives "80%  ×3  (40.0)".
                float groupDmg = totalPerHit * group.multiplier();
                boolean isLast = (i == hitGroups.length - 1);
                // The final group's label is always replaced with "Last Hit", so a single group is
                // also shown as "Last Hit" whatever label it carries.
                String label = isLast ? "Last Hit" : group.label();
                MutableComponent line = Component.literal("  " + label + "  ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(String.format("%.0f%%", group.multiplier() * 100)).withStyle(ChatFormatting.WHITE));
                if (group.count() > 1) {
                    line.append(Component.literal("  ×" + group.count()).withStyle(ChatFormatting.DARK_GRAY));
                }
                line.append(Component.literal("  (" + String.format("%.1f", groupDmg) + ")").withStyle(ChatFormatting.DARK_GRAY));
                lines.add(line);
            }
        }
    }

    /**
     * Overload without hit groups.
     */
    public void damageFromProfile(SkillDamageProfile profile, int skillLevel) {
        // Passing an explicit third argument routes to the varargs version instead of back into
        // this overload. The cast makes null the array itself, which hasHitGroups treats as no
        // groups.
        damageFromProfile(profile, skillLevel, (HitGroup[]) null);
    }

    /**
     * Displays per-hit health and resource recovery values.
     */
    public void recovery(float healthPerHit, float resourcePerHit) {
        // Non-positive values are skipped, so passing zero for both adds no lines.
        if (healthPerHit > 0) {
            lines.add(Component.literal("Recovery ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format("%.1f", healthPerHit)).withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(" HP per hit").withStyle(ChatFormatting.GRAY)));
        }
        // Only the resource line needs the player, because the resource name comes from the
        // player's class component; the health line is added even without a player.
        if (resourcePerHit > 0 && player != null) {
            PlayerClassComponent cls = LeklaiEntityComponents.PLAYER_CLASS.get(player);
            ResourceTypeData resourceType = cls.getResourceType();
            lines.add(Component.literal("Recovery ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format("%.1f", resourcePerHit)).withStyle(ChatFormatting.GOLD))
                    .append(Component.literal(" " + resourceType.displayName() + " per hit").withStyle(ChatFormatting.GRAY)));
        }
    }

    // ===== CC INFO =====

    /**
     * Displays CC information.
     *
     * @param ccType CC type
     * @param duration Duration in seconds (0 for intrinsic CC)
     * @param scope Display scope (CC_ALL, CC_PVP, CC_PVE)
     */
    public SkillTooltipBuilder ccInfo(PlayerCCResistanceComponent.CCType ccType, float duration, int scope) {
        // Turns the constant name into display text through formatCCName.
        String ccName = formatCCName(ccType);
        // HARD tier is red; every other tier falls through to orange and the [Soft] tag.
        Style tierStyle = ccType.tier == PlayerCCResistanceComponent.CCTier.HARD
            ? Style.EMPTY.withColor(TextColor.fromRgb(0xFF5555))
            : Style.EMPTY.withColor(TextColor.fromRgb(0xFFAA00));

        String tierTag = ccType.tier == PlayerCCResistanceComponent.CCTier.HARD ? "[Hard]" : "[Soft]";

        MutableComponent line = Component.literal("Applies: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(ccName + " ").withStyle(tierStyle))
                .append(Component.literal(tierTag + " ").withStyle(tierStyle));

        // Zero or negative durations print no time, which is how the intrinsic-CC overload hides
        // it. A duration of 2.5 prints "2.5s".
        if (duration > 0) {
            line.append(Component.literal(String.format("%.1fs", duration)).withStyle(ChatFormatting.WHITE));
        }

        // Add scope tag if not ALL
        if (scope == CC_PVP) {
            line.append(Component.literal(" (PVP only)").withStyle(ChatFormatting.DARK_GRAY));
        } else if (scope == CC_PVE) {
            line.append(Component.literal(" (PVE only)").withStyle(ChatFormatting.DARK_GRAY));
        }

        lines.add(line);
        return this;
    }

    /**
     * Displays CC information with default scope (CC_ALL).
     */
    public SkillTooltipBuilder ccInfo(PlayerCCResistanceComponent.CCType ccType, float duration) {
        // Called with a float duration, this overload always uses CC_ALL scope.
        return ccInfo(ccType, duration, CC_ALL);
    }

    /**
     * Displays intrinsic CC (no duration).
     */
    public SkillTooltipBuilder ccInfo(PlayerCCResistanceComponent.CCType ccType, int scope) {
        // A call such as ccInfo(type, 2) with an int literal binds to this overload. The 2 is then
        // read as a scope (CC_PVE), not as a duration, so pass 2f for a two-second duration.
        return ccInfo(ccType, 0, scope);
    }

    // ===== PROTECTION PHASES =====

    /**
     * Displays protection phases with arrow separators.
     *
     * @param phases Protection types to display
     */
    public SkillTooltipBuilder protectionPhases(Protection... phases) {
        // A null or empty argument adds no line at all.
        if (phases == null || phases.length == 0) return this;

        MutableComponent line = Component.literal("Protection: ").withStyle(ChatFormatting.GRAY);
        // Arrows go only between entries. For example, IFRAME then SUPER_ARMOR gives "Protection:
        // ♦ I-Frame → ◈ Super Armor".
        for (int i = 0; i < phases.length; i++) {
            if (i > 0) {
                line.append(Component.literal(" → ").withStyle(ChatFormatting.DARK_GRAY));
            }
            line.append(Component.literal(phases[i].displayName)
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(phases[i].color))));
        }
        lines.add(line);
        return this;
    }

    // ===== RESOURCE INFO =====

    /**
     * Displays resource cost and cooldown for this skill.
     */
    public void resourceInfo() {
        // Without a player neither the cost nor the cooldown is shown, even though the cooldown
        // does not use the resource type.
        if (player == null) return;

        PlayerClassComponent cls = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        ResourceTypeData resourceType = cls.getResourceType();

        // Cost
        float cost = skill.getResourceCost(skillLevel);
        // Zero or negative cost is omitted. The cost is rounded to a whole number, so 12.6 shows
        // as "13".
        if (cost > 0) {
            lines.add(Component.literal("Cost: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format("%.0f", cost)).withStyle(ChatFormatting.GOLD))
                    .append(Component.literal(" " + resourceType.displayName()).withStyle(ChatFormatting.GRAY)));
        }

        // Cooldown
        float cooldownSeconds = skill.getCooldown(skillLevel);
        // Cooldown is shown in seconds to one decimal, and zero hides the line.
        if (cooldownSeconds > 0) {
            lines.add(Component.literal("Cooldown: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format("%.1f", cooldownSeconds)).withStyle(ChatFormatting.GOLD))
                    .append(Component.literal("s").withStyle(ChatFormatting.GRAY)));
        }
    }

    // ===== CONTEXT-SPECIFIC INFO =====

    /**
     * Adds context-specific tooltip information based on context.
     */
    public SkillTooltipBuilder contextInfo() {
        // Only these three contexts add lines; any other context value leaves the tooltip
        // unchanged.
        switch (context) {
            case LEARNING_SCREEN -> addLearningInfo();
            case BINDING_SCREEN -> addBindingInfo();
            case BINDING_SLOT -> addBindingSlotInfo();
        }
        return this;
    }

    // ===== INTERNAL HELPERS =====

    private void addLearningInfo() {
        // The spacer is added before the player check, so a null player still leaves one blank
        // line.
        lines.add(Component.empty());
        if (player == null) return;

        // Class skills show only the auto-leveling note and stop here, with no costs or click
        // hints.
        if (skill.isClassSkill()) {
            lines.add(Component.literal("Auto ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal("- levels with class level").withStyle(ChatFormatting.GRAY)));
            return;
        }

        PlayerClassComponent cls = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        int available = cls.getClassPoints();
        // Server config decides whether any unlearn or downgrade hint is shown.
        boolean canUnlearn = LeklaiServerConfig.getInstance().unlearnskill;

        if (isLearned) {
            // A max level of zero or less never counts as maxed and never allows an upgrade, so no
            // upgrade line appears for it. At level 10 of 10 the skill is maxed and the upgrade
            // line is skipped.
            boolean isMaxed = skill.getMaxSkillLevel() > 0 && skillLevel >= skill.getMaxSkillLevel();
            boolean canUpgrade = !isMaxed && skill.getMaxSkillLevel() > 0 && available >= skill.getUpgradeClassPointCost();

            // The cost turns red when points fall short. For example, a cost of 2 with 1 available
            // shows a red "2 pts  (1 available)".
            if (!isMaxed && skill.getMaxSkillLevel() > 0) {
                ChatFormatting valColor = canUpgrade ? ChatFormatting.GOLD : ChatFormatting.RED;
                lines.add(Component.literal("Upgrade: ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(skill.getUpgradeClassPointCost() + " pts").withStyle(valColor))
                        .append(Component.literal("  (" + available + " available)").withStyle(ChatFormatting.DARK_GRAY)));
            }

            if (canUpgrade) {
                lines.add(Component.literal("Click").withStyle(ChatFormatting.GOLD)
                        .append(Component.literal(" upgrade  ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal("Shift+Click").withStyle(ChatFormatting.WHITE))
                        .append(Component.literal(" to max").withStyle(ChatFormatting.GRAY)));
            }

            // Non-default skills can be fully unlearned. Default skills can only be downgraded and
            // only above level 1, so a default skill at level 1 gets no hint.
            if (canUnlearn && !skill.isDefaultSkill()) {
                lines.add(Component.literal("RMB").withStyle(ChatFormatting.WHITE)
                        .append(Component.literal(" unlearn  ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal("Shift+RMB").withStyle(ChatFormatting.RED))
                        .append(Component.literal(" unlearn all").withStyle(ChatFormatting.GRAY)));
            } else if (canUnlearn && skill.isDefaultSkill() && skillLevel > 1) {
                lines.add(Component.literal("RMB").withStyle(ChatFormatting.WHITE)
                        .append(Component.literal(" downgrade  ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal("Shift+RMB").withStyle(ChatFormatting.RED))
                        .append(Component.literal(" reset to Lv.1").withStyle(ChatFormatting.GRAY)));
            }
        } else {
            // The cost line is always shown. It is gold only when prerequisites are met and enough
            // points are available, which is also the only case that shows click hints.
            boolean canLearn = skill.arePrerequisitesMet(player) && available >= skill.getBaseClassPointCost();
            ChatFormatting costColor = canLearn ? ChatFormatting.GOLD : ChatFormatting.RED;
            lines.add(Component.literal("Learn: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(skill.getBaseClassPointCost() + " pts").withStyle(costColor))
                    .append(Component.literal("  (" + available + " available)").withStyle(ChatFormatting.DARK_GRAY)));

            if (canLearn) {
                // The Shift+Click learn-and-max hint appears only when the skill has more than one
                // level.
                if (skill.getMaxSkillLevel() > 1) {
                    lines.add(Component.literal("Click").withStyle(ChatFormatting.GOLD)
                            .append(Component.literal(" learn  ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal("Shift+Click").withStyle(ChatFormatting.WHITE))
                            .append(Component.literal(" learn & max").withStyle(ChatFormatting.GRAY)));
                } else {
                    lines.add(Component.literal("Click").withStyle(ChatFormatting.GOLD)
                            .append(Component.literal(" to learn").withStyle(ChatFormatting.GRAY)));
                }
            }
        }
    }

    private void addBindingInfo() {
        // Unlearned skills add nothing in the binding screen, not even a spacer.
        if (isLearned) {
            // Activation skills show the bind hint only when they allow a quick slot
            boolean canBindToSlot = !(skill instanceof SkillActivation activation) || activation.allowQuickSlot();
            if (canBindToSlot) {
                lines.add(Component.literal(""));
                lines.add(Component.literal("Click to select for binding")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
    }

    /**
     * Shown for every skill in a binding slot, whether learned or not.
     */
    private void addBindingSlotInfo() {
        lines.add(Component.literal(""));
        lines.add(Component.literal("Right-click to unbind")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Displays activation key information (if skill uses key-based activation).
     */
    public void activationInfo() {
        // Skills that do not implement SkillActivation add no activation line.
        if (skill instanceof SkillActivation sact) {
            boolean hasActivation = sact.getActivationKeys().length > 0;
            boolean hasDirectionalActivation = sact instanceof DirectionalCastInputSkill directionalSkill
                    && directionalSkill.requiresMovementInputForActivation();
            // Post-skill chains always get the "Chain After" line. The "Press [...] after skill"
            // line follows only when there are keys or a directional requirement.
            if (SkillActivation.Queries.isPostSkillActivation(sact)) {
                lines.add(Component.literal("Chain After: ")
                        .withStyle(ChatFormatting.GOLD)
                        .append(Component.literal(SkillActivation.Queries.getPostSkillChainDisplay(sact))
                                .withStyle(ChatFormatting.WHITE)));
                if (hasActivation || hasDirectionalActivation) {
                    MutableComponent cardLine = Component.empty();
                    cardLine.append(Component.literal("  Press [").withStyle(ChatFormatting.GRAY));
                    appendActivationDisplay(cardLine, sact);
                    cardLine.append(Component.literal("] after skill").withStyle(ChatFormatting.GRAY));
                    lines.add(cardLine);
                }
            } else if (hasActivation || hasDirectionalActivation) {
                // The label has no style of its own, so it renders in the tooltip's default color
                // while the key icons are white.
                MutableComponent keyLine = Component.literal("Key Binding: ");
                appendActivationDisplay(keyLine, sact);
                lines.add(keyLine);
            }
        }
    }

    private void appendActivationDisplay(MutableComponent line, SkillActivation sact) {
        // Combination keys are joined with "+". Directional choices follow in brackets after
        // another "+". For example, keys A and B with directional W or S render as A+B+[W/S].
        int[] activationKeys = sact.getActivationKeys();
        if (activationKeys.length > 0) {
            appendKeyIcons(line, activationKeys);
        }
        if (sact instanceof DirectionalCastInputSkill directionalSkill
                && directionalSkill.requiresMovementInputForActivation()) {
            if (activationKeys.length > 0) {
                line.append(Component.literal("+").withStyle(ChatFormatting.GRAY));
            }
            appendDirectionalKeyOptions(line, directionalSkill.getDirectionalActivationKeys());
        }
    }

    /**
     * The brackets are always written, so an empty key array renders as "[]".
     */
    private void appendDirectionalKeyOptions(MutableComponent line, int[] keys) {
        line.append(Component.literal("[").withStyle(ChatFormatting.GRAY));
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                line.append(Component.literal("/").withStyle(ChatFormatting.GRAY));
            }
            line.append(createKeyComponent(keys[i]));
        }
        line.append(Component.literal("]").withStyle(ChatFormatting.GRAY));
    }

    private void appendKeyIcons(MutableComponent activationText, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                activationText.append(Component.literal("+").withStyle(ChatFormatting.GRAY));
            }
            activationText.append(createKeyComponent(keys[i]));
        }
    }

    /**
     * Lookup order is wide icon, then regular icon, then the plain key name. A null from either
     * atlas lookup falls through to the next.
     */
    private MutableComponent createKeyComponent(int key) {
        String wideIcon = InputKeyAtlas.Wide.getWideKeyIcon(key);
        if (wideIcon != null) {
            return InputKeyAtlas.createKeyIconWide(wideIcon).withStyle(ChatFormatting.WHITE);
        }

        String icon = InputKeyAtlas.getKeyIcon(key);
        if (icon != null) {
            return InputKeyAtlas.createKeyIcon(icon).withStyle(ChatFormatting.WHITE);
        }

        String keyName = getKeyName(key);
        return Component.literal(keyName).withStyle(ChatFormatting.WHITE);
    }

    private String getKeyName(int key) {
        // Codes 0-6 are mouse buttons
        if (key >= 0 && key <= 6) {
            return InputConstants.Type.MOUSE.getOrCreate(key).getDisplayName().getString();
        }

        // Codes outside 0 to 6 are looked up as keyboard keysyms, and the key's display name is
        // used as plain text.
        return InputConstants.Type.KEYSYM.getOrCreate(key).getDisplayName().getString();
    }

    /**
     * Builds and returns the tooltip lines.
     */
    public List<Component> build() {
        // Copies the list, so later builder calls don't change a tooltip already returned. The
        // Component objects themselves are shared, not copied.
        return new ArrayList<>(lines);
    }

    // ===== HELPERS =====

    private String formatElementName(ElementType elem) {
        // Keeps only the first character's case and lowercases the rest, including any
        // underscores' neighbors. For example, a name ABC_DEF becomes "Abc_def".
        String name = elem.name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    /**
     * Formats CC type name for display (capitalizes first letter).
     */
    private String formatCCName(PlayerCCResistanceComponent.CCType type) {
        // Same scheme as formatElementName, so underscores stay in the displayed CC name.
        String name = type.name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    /**
     * Extracts the short display name for an attribute.
     */
    private String getAttributeShortName(String descriptionId) {
        // Takes the text after the last dot; with no dot, lastIndexOf returns -1 and the whole key
        // is used. Underscores become spaces, and the regex then capitalizes each word start, so
        // "attack_damage" becomes "Attack Damage".
        String name = descriptionId.substring(descriptionId.lastIndexOf('.') + 1)
                .replace('_', ' ')
                .toLowerCase();

        // Capitalize first letter of each word
        return Pattern.compile("\\b[a-z]")
                .matcher(name)
                .replaceAll(m -> m.group().toUpperCase());
    }
}
