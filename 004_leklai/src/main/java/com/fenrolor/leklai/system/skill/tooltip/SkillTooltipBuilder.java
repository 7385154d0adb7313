/*
 * Builds the lines of a skill tooltip one call at a time. Each builder call appends styled text to
 * a shared list, so the order of calls is the order of lines in the result, and build() returns a
 * copy of that list. Values shown come from the Skill, the player's attributes and their
 * PlayerClassComponent, and, for skills that are CastableSkill, from SkillActivation.Queries. The
 * skill level, learned flag and screen context fixed at create() decide which variant of the
 * header and context hints is written. Several methods read player data and return early, or add
 * nothing, when no player was given.
 */
package com.fenrolor.leklai.system.skill.tooltip;

import com.fenrolor.leklai.client.util.InputKeyAtlas;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.skill.CastableSkill;
import com.fenrolor.leklai.system.skill.Skill;
import com.fenrolor.leklai.system.skill.SkillActivation;
import com.fenrolor.leklai.system.skill.SkillDamageProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3675;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Single-use builder: a new instance starts with an empty line list, and nothing is cleared
 * between build() calls, so a reused builder keeps earlier lines.
 */
public final class SkillTooltipBuilder {
    /**
     * Accumulates lines in call order; custom() exposes this list directly, and build() hands out
     * a copy.
     */
    private final List<class_2561> lines = new ArrayList<>();
    private final class_1657 player;
    private final Skill skill;
    private final int skillLevel;
    private final boolean isLearned;
    /**
     * Chooses which hint branch contextInfo() writes; a null value would make its switch throw a
     * NullPointerException.
     */
    private final Skill.TooltipContext context;

    // CC scope constants for ccInfo method
    public static final int CC_ALL = 0;  // No scope indicator
    public static final int CC_PVP = 1;  // Shows "(PVP only)"
    public static final int CC_PVE = 2;  // Shows "(PVE only)"

    private SkillTooltipBuilder(class_1657 player, Skill skill, int skillLevel,
                                boolean isLearned, Skill.TooltipContext context) {
        this.player = player;
        this.skill = skill;
        this.skillLevel = skillLevel;
        this.isLearned = isLearned;
        this.context = context;
    }

    /**
     * Sole way to obtain a builder, as the constructor is private; arguments are stored unchanged
     * and no line is added yet.
     */
    public static SkillTooltipBuilder create(class_1657 player, Skill skill, int skillLevel,
                                              boolean isLearned, Skill.TooltipContext context) {
        return new SkillTooltipBuilder(player, skill, skillLevel, isLearned, context);
    }

    /**
     * Learned skills get the name plus a level suffix, e.g. skillLevel 2 and max 5 give " (Level
     * 2/5)"; unlearned ones get a " (Not Learned)" suffix and no level.
     */
    public SkillTooltipBuilder header() {
        if (isLearned) {
            lines.add(skill.getName().method_27661()
                    .method_27695(class_124.field_1068, class_124.field_1067)
                    .method_10852(class_2561.method_43470(" (Level " + skillLevel + "/" + skill.getMaxSkillLevel() + ")").method_27692(class_124.field_1080)));
        } else {
            lines.add(skill.getName().method_27661()
                    .method_27695(class_124.field_1080, class_124.field_1067)
                    .method_10852(class_2561.method_43470(" (Not Learned)").method_27692(class_124.field_1063)));
        }
        return this;
    }

    /**
     * Header for passive skills - adds a "(PASSIVE)" tag after the skill name.
     */
    public SkillTooltipBuilder passiveHeader() {
        // The passive tag uses a different style in the learned and unlearned branches and always
        // sits before the level or not-learned suffix.
        if (isLearned) {
            lines.add(skill.getName().method_27661()
                    .method_27695(class_124.field_1068, class_124.field_1067)
                    .method_10852(class_2561.method_43470(" (PASSIVE)").method_27692(class_124.field_1060))
                    .method_10852(class_2561.method_43470(" (Level " + skillLevel + "/" + skill.getMaxSkillLevel() + ")").method_27692(class_124.field_1080)));
        } else {
            lines.add(skill.getName().method_27661()
                    .method_27695(class_124.field_1080, class_124.field_1067)
                    .method_10852(class_2561.method_43470(" (PASSIVE)").method_27692(class_124.field_1077))
                    .method_10852(class_2561.method_43470(" (Not Learned)").method_27692(class_124.field_1063)));
        }
        return this;
    }

    /**
     * Appends a line holding an empty string, used as a visual gap between sections.
     */
    public SkillTooltipBuilder emptyLine() {
        lines.add(class_2561.method_43470(""));
        return this;
    }

