package com.fenrolor.leklai.system.skill.tooltip;

import com.mojang.blaze3d.platform.InputConstants;
import com.fenrolor.leklai.client.util.InputKeyAtlas;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.DamageComponent;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.skill.CastableSkill;
import com.fenrolor.leklai.system.skill.DirectionalCastInputSkill;
import com.fenrolor.leklai.system.skill.Skill;
import com.fenrolor.leklai.system.skill.SkillActivation;
import com.fenrolor.leklai.system.skill.SkillDamageProfile;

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
 * Builder for constructing skill tooltips with segmented information.
 *
 * <p>Usage:</p>
 * <pre>
 * var builder = SkillTooltipBuilder.create(player, skill, level, learned, context);
 * builder.header()
 *        .description()
 *        .emptyLine();
 * builder.resourceInfo();
 * builder.castableInfo();
 * return builder.build();
 * </pre>
 */
public final class SkillTooltipBuilder {
    /**
     * Lines accumulate in call order, and the tooltip shows them in exactly that order.
     */
    private final List<Component> lines;
    private final Player               player;
    private final Skill                skill;
    private final int                  skillLevel;
    private final boolean              isLearned;
    private final Skill.TooltipContext context;

    /**
     * Protection phase types for super armor skills.
     */
    public enum Protection {
        /**
         * Colors are 0xRRGGBB values passed to TextColor.fromRgb when the phase is rendered.
         */
        IFRAME("I-Frame", 0xFF5555),
        SUPER_ARMOR("Super Armor", 0xFFFF55),
        FORWARD_GUARD("Forward Guard", 0x55FFFF);

        public final String displayName;
        public final int    color;

        Protection(String displayName, int color) {
            this.displayName = displayName;
            this.color = color;
        }
    }

    private SkillTooltipBuilder(Player player, Skill skill, int skillLevel, boolean isLearned, Skill.TooltipContext context) {
        this.lines = new ArrayList<>();
        this.player = player;
        this.skill = skill;
        this.skillLevel = skillLevel;
        this.isLearned = isLearned;
        this.context = context;
    }

    /**
     * Creates a new tooltip builder for the given skill context.
     */
    public static SkillTooltipBuilder create(Player player, Skill skill, int skillLevel, boolean isLearned, Skill.TooltipContext context) {
        return new SkillTooltipBuilder(player, skill, skillLevel, isLearned, context);
    }