    public SkillTooltipBuilder description() {
        lines.add(skill.getDescription().method_27661().method_27692(class_124.field_1080));
        return this;
    }

    public SkillTooltipBuilder line(class_2561 text) {
        lines.add(text);
        return this;
    }

    /**
     * The consumer receives the live internal list, not a copy, so it can add, remove or reorder
     * lines already written.
     */
    public SkillTooltipBuilder custom(Consumer<List<class_2561>> customizer) {
        customizer.accept(lines);
        return this;
    }

    /**
     * Returns void rather than the builder, so it is called as its own statement instead of inside
     * a chain; it writes a scaling line, one line per damage component and a total.
     */
    public void damageFromProfile(SkillDamageProfile profile, int skillLevel) {
        if (profile == null || player == null) return;

        // Uses the level passed as an argument, which may differ from the builder's own skillLevel
        // field.
        float scaling = profile.getTotalMultiplier(skillLevel);
        float baseDamage = profile.calculateBaseDamage(player, skillLevel);

        String rawName = profile.baseAttribute().comp_349().method_26830(); // Holder#value() -> Attribute
        // E.g. a key "attribute.name.generic.attack_damage" becomes "Attack Damage".
        String attrName = getAttributeShortName(rawName);

        // A multiplier of 1.25 is shown as "125%", since %.0f rounds to whole percent.
        class_5250 scalingLine = class_2561.method_43470("Scaling: ")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format("%.0f%%", scaling * 100f))
                        .method_27692(class_124.field_1060))
                .method_10852(class_2561.method_43470(" " + attrName).method_27692(class_124.field_1080));

        // Single-hit profiles get no hit suffix; hits() of 3 appends " ×3 hits".
        if (profile.hits() > 1) {
            scalingLine.method_10852(class_2561.method_43470(" \u00d7" + profile.hits() + " hits")
                    .method_27692(class_124.field_1054));
        }

        lines.add(scalingLine);

        // Running sum of every component's final value, printed after the loop; with no components
        // the total reads "0.0".
        float total = 0f;

        for (var component : profile.components()) {
            ElementType elementType = component.elementType();
            CombatType combatType = component.combatType();

            // Calculate damage for this component
            float componentBase = baseDamage * component.elementalWeight();
            // Element flat and percent bonuses apply to every component regardless of weight.
            float flat = (float) player.method_45325(elementType.damageFlat);
            float elementPercent = (float) player.method_45325(elementType.damageMult);
            float combatFlat = 0;
            float combatMult = 1;

            // Combat bonuses are skipped when the combat type has no attributes or its weight is
            // zero or negative, leaving flat 0 and multiplier 1.
            if (combatType.hasAttributes() && component.combatWeight() > 0) {
                combatFlat = (float) player.method_45325(combatType.damageFlat) * component.combatWeight();
                combatMult = 1f + ((float) player.method_45325(combatType.damageMult) * component.combatWeight());
            }

            // Example: baseDamage 100, elemental weight 0.6, element flat 5, element percent 0.2,
            // combat weight 0.5, combat flat 10 and combat multiplier 0.4 give (60 + 5 + 5) × 1.2
            // × 1.2 = 100.8.
            float componentFinal = (componentBase + flat + combatFlat) * (1f + elementPercent) * combatMult;
            String elementName = formatElementName(elementType);

            total += componentFinal;

            // Each component line shows the value in the element's own color and its elemental
            // weight as a whole percent, e.g. 0.6 as " (60%)".
            lines.add(class_2561.method_43470("  " + elementName + ": ")
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(String.format("%.1f", componentFinal))
                            .method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(elementType.color))))
                    .method_10852(class_2561.method_43470(String.format(" (%.0f%%)", component.elementalWeight() * 100))
                            .method_27692(class_124.field_1063)));
        }

        lines.add(class_2561.method_43470("  Total: ")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format("%.1f", total))
                        .method_27692(class_124.field_1068)));
    }

    /**
     * HP and resource recovery are independent: a value of zero or below suppresses its line, and
     * the resource line also needs a player to look up the class resource name.
     */
    public void recovery(float hp, float resource) {
        if (hp > 0) {
            lines.add(class_2561.method_43470("Recovery ")
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(String.format("%.1f", hp))
                            .method_27692(class_124.field_1060))
                    .method_10852(class_2561.method_43470(" HP per hit")
                            .method_27692(class_124.field_1080)));
        }
        if (resource > 0) {
            if (player != null) {
                PlayerClassComponent component = LeklaiEntityComponents.PLAYER_CLASS.get(player);

                ResourceTypeData resourceType = component.getClassManager().getResourceType();

                lines.add(class_2561.method_43470("Recovery ")
                        .method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(String.format("%.1f", resource))
                                .method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(" " + resourceType.displayName() + " per hit")
                                .method_27692(class_124.field_1080)));
            }
        }
    }

    /**
     * Values are printed as whole percentages joined by arrows; e.g. 0.8, 1.0, 1.5 gives "Hits:
     * 80% → 100% → 150%", with only the last value in the style used for values above 1.0.
     */
    public SkillTooltipBuilder hitBreakdown(float... multipliers) {
        // Null or a single multiplier writes nothing, since one hit has no breakdown.
        if (multipliers == null || multipliers.length <= 1) return this;

        class_5250 line = class_2561.method_43470("Hits: ")
                .method_27692(class_124.field_1080);

        for (int i = 0; i < multipliers.length; i++) {
            if (i > 0) {
                line.method_10852(class_2561.method_43470(" \u2192 ").method_27692(class_124.field_1063));
            }

            class_124 color = multipliers[i] > 1.0f ? class_124.field_1060 : class_124.field_1068;
            line.method_10852(class_2561.method_43470(String.format("%.0f%%", multipliers[i] * 100f))
                    .method_27692(color));
        }

        lines.add(line);
        return this;
    }

    /**
     * Adds CC (Crowd Control) information to the tooltip.
     * Displays the CC type and duration that the skill applies.
     *
     * @param ccType The type of crowd control
     * @param duration The duration of the CC in seconds
     * @param scope Scope indicator: use CC_PVP or CC_PVE, or CC_ALL for no indicator
     */
    public SkillTooltipBuilder ccInfo(PlayerCCResistanceComponent.CCType ccType, float duration, int scope) {
        // Only the first letter of the enum name stays upper case, e.g. "ROOT" becomes "Root".
        String ccName = formatCCName(ccType);

        // Determine tier color
        class_2583 tierStyle = ccType.tier == PlayerCCResistanceComponent.CCTier.HARD
                ? class_2583.field_24360.method_27703(class_5251.method_27717(0xFF5555)) // Red for hard CC
                : class_2583.field_24360.method_27703(class_5251.method_27717(0xFFAA00)); // Orange for soft CC

        // Any tier other than HARD, not only SOFT, is labelled "[Soft]" and gets the orange style.
        String tierLabel = ccType.tier == PlayerCCResistanceComponent.CCTier.HARD ? "[Hard]" : "[Soft]";

        class_5250 ccLine = class_2561.method_43470("Applies: ")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(ccName + " ")
                        .method_27696(tierStyle))
                .method_10852(class_2561.method_43470(tierLabel + " ")
                        .method_27696(tierStyle));

        // A duration of zero or below omits the time, which is how the scope-only overload hides
        // it; 2.5 prints "2.5s".
        if (duration > 0) {
            ccLine.method_10852(class_2561.method_43470(String.format("%.1fs", duration))
                    .method_27692(class_124.field_1068));
        }

        // Add scope indicator
        if (scope == CC_PVP) {
            // Scope values other than CC_PVP and CC_PVE, including CC_ALL, add no suffix.
            ccLine.method_10852(class_2561.method_43470(" (PVP only)")
                    .method_27692(class_124.field_1063));
        } else if (scope == CC_PVE) {
            ccLine.method_10852(class_2561.method_43470(" (PVE only)")
                    .method_27692(class_124.field_1063));
        }

        lines.add(ccLine);
        return this;
    }

    /**
     * Adds CC info without scope indicator.
     */
    public SkillTooltipBuilder ccInfo(PlayerCCResistanceComponent.CCType ccType, float duration) {
        // Passing an int literal such as 3 as the second argument selects the scope overload
        // below, not this one; write 3f to pass a duration.
        return ccInfo(ccType, duration, CC_ALL);
    }

    /**
     * Adds CC info with scope only (no duration).
     */
    public SkillTooltipBuilder ccInfo(PlayerCCResistanceComponent.CCType ccType, int scope) {
        // Passes duration 0 so the main overload leaves out the time text.
        return ccInfo(ccType, 0, scope);
    }

    /**
     * Underscores are kept and lower-cased, so a name "A_B" would show as "A_b".
     */
    private String formatCCName(PlayerCCResistanceComponent.CCType ccType) {
        String name = ccType.name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    /**
     * Defensive protection phases that grant invulnerability/super armor.
     */
    public enum Protection {
        IFRAME("I-Frame", 0xFF5555),
        SUPER_ARMOR("Super Armor", 0xFFFF55),
        FORWARD_GUARD("Forward Guard", 0x55FFFF);

        public final String displayName;
        public final int color;

        /**
         * The color is an RGB value applied as a custom text color in protectionPhases().
         */
        Protection(String displayName, int color) {
            this.displayName = displayName;
            this.color = color;
        }
    }

    /**
     * Adds a protection info line showing the skill's defensive phases.
     *
     * @param phases The protection types the skill grants
     * @return this builder for chaining
     */
    public SkillTooltipBuilder protectionPhases(Protection... phases) {
        // Null or empty input adds no line; phases are shown in argument order, joined by arrows.
        if (phases == null || phases.length == 0) return this;

        class_5250 line = class_2561.method_43470("Protection: ")
                .method_27692(class_124.field_1080);

        for (int i = 0; i < phases.length; i++) {
            if (i > 0) {
                line.method_10852(class_2561.method_43470(" \u2192 ").method_27692(class_124.field_1063));
            }
            line.method_10852(class_2561.method_43470(phases[i].displayName)
                    .method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(phases[i].color))));
        }

        lines.add(line);
        return this;
    }

    /**
     * Returns void, so it cannot be chained; the player's class component is read before either
     * value is checked, and without a player nothing is written.
     */
    public void resourceInfo() {
        if (player == null) return;

        PlayerClassComponent component = LeklaiEntityComponents.PLAYER_CLASS.get(player);

        ResourceTypeData resourceType = component.getClassManager().getResourceType();

        // Cost uses %.0f, so 12.6 shows as "13"; a cost of zero or below hides the line.
        float cost = skill.getResourceCost(skillLevel);
        if (cost > 0) {
            lines.add(class_2561.method_43470("Cost: ")
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(String.format("%.0f", cost))
                            .method_27692(class_124.field_1054))
                    .method_10852(class_2561.method_43470(" " + resourceType.displayName())
                            .method_27692(class_124.field_1080)));
        }

        // Cooldown keeps one decimal, e.g. 4.25 shows as "4.3s" after rounding; zero or below
        // hides it.
        float cooldown = skill.getCooldown(skillLevel);
        if (cooldown > 0) {
            lines.add(class_2561.method_43470("Cooldown: ")
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(String.format("%.1f", cooldown))
                            .method_27692(class_124.field_1054))
                    .method_10852(class_2561.method_43470("s")
                            .method_27692(class_124.field_1080)));
        }
    }

    /**
     * Any context other than the three listed adds nothing.
     */
    public SkillTooltipBuilder contextInfo() {
        switch (context) {
            case LEARNING_SCREEN -> addLearningInfo();
            case BINDING_SCREEN -> addBindingInfo();
            case BINDING_SLOT -> addBindingSlotInfo();
        }
        return this;
    }

    /**
     * A blank separator line is added first in both branches, even when no further line follows
     * it.
     */
    private void addLearningInfo() {
        lines.add(class_2561.method_43470(""));

        if (isLearned) {
            PlayerClassComponent component = LeklaiEntityComponents.PLAYER_CLASS.get(player);

            int availablePoints = component.getClassManager().getClassStatPoints();
            // Upgrade cost shows only when the skill is below its max level and the player has at
            // least the upgrade cost in class stat points; otherwise no upgrade line appears.
            boolean canUpgrade = skillLevel < skill.getMaxSkillLevel() &&
                    availablePoints >= skill.getUpgradeClassPointCost();

            if (canUpgrade) {
                lines.add(class_2561.method_43470("Upgrade Cost: ")
                        .method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(String.valueOf(skill.getUpgradeClassPointCost()))
                                .method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(" points")
                                .method_27692(class_124.field_1080)));
            }

            // Default skills get no unlearn hint.
            if (!skill.isDefaultSkill()) {
                lines.add(class_2561.method_43470("Right-click to unlearn")
                        .method_27692(class_124.field_1080));
            }
        } else {
            lines.add(class_2561.method_43470("Learn Cost: ")
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(String.valueOf(skill.getBaseClassPointCost()))
                            .method_27692(class_124.field_1054))
                    .method_10852(class_2561.method_43470(" points")
                            .method_27692(class_124.field_1080)));
        }
    }

    /**
     * Unlearned skills and castable skills that disallow quick slots get no lines, not even the
     * separator.
     */
    private void addBindingInfo() {
        if (isLearned) {
            // Skills that are not CastableSkill count as bindable.
            boolean canBindToSlot = true;
            if (skill instanceof CastableSkill castable) {
                canBindToSlot = castable.allowQuickSlot();
            }

            if (!canBindToSlot) return;

            lines.add(class_2561.method_43470(""));
            lines.add(class_2561.method_43470("Click to select for binding")
                    .method_27692(class_124.field_1080));
        }
    }

    /**
     * Added for every skill in this context, regardless of learned state.
     */
    private void addBindingSlotInfo() {
        lines.add(class_2561.method_43470(""));
        lines.add(class_2561.method_43470("Right-click to unbind")
                .method_27692(class_124.field_1080));
    }

    /**
     * Non-castable skills are left untouched; a chain-after entry takes precedence over the plain
     * key binding line.
     */
    public SkillTooltipBuilder castableInfo() {
        if (!(skill instanceof CastableSkill castable)) return this;

        String keyBindingDisplay = SkillActivation.Queries.getKeyBindingDisplay(castable);

        // Check for post-skill chaining first
        if (SkillActivation.Queries.isPostSkillActivation(castable)) {
            // Show what this skill can be chained after
            lines.add(class_2561.method_43470("Chain After: ")
                    .method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470(SkillActivation.Queries.getPostSkillChainDisplay(castable))
                            .method_27692(class_124.field_1068)));

            // Also show how to cast this skill
            if (!keyBindingDisplay.isEmpty()) {
                // Starts from an empty component so the indented "Press [" prefix and icons can be
                // appended piece by piece; skipped when the key display text is empty.
                class_5250 keyLine = class_2561.method_43473();
                keyLine.method_10852(class_2561.method_43470("  Press [").method_27692(class_124.field_1080));
                appendKeyIcons(keyLine, castable.getActivationKeys());
                keyLine.method_10852(class_2561.method_43470("] after skill").method_27692(class_124.field_1080));
                lines.add(keyLine);
            }
        } else if (!keyBindingDisplay.isEmpty()) {
            // Emptiness is judged on the display string, while the icons come from
            // getActivationKeys(), so both sources must agree for the line to make sense.
            class_5250 keyLine = class_2561.method_43470("Key Binding: ");
            appendKeyIcons(keyLine, castable.getActivationKeys());
            lines.add(keyLine);
        }

        return this;
    }

    /**
     * Keys are joined with "+", e.g. two keys give icon, "+", icon; an empty array appends
     * nothing.
     */
    private void appendKeyIcons(class_5250 component, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                component.method_10852(class_2561.method_43470("+").method_27692(class_124.field_1080));
            }
            component.method_10852(createKeyComponent(keys[i]));
        }
    }

    /**
     * Lookup order is wide icon, then regular icon, then the key's own display name as plain text,
     * so every key yields some visible component.
     */
    private class_5250 createKeyComponent(int key) {
        // Try wide key icon first
        String wideIcon = InputKeyAtlas.Wide.getWideKeyIcon(key);
        if (wideIcon != null) {
            return InputKeyAtlas.createKeyIconWide(wideIcon).method_27692(class_124.field_1068);
        }

        // Fall back to regular key icons
        String iconName = InputKeyAtlas.getKeyIcon(key);
        if (iconName != null) {
            return InputKeyAtlas.createKeyIcon(iconName).method_27692(class_124.field_1068);
        }
        // Fallback for keys without icons
        return class_2561.method_43470(getKeyName(key)).method_27692(class_124.field_1068);
    }

    /**
     * Values 0 to 6 are resolved through class_3675.class_307.field_1672 and all other codes
     * through field_1668.
     */
    private String getKeyName(int key) {
        if (key >= 0 && key <= 6) {
            return class_3675.class_307.field_1672.method_1447(key).method_27445().getString();
        }
        return class_3675.class_307.field_1668.method_1447(key).method_27445().getString();
    }

    /**
     * Returns a fresh list, so later builder calls do not change lists already returned.
     */
    public List<class_2561> build() {
        return new ArrayList<>(lines);
    }

    /**
     * Same capitalisation as formatCCName: "FIRE" becomes "Fire".
     */
    private String formatElementName(ElementType elementType) {
        String name = elementType.name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    /**
     * Takes the text after the last dot; a key without a dot is used whole, since lastIndexOf
     * gives -1 and the substring then starts at 0.
     */
    private String getAttributeShortName(String fullKey) {
        String name = fullKey.substring(fullKey.lastIndexOf('.') + 1)
                .replace('_', ' ')
                .toLowerCase();
        // Upper-cases the first letter after each word boundary, so "attack damage" becomes
        // "Attack Damage".
        Pattern pattern = Pattern.compile("\\b[a-z]");
        return pattern.matcher(name).replaceAll(m -> m.group().toUpperCase());
    }
}