    /**
     * Adds the skill header line with name and level.
     * Format: [Skill Name] (Level X/Y)
     *      or [Skill Name] (Not Learned)
     */
    public SkillTooltipBuilder header() {
        if (isLearned) {
            lines.add(skill.getName().copy()
                    .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)
                    .append(Component.literal(" (Level " + skillLevel + "/" + skill.getMaxSkillLevel() + ")").withStyle(ChatFormatting.GRAY)));
        } else {
            lines.add(skill.getName().copy()
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.BOLD)
                    .append(Component.literal(" (Not Learned)").withStyle(ChatFormatting.DARK_GRAY)));
        }
        return this;
    }

    /**
     * Adds a passive skill header. Same as {@link #header()} but with "PASSIVE" tag.
     * Format: [Skill Name] (PASSIVE) (Level X/Y)
     *      or [Skill Name] (PASSIVE) (Not Learned)
     */
    public SkillTooltipBuilder passiveHeader() {
        if (isLearned) {
            lines.add(skill.getName().copy()
                    .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)
                    .append(Component.literal(" (PASSIVE)").withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(" (Level " + skillLevel + "/" + skill.getMaxSkillLevel() + ")").withStyle(ChatFormatting.GRAY)));
        } else {
            lines.add(skill.getName().copy()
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
        // An empty literal serves as a blank spacer line.
        lines.add(Component.literal(""));
        return this;
    }

    /**
     * Adds the skill description.
     */
    public SkillTooltipBuilder description() {
        lines.add(skill.getDescription().copy().withStyle(ChatFormatting.GRAY));
        return this;
    }

    /**
     * Adds a custom line (for skill-specific info like sword class component breakdowns).
     */
    public SkillTooltipBuilder line(Component component) {
        lines.add(component);
        return this;
    }

    /**
     * Adds custom lines via a consumer.
     */
    public SkillTooltipBuilder custom(Consumer<List<Component>> customizer) {
        // The consumer receives the builder's own list, not a copy. It can append, insert
        // anywhere, or remove lines added earlier.
        customizer.accept(lines);
        return this;
    }

    /**
     * Adds damage info with per-component breakdown.
     *
     * <p>Shows the scaling multiplier on the base attribute, then breaks down
     * each damage component with its final damage and elemental weight, followed by the total.</p>
     *
     * <p>Example output:</p>
     * <pre>
     * Scaling: 150% Physical Attack ×2 hits
     *   Fire: 11.4 (60%)
     *   Physical: 7.2 (40%)
     *   Total: 18.6
     * </pre>
     *
     * @param profile     The damage profile containing multipliers and components
     * @param skillLevel  The skill level for scaling
     */
    public void damageFromProfile(SkillDamageProfile profile, int skillLevel) {
        // Returns before adding anything when the profile or the player is null, so not even the
        // scaling line appears. Like recovery() and resourceInfo(), this returns void and cannot
        // be chained.
        if (profile == null || player == null) return;

        // Step 1: Calculate base damage (player base stat × attack multipliers)
        float baseMultiplier = profile.getTotalMultiplier(skillLevel);
        // baseMultiplier is used only for display. For example, 1.5 is rendered as "150%".
        float coreDamage = profile.calculateBaseDamage(player, skillLevel);
        // Get short name from attribute for display
        String statName = getAttributeShortName(profile.baseAttribute().value().getDescriptionId());

        // Step 2: Show scaling line with multiplier and hit count
        MutableComponent damageComponent = Component.literal("Scaling: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.format("%.0f%%", baseMultiplier * 100f))
                        .withStyle(ChatFormatting.GREEN))
                .append(Component.literal(" " + statName).withStyle(ChatFormatting.GRAY));

        // The hit suffix appears only for two or more hits, so zero or one hit shows no count.
        if (profile.hits() > 1) {
            damageComponent.append(
                   Component.literal(" ×" + profile.hits() + " hits").withStyle(ChatFormatting.YELLOW));
        }
        lines.add(damageComponent);


        // Step 3: Show final damage per element (base × weight + element-specific stat economy bonus)
        float totalFinal = 0;
        // This loop never multiplies by hits(). The hit count appears only as text on the scaling
        // line.
        for (DamageComponent c : profile.components()) {
            ElementType elem = c.elementType();

            CombatType combat = c.combatType();

            // Base contribution from core damage distribution
            float baseContribution = (coreDamage * c.elementalWeight());

            // Elemental stat economy bonus
            float elementFlat = (float) player.getAttributeValue(elem.damageFlat);
            // The element's flat and multiplier bonuses are applied in full to every component of
            // that element. They are not scaled by elementalWeight, so two components sharing an
            // element each receive the whole flat bonus.
            float elementMult = (float) player.getAttributeValue(elem.damageMult);
            // Worked example for componentFinal: coreDamage 20 and weight 0.5 give 10. Adding
            // elementFlat 2 and statFlat 1 gives 13. Multiplying by (1 + elementMult 0.2) gives
            // 15.6, and by statMult 1.1 gives 17.16, shown as "17.2".
            float statFlat = 0;
            float statMult = 1f;
            // Combat-type stats count only when the type has attributes and a positive
            // combatWeight. Otherwise statFlat stays 0 and statMult stays 1, which leaves the
            // value unchanged. Both combat terms are scaled by combatWeight.
            if (combat.hasAttributes() && c.combatWeight() > 0) {
                statFlat = (float) player.getAttributeValue(combat.damageFlat) * c.combatWeight();
                statMult = 1f + (float) player.getAttributeValue(combat.damageMult) * c.combatWeight();
            }

            // Final per-component damage
            float componentFinal = ((baseContribution + elementFlat + statFlat) * (1f + elementMult)) * statMult;
            String elementName = formatElementName(elem);
            // The total sums the unrounded component values. The shown total can therefore differ
            // by a tenth from adding up the rounded lines, e.g. 1.04 + 1.04 shows "1.0", "1.0" and
            // a total of "2.1".
            totalFinal += componentFinal;

            lines.add(Component.literal("  " + elementName + ": ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format("%.1f", componentFinal))
                            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(elem.color))))
                    .append(Component.literal(String.format(" (%.0f%%)", c.elementalWeight() * 100f))
                            .withStyle(ChatFormatting.DARK_GRAY)));
        }

        // Show total
        lines.add(Component.literal("  Total: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.format("%.1f", totalFinal))
                        .withStyle(ChatFormatting.WHITE)));
    }

    /**
     * Adds recovery info.
     *
     * <p>Only shows recovery stats that are > 0.</p>
     *
     * <p>Example output:</p>
     * <pre>
     * Recovery 2.5 HP per hit
     * Recovery 8.0 Stamina per hit
     * </pre>
     *
     * @param healthPerHit   Health recovery per hit (0 = skip)
     * @param resourcePerHit Resource recovery per hit (0 = skip)
     */
    public void recovery(float healthPerHit, float resourcePerHit) {
        // Health recovery needs no player. Resource recovery below needs one to look up the class
        // resource name.
        if (healthPerHit > 0) {
            lines.add(Component.literal("Recovery ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format("%.1f", healthPerHit))
                            .withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(" HP per hit").withStyle(ChatFormatting.GRAY)));
        }
        // A null player silently drops the resource recovery line even when resourcePerHit is
        // positive.
        if (resourcePerHit > 0 && player != null) {
            var component = LeklaiEntityComponents.PLAYER_CLASS.get(player);
            ResourceTypeData resourceType = component.getClassManager().getResourceType();
            lines.add(Component.literal("Recovery ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format("%.1f", resourcePerHit))
                            .withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(" " + resourceType.displayName() + " per hit")
                            .withStyle(ChatFormatting.GRAY)));
        }
    }

    /**
     * Any flag value other than CC_PVP or CC_PVE behaves like CC_ALL and adds no suffix.
     */
    public static final int CC_ALL = 0;
    public static final int CC_PVP = 1;
    public static final int CC_PVE = 2;

    /**
     * Adds CC (Crowd Control) info.
     *
     * <p>Shows the CC type, tier (Hard/Soft), and duration if specified.</p>
     * <pre>
     * Applies: Stagger [Hard]
     * Applies: Stagger [Hard] 3.0s
     * Applies: Knockback [Soft] 2.0s (PVP only)
     * </pre>
     *
     * @param type     The CC type from PlayerCCResistanceComponent
     * @param duration Duration in seconds (0 = no duration shown)
     * @param pvpFlag  0=applies to all, 1=PVP only, 2=PVE only
     */
    public SkillTooltipBuilder ccInfo(PlayerCCResistanceComponent.CCType type, float duration, int pvpFlag) {
        String name = formatCCName(type);

        // Color based on tier: Hard = red, Soft = gold
        Style ccStyle;
        String tierLabel;
        // Every tier other than HARD is labelled "[Soft]".
        if (type.tier == PlayerCCResistanceComponent.CCTier.HARD) {
            ccStyle = Style.EMPTY.withColor(TextColor.fromRgb(0xFF5555)); // red
            tierLabel = "[Hard]";
        } else {
            ccStyle = Style.EMPTY.withColor(TextColor.fromRgb(0xFFAA00)); // gold
            tierLabel = "[Soft]";
        }

        MutableComponent line = Component.literal("Applies: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(name + " ").withStyle(ccStyle))
                .append(Component.literal(tierLabel + " ").withStyle(ccStyle));

        // A zero or negative duration omits the time, leaving a trailing space after the tier
        // label.
        if (duration > 0) {
            line.append(Component.literal(String.format("%.1fs", duration))
                    .withStyle(ChatFormatting.WHITE));
        }

        if (pvpFlag == CC_PVP) {
            line.append(Component.literal(" (PVP only)").withStyle(ChatFormatting.DARK_GRAY));
        } else if (pvpFlag == CC_PVE) {
            line.append(Component.literal(" (PVE only)").withStyle(ChatFormatting.DARK_GRAY));
        }
        lines.add(line);
        return this;
    }

    /**
     * Adds CC info with duration (applies to all).
     */
    public SkillTooltipBuilder ccInfo(PlayerCCResistanceComponent.CCType type, float duration) {
        return ccInfo(type, duration, CC_ALL);
    }

    /**
     * Adds CC info without duration.
     */
    public SkillTooltipBuilder ccInfo(PlayerCCResistanceComponent.CCType type, int pvpFlag) {
        return ccInfo(type, 0, pvpFlag);
    }

    /**
     * Capitalizes only the first character of the constant. An underscore in the name stays as it
     * is.
     */
    private String formatCCName(PlayerCCResistanceComponent.CCType type) {
        String name = type.name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    /**
     * Adds hit breakdown when skill has multiple hits with different multipliers.
     *
     * <p>Example output:</p>
     * <pre>
     * Hits: 80% → 100% → 120%
     * </pre>
     *
     * @param hitMultipliers The damage multiplier for each hit (e.g. 0.8f, 1.0f, 1.2f)
     */
    public SkillTooltipBuilder hitBreakdown(float... hitMultipliers) {
        // A null array, an empty array or a single multiplier adds no line, because one hit has
        // nothing to break down.
        if (hitMultipliers == null || hitMultipliers.length <= 1) return this;

        MutableComponent hitLine = Component.literal("Hits: ").withStyle(ChatFormatting.GRAY);
        for (int i = 0; i < hitMultipliers.length; i++) {
            if (i > 0) {
                hitLine.append(Component.literal(" → ").withStyle(ChatFormatting.DARK_GRAY));
            }
            // Only values strictly above 1.0 are green. For 0.8, 1.0, 1.2 the output is "80% →
            // 100% → 120%", with just the last one green.
            ChatFormatting color = hitMultipliers[i] > 1f ? ChatFormatting.GREEN : ChatFormatting.WHITE;
            hitLine.append(Component.literal(String.format("%.0f%%", hitMultipliers[i] * 100f))
                    .withStyle(color));
        }
        lines.add(hitLine);
        return this;
    }

    /**
     * Adds protection phases line showing I-Frame → Super Armor → etc.
     *
     * <p>Example output:</p>
     * <pre>
     * Protection: I-Frame → Super Armor
     * </pre>
     */
    public SkillTooltipBuilder protectionPhases(Protection... phases) {
        // Null or no phases add no line. Phases are shown in the given order, duplicates included.
        if (phases == null || phases.length == 0) return this;

        MutableComponent line = Component.literal("Protection: ").withStyle(ChatFormatting.GRAY);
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

    /**
     * Adds resource cost (from skill) and cooldown (from skill) information.
     *
     * <p>Uses the skill's getResourceCost() and getCooldown() methods.</p>
     */
    public void resourceInfo() {
        // Without a player, neither the cost line nor the cooldown line is added, although the
        // cooldown needs no player.
        if (player == null) return;

        var component = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        ResourceTypeData resourceType = component.getClassManager().getResourceType();

        // Resource cost
        float cost = skill.getResourceCost(skillLevel);
        // The cost is printed with no decimals, so a fractional cost is rounded, e.g. 12.6 shows
        // "13". A cost of zero or less adds no line.
        if (cost > 0) {
            lines.add(Component.literal("Cost: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format("%.0f", cost))
                            .withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(" " + resourceType.displayName())
                            .withStyle(ChatFormatting.GRAY)));
        }

        // Cooldown
        float cooldown = skill.getCooldown(skillLevel);
        // The cooldown is shown in seconds to one decimal, and only when positive.
        if (cooldown > 0) {
            lines.add(Component.literal("Cooldown: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format("%.1f", cooldown))
                            .withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal("s")
                            .withStyle(ChatFormatting.GRAY)));
        }
    }

    /**
     * Adds context-specific information based on the tooltip context.
     * Handles learning/upgrade/binding information.
     */
    public SkillTooltipBuilder contextInfo() {
        // Switching on a null context throws a NullPointerException. Contexts not listed here add
        // nothing.
        return switch (context) {
            case LEARNING_SCREEN -> {
                addLearningInfo();
                yield this;
            }
            case BINDING_SCREEN -> {
                addBindingInfo();
                yield this;
            }
            case BINDING_SLOT -> {
                addBindingSlotInfo();
                yield this;
            }
            default -> this; // other contexts don't need special info
        };
    }

    /**
     * Adds learning screen specific information.
     */
    private void addLearningInfo() {
        // Always begins with a blank separator line, whether or not the skill is learned.
        lines.add(Component.literal(""));

        if (isLearned) {
            // Show upgrade info
            var component = LeklaiEntityComponents.PLAYER_CLASS.get(player);
            int classPoints = component.getClassManager().getClassStatPoints();
            // The upgrade cost is shown only when the skill is below max level and the player
            // already has enough class points. A player short of points sees no upgrade line at
            // all.
            boolean canUpgrade = skillLevel < skill.getMaxSkillLevel() && classPoints >= skill.getUpgradeClassPointCost();

            if (canUpgrade) {
                lines.add(Component.literal("Upgrade Cost: ")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(String.valueOf(skill.getUpgradeClassPointCost()))
                                .withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal(" points")
                                .withStyle(ChatFormatting.GRAY)));
            }

            // Show unlearn info for non-default skills
            if (!skill.isDefaultSkill()) {
                lines.add(Component.literal("Right-click to unlearn")
                        .withStyle(ChatFormatting.GRAY));
            }
        } else {
            // Show learn cost
            lines.add(Component.literal("Learn Cost: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.valueOf(skill.getBaseClassPointCost()))
                            .withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(" points")
                            .withStyle(ChatFormatting.GRAY)));
        }
    }

    /**
     * Adds binding screen specific information for available skills.
     */
    private void addBindingInfo() {
        if (isLearned) {
            // Skills that are not castable can always be bound. Castable ones can be bound only if
            // allowQuickSlot() is true. The blank line and hint are added together or not at all,
            // and unlearned skills get nothing here.
            boolean canBindToSlot = !(skill instanceof com.fenrolor.leklai.system.skill.CastableSkill castable) || castable.allowQuickSlot();

            if (!canBindToSlot) {
                return;
            }

            lines.add(Component.literal(""));
            lines.add(Component.literal("Click to select for binding")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Adds slot-specific information for skill slots.
     */
    private void addBindingSlotInfo() {
        lines.add(Component.literal(""));
        lines.add(Component.literal("Right-click to unbind")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Adds key binding information if the skill is castable.
     * Shows in format: "Key Binding: [Icon]" or "Key Binding: LEFT_CLICK + [Icon]"
     */
    public SkillTooltipBuilder castableInfo() {
        if (!(skill instanceof CastableSkill castable)) return this;

        // getActivationKeys() must not return null because its length is read directly. An empty
        // array means there are no fixed keys.
        boolean hasActivationKeys = castable.getActivationKeys().length > 0;
        boolean hasDirectionalActivation = castable instanceof DirectionalCastInputSkill directional
                && directional.requiresMovementInputForActivation();
        // Post-skill chains take precedence. Such skills never get a "Key Binding:" line, and
        // their keys appear under "Press [...] after skill" instead.
        if (SkillActivation.Queries.isPostSkillActivation(castable)) {
            lines.add(Component.literal("Chain After: ")
                    .withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(SkillActivation.Queries.getPostSkillChainDisplay(castable))
                            .withStyle(ChatFormatting.WHITE)));

            // With neither fixed keys nor a directional requirement, only the "Chain After" line
            // is added.
            if (hasActivationKeys || hasDirectionalActivation) {
                MutableComponent pressAfter = Component.empty();
                pressAfter.append(Component.literal("  Press [").withStyle(ChatFormatting.GRAY));
                appendActivationDisplay(pressAfter, castable);
                pressAfter.append(Component.literal("] after skill").withStyle(ChatFormatting.GRAY));
                lines.add(pressAfter);
            }
        } else if (hasActivationKeys || hasDirectionalActivation) {
            MutableComponent line = Component.literal("Key Binding: ");
            appendActivationDisplay(line, castable);
            lines.add(line);
        }
        return this;
    }

    private void appendActivationDisplay(MutableComponent line, CastableSkill castable) {
        int[] activationKeys = castable.getActivationKeys();
        if (activationKeys.length > 0) {
            appendKeyIcons(line, activationKeys);
        }

        if (castable instanceof DirectionalCastInputSkill directional
                && directional.requiresMovementInputForActivation()) {
            // The "+" joiner is added only when fixed keys precede the directional group. The
            // result is keys joined by "+", then "+", then the directional options in brackets
            // separated by "/".
            if (activationKeys.length > 0) {
                line.append(Component.literal("+").withStyle(ChatFormatting.GRAY));
            }
            appendDirectionalKeyOptions(line, directional.getDirectionalActivationKeys());
        }
    }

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

    /**
     * Appends key icons to the component, joining multiple keys with "+".
     */
    private void appendKeyIcons(MutableComponent line, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                line.append(Component.literal("+").withStyle(ChatFormatting.GRAY));
            }
            line.append(createKeyComponent(keys[i]));
        }
    }

    /**
     * Creates a key component (icon or text) for a single key.
     */
    private MutableComponent createKeyComponent(int key) {
        // Check for wide key first
        String wideKeyChar = InputKeyAtlas.Wide.getWideKeyIcon(key);
        // The wide icon is checked first, so a key that has both kinds renders wide. Plain text is
        // used only when neither icon exists.
        if (wideKeyChar != null) {
            return InputKeyAtlas.createKeyIconWide(wideKeyChar).withStyle(ChatFormatting.WHITE);
        }

        // Check for standard key
        String keyChar = InputKeyAtlas.getKeyIcon(key);
        if (keyChar != null) {
            return InputKeyAtlas.createKeyIcon(keyChar).withStyle(ChatFormatting.WHITE);
        }

        // Fallback to the key's display name when no icon exists
        return Component.literal(getKeyName(key)).withStyle(ChatFormatting.WHITE);
    }

    /**
     * Codes 0 through 6 are looked up as mouse buttons, and every other code as a keyboard keysym.
     */
    private String getKeyName(int key) {
        // Handle mouse buttons separately
        if (key >= 0 && key <= 6) {
            return InputConstants.Type.MOUSE.getOrCreate(key).getDisplayName().getString();
        }
        // Handle keyboard keys - use KEYSYM type
        return InputConstants.Type.KEYSYM.getOrCreate(key).getDisplayName().getString();
    }

    /**
     * Builds and returns the final tooltip lines.
     *
     * @return List of tooltip components
     */
    public List<Component> build() {
        // Returns a copy, so later builder calls do not change a list already returned.
        return new ArrayList<>(lines);
    }

    /**
     * Same casing rule as formatCCName: first character kept, the rest lowercased.
     */
    private String formatElementName(ElementType element) {
        String name = element.name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    /**
     * Converts attribute description ID to short display name.
     * E.g., "attribute.name.generic.physical_attack" -> "Physical Attack"
     */
    private String getAttributeShortName(String descriptionId) {
        // Extract name after last dot
        String name = descriptionId.substring(descriptionId.lastIndexOf('.') + 1);
        // Replace underscores with spaces and capitalize
        name = name.replace('_', ' ');
        // Capitalize first letter of each word
        return Pattern.compile("\\b[a-z]")
                .matcher(name.toLowerCase())
                .replaceAll(m -> m.group().toUpperCase());
    }
}
