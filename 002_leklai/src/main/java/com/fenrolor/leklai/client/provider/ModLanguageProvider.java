/*
 * Registers the English display text for this mod's keys with Fabric's data generator, which
 * writes them out as the en_us language file. Fabric calls generateTranslations with one
 * TranslationBuilder, and that method passes the builder to ten private helpers in turn. Each
 * helper adds fixed key and text pairs for one area: item groups, combat text, tooltips, the
 * player info screen, attributes, config screens, classes, skills, skill failure messages and life
 * skill ranks. The helpers share no state but the builder and the two suffix fields. Class and
 * skill keys are built from registry objects; every other key is a string literal.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.init.LeklaiPlayerClasses;
import com.fenrolor.leklai.common.init.ModClassesSkill;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricLanguageProvider;
import net.minecraft.class_7225;

import org.jspecify.annotations.NonNull;

/**
 * Each entry is only a key and an English string. Nothing here reads game state, so a stat value
 * on the info screen or in a tooltip is filled in by whatever code later looks up the key.
 */
public class ModLanguageProvider extends FabricLanguageProvider {
    /**
     * Suffix added to a class or skill key string to form its display name key; generateClasses
     * and generateSkills use it.
     */
    private final String NAME=".name";
    /**
     * Matching suffix for the description key. It is used with the same base string as NAME, so
     * each class or skill gets one name key and one description key.
     */
    private final String DESC=".desc";
    /**
     * Fabric's datagen builds this provider and hands over the output target and a future for
     * registry lookups; neither is read here.
     */
    public ModLanguageProvider(FabricDataOutput dataOutput, CompletableFuture<class_7225.class_7874> registryLookup) {
        // The locale code "en_us" fixes the file this provider writes. A provider for another
        // language would pass its own code and repeat every key below.
        super(dataOutput, "en_us", registryLookup);
    }

    /**
     * Fabric datagen calls this once per run. The wrapperLookup parameter is passed in but is not
     * read in this method.
     */
    @Override
    public void generateTranslations(class_7225.@NonNull class_7874 wrapperLookup, @NonNull TranslationBuilder translate) {
        // The helpers all add to the same builder, and none reads another's entries. Fabric's
        // builder rejects a key that was already added, so a new entry must not reuse a key from
        // any helper.
        generateItemGroups(translate);
        generateElementalTranslations(translate);
        generateTextIndicator(translate);
        generatePlayerInfoScreen(translate);
        generateAttributeTranslations(translate);
        generateConfig(translate);
        generateClasses(translate);
        generateSkills(translate);
        generateSkillFailMessages(translate);
        generateLifeskillRanks(translate);
    }
    /**
     * Adds labels for three creative inventory tabs. Each key is itemGroup.leklai. followed by the
     * tab's name, so a tab registered with another name shows its raw key.
     */
    private void generateItemGroups(TranslationBuilder translate) {
        // The stored text must match the key that the item group itself sets as its display name,
        // or the tab shows the untranslated key instead.
        translate.add("itemGroup.leklai.consumables", "Leklai Consumables");
        translate.add("itemGroup.leklai.combat", "Leklai Combat");
        translate.add("itemGroup.leklai.main", "Leklai");
    }
    /**
     * Adds short labels under leklai.text.: missing, critical, back attack, down attack, immune
     * and stun. The keys name kinds of hit result.
     */
    private void generateTextIndicator(TranslationBuilder translate) {
        translate.add("leklai.text.missing", "Missing");
        translate.add("leklai.text.critical", "Critical");
        translate.add("leklai.text.back", "Back Attack");
        translate.add("leklai.text.down", "Down Attack");
        translate.add("leklai.text.immune", "Immune");
        translate.add("leklai.text.stun", "Stun");
    }
    /**
     * Adds tooltip headings and the display names for combat types, combat resistances, and twelve
     * damage and resistance elements. Keys are built by joining a prefix and a lowercase suffix,
     * so tooltip + "power_budget" gives tooltip.leklai.power_budget.
     */
    private void generateElementalTranslations(TranslationBuilder translate) {
        // Of these prefixes only tooltip carries the leklai segment. The combat and element
        // prefixes start straight with their category name.
        final String tooltip = "tooltip.leklai.";
        final String combat = "combat_type.";
        final String combatRes = "combat_resistance.";
        final String damageElem = "damage_element.";
        final String resistElem = "resistance_element.";

        // ════ Main Tooltip Section ════
        translate.add(tooltip + "power_budget", "Power: %s");
        // Headings for sections of a weapon tooltip, plus the two handedness labels. None of these
        // strings take an argument.
        translate.add(tooltip + "base_weapon", "Base Weapon");
        translate.add(tooltip + "melee_bonus", "Melee Bonus");
        translate.add(tooltip + "other_attributes", "Other Attributes");
        translate.add(tooltip + "combat_bonuses", "Combat Bonuses");
        translate.add(tooltip + "combat_resistances", "Combat Resistances");
        translate.add(tooltip + "one_handed", "One Handed");
        translate.add(tooltip + "two_handed", "Two Handed");

        // ════ Combat Types ════
        translate.add(combat + "melee", "Melee");
        // Names for the four combat types. The three resistance keys below cover melee, ranged and
        // magic only, so hybrid has no combat_resistance entry.
        translate.add(combat + "ranged", "Ranged");
        translate.add(combat + "magic", "Magic");
        translate.add(combat + "hybrid", "Hybrid");

        // ════ Combat Resistances ════
        translate.add(combatRes + "melee", "Melee Resistance");
        // The second part of a key, ranged, is the same across combat_type and combat_resistance,
        // so code can build either key from one type name by changing the prefix.
        translate.add(combatRes + "ranged", "Ranged Resistance");
        translate.add(combatRes + "magic", "Magic Resistance");

        // ════ Elemental Resistances Section ════
        translate.add(tooltip + "elemental_resistances", "Elemental Resistances");
        // Like power_budget, this text holds one %s. Minecraft's translatable text puts its first
        // argument there, so Resistance: %s with argument 12 shows as Resistance: 12.
        translate.add(tooltip + "resistance_budget", "Resistance: %s");

        // ════ Damage Elements ════
        translate.add(damageElem + "neutral", "Neutral");
        // Twelve elements, in the same order, appear in each elemental block in this class:
        // neutral, fire, cold, electric, water, wind, holy, earth, poison, shadow, ghost and
        // undead. Adding an element means adding an entry in each block.
        translate.add(damageElem + "fire", "Fire");
        translate.add(damageElem + "cold", "Cold");
        translate.add(damageElem + "electric", "Electric");
        translate.add(damageElem + "water", "Water");
        translate.add(damageElem + "wind", "Wind");
        translate.add(damageElem + "holy", "Holy");
        translate.add(damageElem + "earth", "Earth");
        translate.add(damageElem + "poison", "Poison");
        translate.add(damageElem + "shadow", "Shadow");
        translate.add(damageElem + "ghost", "Ghost");
        translate.add(damageElem + "undead", "Undead");

        // ════ Resistance Elements ════
        translate.add(resistElem + "neutral", "Neutral Resistance");
        translate.add(resistElem + "fire", "Fire Resistance");
        translate.add(resistElem + "cold", "Cold Resistance");
        translate.add(resistElem + "electric", "Electric Resistance");
        translate.add(resistElem + "water", "Water Resistance");
        translate.add(resistElem + "wind", "Wind Resistance");
        translate.add(resistElem + "holy", "Holy Resistance");
        translate.add(resistElem + "earth", "Earth Resistance");
        translate.add(resistElem + "poison", "Poison Resistance");
        translate.add(resistElem + "shadow", "Shadow Resistance");
        translate.add(resistElem + "ghost", "Ghost Resistance");
        translate.add(resistElem + "undead", "Undead Resistance");
    }
    /**
     * Adds the titles, section headers and stat lines for the player information screen. Stat keys
     * use the leklai.info. prefix and the screen and class info keys use leklai.gui.
     */
    void generatePlayerInfoScreen(TranslationBuilder translate) {
        // Stat lines carry tokens that start with $, such as $phyd. These are not format
        // specifiers, so the builder stores them as literal text, and the token must be replaced
        // with a number before the line is shown.
        final String key = "leklai.info.";
        final String gui = "leklai.gui.";

        // The two prefixes differ, so a screen title is at leklai.gui.player_info.title while a
        // stat line such as physical is at leklai.info.physical.
        translate.add(gui + "player_info.title", "Player Information");
        translate.add(gui + "player_info.header", "Player Stats");
        translate.add(gui + "player_info.header_level", "Stats");
        translate.add(gui + "classinfo.noclasses", "No Classes Found");

        // Section headers
        translate.add(key + "header_attributes", "STATS");
        // Section headers are upper case in the stored text itself, so the screen shows them as
        // written without changing their case.
        translate.add(key + "header_combat", "COMBAT POWER");
        translate.add(key + "header_precision", "PRECISION & CRITICAL");
        translate.add(key + "header_defense", "DEFENSIVE STATS");
        translate.add(key + "header_recovery", "REGENERATION");
        translate.add(key + "header_elemental_damage", "ELEMENTAL DAMAGE");
        translate.add(key + "header_elemental_resist", "ELEMENTAL RESISTANCES");
        translate.add(key + "header_utility", "UTILITY");
        translate.add(key + "header_classbonus", "BONUS STATS");

        // Attack stats
        translate.add(key + "physical", "Base Attack Power: $phyd");
        // Each token is unique to its line, so a replacement only has to find one known token in
        // one string. For example, with $spelld set to 40 the line shows as Base Spell Power: 40.
        translate.add(key + "spell", "Base Spell Power: $spelld");

        translate.add(key + "melee_damage", "Melee Damage Bonus: $meleed");
        // A % right after a token is literal text, so a multiplier stored as 25 shows as Melee
        // Damage Multiplier: 25%. The value put in must already be a percentage, not a fraction.
        translate.add(key + "melee_mult", "Melee Damage Multiplier: $meleem%");

        translate.add(key + "projectile_damage", "Projectile Damage Bonus: $projd");
        translate.add(key + "projectile_mult", "Projectile Damage Multiplier: $projm%");

        translate.add(key + "magic_damage", "Magic Damage Bonus: $mdmg");
        translate.add(key + "magic_mult", "Magic Damage Multiplier: $mdmgm%");

        translate.add(key + "attack_speed", "Attack Speed: $asp");
        translate.add(key + "accuracy", "Accuracy Rating: $acc");
        translate.add(key + "critical_chance", "Critical Hit Chance: $ccn%");
        translate.add(key + "critical_damage", "Critical Hit Damage: $cdmg%");
        translate.add(key + "backattack_damage", "Back Attack Damage: $bkdmg%");
        translate.add(key + "special_damage", "Special Damage: $spedmg%");

        // Health & defense
        translate.add(key + "health", "Current Health: $hp");
        // Health and defense lines each use one token, e.g. $maxhp for the maximum and $hp for the
        // current value.
        translate.add(key + "max_health", "Maximum Health: $maxhp");
        translate.add(key + "defense", "Armor Rating: $dp");
        translate.add(key + "damage_reduction", "Damage Reduction: $drec%");
        translate.add(key + "evasion", "Evasion Rating: $eva");

        // Resistances
        translate.add(key + "magic_resistance", "Magic Resistance: $mresis%");
        translate.add(key + "projectile_resistance", "Projectile Resistance: $presis%");
        translate.add(key + "melee_resistance", "Melee Resistance: $meleeresis%");

        // Flat reduction stats
        translate.add(key + "flat_magic_reduction", "Flat Magic Reduction: $flatmag");
        translate.add(key + "flat_projectile_reduction", "Flat Projectile Reduction: $flatproj");
        translate.add(key + "flat_melee_reduction", "Flat Melee Reduction: $flatmelee");

        // ════════════════════════════════════════════════════════════════
        // ELEMENTAL DAMAGE (Attack Types)
        // ════════════════════════════════════════════════════════════════
        translate.add(key + "natu_damage", "Neutral Damage: $natud");
        // The neutral element uses natu in its damage keys and tokens but neutral in its
        // resistance key and natu in its flat reduction key. Code that builds keys from an element
        // name has to follow each block's own stem.
        translate.add(key + "natu_mult", "Neutral Damage Multiplier: $natum%");

        translate.add(key + "fire_damage", "Fire Damage: $fired");
        translate.add(key + "fire_mult", "Fire Damage Multiplier: $firem%");

        translate.add(key + "cold_damage", "Cold Damage: $coldd");
        translate.add(key + "cold_mult", "Cold Damage Multiplier: $coldm%");

        translate.add(key + "electric_damage", "Electric Damage: $elecd");
        translate.add(key + "electric_mult", "Electric Damage Multiplier: $elecm%");

        translate.add(key + "water_damage", "Water Damage: $waterd");
        translate.add(key + "water_mult", "Water Damage Multiplier: $waterm%");

        translate.add(key + "wind_damage", "Wind Damage: $windd");
        translate.add(key + "wind_mult", "Wind Damage Multiplier: $windm%");

        translate.add(key + "holy_damage", "Holy Damage: $holyd");
        translate.add(key + "holy_mult", "Holy Damage Multiplier: $holym%");

        translate.add(key + "earth_damage", "Earth Damage: $earthd");
        translate.add(key + "earth_mult", "Earth Damage Multiplier: $earthm%");

        translate.add(key + "poison_damage", "Poison Damage: $poisond");
        translate.add(key + "poison_mult", "Poison Damage Multiplier: $poisonm%");

        translate.add(key + "shadow_damage", "Shadow Damage: $shadowd");
        translate.add(key + "shadow_mult", "Shadow Damage Multiplier: $shadowm%");

        translate.add(key + "ghost_damage", "Ghost Damage: $ghostd");
        translate.add(key + "ghost_mult", "Ghost Damage Multiplier: $ghostm%");

        translate.add(key + "undead_damage", "Undead Damage: $undeadd");
        translate.add(key + "undead_mult", "Undead Damage Multiplier: $undeadm%");

        // ════════════════════════════════════════════════════════════════
        // ELEMENTAL RESISTANCES
        // ════════════════════════════════════════════════════════════════
        translate.add(key + "neutral_resistance", "Neutral Resistance: $natures%");
        // Resistance lines end in a literal % after their token. The flat reduction lines below
        // have no %, so they expect a plain amount.
        translate.add(key + "fire_resistance", "Fire Resistance: $fireres%");
        translate.add(key + "cold_resistance", "Cold Resistance: $coldres%");
        translate.add(key + "electric_resistance", "Electric Resistance: $elecres%");
        translate.add(key + "water_resistance", "Water Resistance: $waterres%");
        translate.add(key + "wind_resistance", "Wind Resistance: $windres%");
        translate.add(key + "holy_resistance", "Holy Resistance: $holyres%");
        translate.add(key + "earth_resistance", "Earth Resistance: $earthres%");
        translate.add(key + "poison_resistance", "Poison Resistance: $poisonres%");
        translate.add(key + "shadow_resistance", "Shadow Resistance: $shadowres%");
        translate.add(key + "ghost_resistance", "Ghost Resistance: $ghostres%");
        translate.add(key + "undead_resistance", "Undead Resistance: $undeadres%");

        // ════════════════════════════════════════════════════════════════
        // ELEMENTAL FLAT REDUCTIONS
        // ════════════════════════════════════════════════════════════════
        translate.add(key + "flat_neutral_reduction", "Flat Neutral Reduction: $flatnatu");
        // Each element has one flat reduction line. Its token is flat followed by a short element
        // name, such as $flatelec for electric.
        translate.add(key + "flat_fire_reduction", "Flat Fire Reduction: $flatfire");
        translate.add(key + "flat_cold_reduction", "Flat Cold Reduction: $flatcold");
        translate.add(key + "flat_electric_reduction", "Flat Electric Reduction: $flatelec");
        translate.add(key + "flat_water_reduction", "Flat Water Reduction: $flatwater");
        translate.add(key + "flat_wind_reduction", "Flat Wind Reduction: $flatwind");
        translate.add(key + "flat_holy_reduction", "Flat Holy Reduction: $flatholy");
        translate.add(key + "flat_earth_reduction", "Flat Earth Reduction: $flatearth");
        translate.add(key + "flat_poison_reduction", "Flat Poison Reduction: $flatpoison");
        translate.add(key + "flat_shadow_reduction", "Flat Shadow Reduction: $flatshadow");
        translate.add(key + "flat_ghost_reduction", "Flat Ghost Reduction: $flatghost");
        translate.add(key + "flat_undead_reduction", "Flat Undead Reduction: $flatundead");

        // ════════════════════════════════════════════════════════════════
        // UTILITY & RECOVERY
        // ════════════════════════════════════════════════════════════════
        translate.add(key + "nature_health_regen", "Health Regeneration: $nhrg/sec");
        // heal_effective shows its token as a percent. The regen rate line below puts sec after
        // the number, so its value must already be in seconds.
        translate.add(key + "heal_effective", "Healing Effectiveness: $hef%");
        translate.add(key + "max_resource", "Max Resource: $resource");
        translate.add(key + "resource_regen", "Resource Regen: $resregen");
        // Unlike the line above it, which shows the amount regenerated, this line shows a time
        // period for resource regen.
        translate.add(key + "resource_regen_rate", "Resource Regen Rate: $resrate sec");
        translate.add(key + "max_weight", "Max Weight: $weight");

        // Core Stats
        translate.add(key + "strength", "Strength: $str");
        // The six core stats use three letter tokens. The class bonus lines below use the same
        // tokens with a c in front, e.g. $str and $cstr.
        translate.add(key + "agility", "Agility: $agi");
        translate.add(key + "vitality", "Vitality: $vit");
        translate.add(key + "intelligence", "Intelligence: $int");
        translate.add(key + "dexterity", "Dexterity: $dex");
        translate.add(key + "luck", "Luck: $luk");

        // Class Bonus Stats
        translate.add(key + "classbonus.strength", "Strength: $cstr");
        // Class bonus lines have the same text as the core stat lines but their own keys and
        // tokens, so both sets can be on screen with different numbers.
        translate.add(key + "classbonus.agility", "Agility: $cagi");
        translate.add(key + "classbonus.vitality", "Vitality: $cvit");
        translate.add(key + "classbonus.intelligence", "Intelligence: $cint");
        translate.add(key + "classbonus.dexterity", "Dexterity: $cdex");
        translate.add(key + "classbonus.luck", "Luck: $cluk");
    }
    /**
     * Adds the text for the config screen: each category has a name and a tooltip, and each group
     * or option has a label and a description. It also adds one key binding name, outside the
     * config prefix.
     */
    private void generateConfig(TranslationBuilder translate) {
        // Every config key starts with config.leklai. A description always sits at the option's
        // own key plus .description, e.g. config.leklai.ui.autohide.description.
        final String cfg = "config.leklai.";

        // ════ Mod Title and Categories ════
        translate.add(cfg + "title", "Leklai Configuration");
        // Categories use .tooltip instead of .description for their extra text, so a screen that
        // builds keys has to choose the suffix by what kind of entry it is.
        translate.add(cfg + "category.ui", "UI & Visual");
        translate.add(cfg + "category.ui.tooltip", "Configure visual elements and UI display settings");

        // ════ UI Display Settings ════
        translate.add(cfg + "ui.display", "Display Settings");
        translate.add(cfg + "ui.display.description", "Adjust scale and timing for UI elements");

        // The description shows scale as a fraction, so 0.5 means half size and 1 means full size,
        // even though the label says percent.
        translate.add(cfg + "ui.lvbarscale", "Level Bar Scale (%)");
        translate.add(cfg + "ui.lvbarscale.description", "Adjust the scale of the level progress bar (0.5 = 50% | 1 = 100%)");

        translate.add(cfg + "ui.autohide", "Auto Hide Duration");
        translate.add(cfg + "ui.autohide.description", "Time in seconds before UI elements auto-hide");

        // ════ Combat Visual Settings ════
        translate.add(cfg + "ui.combat", "Combat Indicators");
        translate.add(cfg + "ui.combat.description", "Configure damage and combat visual feedback");

        translate.add(cfg + "ui.crit_indicator", "Show Critical Hit Indicator");
        translate.add(cfg + "ui.crit_indicator.description", "Display visual indicator for critical hits");

        translate.add(cfg + "ui.miss_indicator", "Show Miss Indicator");
        translate.add(cfg + "ui.miss_indicator.description", "Display visual indicator for missed attacks");

        translate.add(cfg + "ui.damage_indicator", "Show Damage Indicator");
        translate.add(cfg + "ui.damage_indicator.description", "Display visual indicator amount of damage / elemental damage");

        // The description says the colour is given in hex. This only tells players the format;
        // nothing here checks or parses a value.
        translate.add(cfg + "ui.crit_color", "Critical Hit Color");
        translate.add(cfg + "ui.crit_color.description", "Color for critical hit damage numbers (hex format)");

        // ════ Toast Notification Settings ════
        translate.add(cfg + "ui.toast", "Toast Notifications");
        translate.add(cfg + "ui.toast.description", "Configure notification toast appearance and positioning");

        translate.add(cfg + "ui.toast.enable", "Enable Toast Notifications");
        translate.add(cfg + "ui.toast.enable.description", "Show notification toasts for various events");

        translate.add(cfg + "ui.toast.position_left", "Toast Position on Left Side");
        translate.add(cfg + "ui.toast.position_left.description", "Position toast notifications on the left side of the screen");

        translate.add(cfg + "ui.toast.y_offset", "Toast Vertical Offset");
        translate.add(cfg + "ui.toast.y_offset.description", "Vertical offset from the top of the screen");

        translate.add(cfg + "ui.toast.margin", "Toast Margin from Edge");
        translate.add(cfg + "ui.toast.margin.description", "Horizontal margin from the screen edge");

        translate.add(cfg + "ui.toast.scale", "Toast Scale (%)");
        translate.add(cfg + "ui.toast.scale.description", "Scale percentage for toast notifications (0.5 = 50% | 1 = 100%)");

        // ════ Screen Fixes ════
        translate.add(cfg + "ui.fixes", "Screen Fixes");
        translate.add(cfg + "ui.fixes.description", "Fix various display issues");

        translate.add(cfg + "ui.fix_heart", "Fix Heart Screen Display");
        translate.add(cfg + "ui.fix_heart.description", "Apply fixes for heart display rendering issues");

        translate.add(cfg + "ui.show_resource_bar", "Show Resource Bar");
        translate.add(cfg + "ui.show_resource_bar.description", "Display the resource bar (mana/rage) above the food bar");

        translate.add(cfg + "ui.post_process_range", "Post-Process Range");
        translate.add(cfg + "ui.post_process_range.description", "Maximum block distance for post-processing visual effects (glow, trails, etc.)");

        // ════ Party HUD Settings ════
        translate.add(cfg + "ui.party_hud", "Party HUD");
        translate.add(cfg + "ui.party_hud.description", "Customize the party overlay size and layout");

        translate.add(cfg + "ui.party_hud.scale", "Party HUD Scale (%)");
        translate.add(cfg + "ui.party_hud.scale.description", "Scale the entire party HUD panel (0.5 = 50% | 1 = 100% | 2 = 200%)");

        // ════ Gameplay General Settings ════
        translate.add(cfg + "category.gameplay", "Gameplay General");
        // Gameplay options cover party size, the stat cap, skill unlearning, food healing,
        // environment damage and collision. Each has a label and a description.
        translate.add(cfg + "category.gameplay.tooltip", "General gameplay settings and mechanics");

        translate.add(cfg + "gameplay.general", "General Settings");
        translate.add(cfg + "gameplay.general.description", "Core gameplay configuration options");

        translate.add(cfg + "gameplay.max_party_size", "Max Party Size");
        translate.add(cfg + "gameplay.max_party_size.description", "Maximun value that party can allow player to join");

        translate.add(cfg + "gameplay.max_stat", "Maximum Stat Value");
        translate.add(cfg + "gameplay.max_stat.description", "Maximum value that any stat can reach");

        translate.add(cfg + "gameplay.unlearn_skill", "Allow Skill Unlearning");
        translate.add(cfg + "gameplay.unlearn_skill.description", "Allow players to unlearn skills and reset skill points");

        translate.add(cfg + "gameplay.vanilla_food_healing", "Allow Vanilla Food Healing");
        translate.add(cfg + "gameplay.vanilla_food_healing.description", "Allow vanilla food items to heal health directly");

        // This key and its pair are joined with a comma and no space, unlike most adds here; that
        // does not change the stored text.
        translate.add(cfg + "gameplay.environment_damage","Rebalance Environment Damage");
        translate.add(cfg + "gameplay.environment_damage.description", "Change value the fire,lava, lighting damage to apply as player health percentage");

        translate.add(cfg + "gameplay.allow_collide", "Allow Collision");
        translate.add(cfg + "gameplay.allow_collide.description", "LivingEntity(mob) are nolonger pushable");
        // ════ Leveling System Settings ════
        translate.add(cfg + "category.leveling", "Leveling System");
        // The leveling category has two options, maximum level and starting stat points, grouped
        // under the key leveling.config.
        translate.add(cfg + "category.leveling.tooltip", "Configure leveling mechanics and experience tables");

        translate.add(cfg + "leveling.config", "Level Configuration");
        translate.add(cfg + "leveling.config.description", "Basic leveling system settings");

        translate.add(cfg + "leveling.max_level", "Maximum Level");
        translate.add(cfg + "leveling.max_level.description", "Highest level players can achieve");

        translate.add(cfg + "leveling.start_stat", "Starting Stat Points");
        translate.add(cfg + "leveling.start_stat.description", "Stat points given to new players");

        // ════ Death Penalty Settings ════
        translate.add(cfg + "category.death", "Death Penalty");
        translate.add(cfg + "category.death.tooltip", "Configure death penalties and experience loss");

        translate.add(cfg + "death.penalty", "Death Penalty System");
        translate.add(cfg + "death.penalty.description", "Players lose this percentage of current level progress when killed by monsters");

        translate.add(cfg + "death.enable", "Enable Death Penalty");
        translate.add(cfg + "death.enable.description", "Apply experience penalty when player dies to monsters");

        translate.add(cfg + "death.exp_loss", "EXP Loss Percentage");
        // The exp loss value is a fraction of current level progress, so 0.25 means a player loses
        // a quarter of that progress on death.
        translate.add(cfg + "death.exp_loss.description", "Percentage of current level progress lost on death (0.0 = 0%, 1.0 = 100%)");

        // ════ Debug Settings ════
        translate.add(cfg + "category.debug", "Debug");
        // Debug options cover skill visuals, crowd control visuals and a skill phase overlay. Each
        // has a label and a description like the other categories.
        translate.add(cfg + "category.debug.tooltip", "Developer and debugging options - use with caution");

        translate.add(cfg + "debug.developer", "Developer Options");
        translate.add(cfg + "debug.developer.description", "These options are for debugging purposes only");

        translate.add(cfg + "debug.skill_visual", "Skill Visual Debug Mode");
        translate.add(cfg + "debug.skill_visual.description", "Enable visual debugging for skill system");

        translate.add(cfg + "debug.cc_visual", "CC Visual Debug Mode");
        translate.add(cfg + "debug.cc_visual.description", "Enable visual debugging for crowd control system");

        translate.add(cfg + "debug.skill_phase_hud", "Skill Phase Debug HUD");
        translate.add(cfg + "debug.skill_phase_hud.description", "Show an overlay with current skill execution phase information");

        // ════ Lighting Settings ════
        translate.add(cfg + "category.lighting", "Lighting");
        // Lighting has one option, the maximum number of dynamic lights drawn per frame.
        translate.add(cfg + "category.lighting.tooltip", "Configure dynamic light rendering and shadow quality");
        translate.add(cfg + "lighting.settings", "Light Settings");
        translate.add(cfg + "lighting.settings.description", "Control light count and shadow quality");
        translate.add(cfg + "lighting.max_lights", "Max Lights");
        translate.add(cfg + "lighting.max_lights.description", "Maximum number of dynamic lights rendered per frame (higher = more lights but more GPU load)");

        // ════ Key Bindings ════
        translate.add("key.leklai.debug_imgui", "Toggle Debug Overlay");
    }
    /**
     * Adds display names for the mod's attributes, from weapon damage and resistances to the
     * twelve elements and a few special stats. These keys start with attribute.name. and carry no
     * leklai segment, so each one has to match, letter for letter, the translation key set on the
     * attribute it names.
     */
    private void generateAttributeTranslations(TranslationBuilder translator) {
        // Flat and multiplier forms of one stat share a stem and end in _flat or _mult. Melee has
        // melee_attack_damage_flat and melee_attack_damage_mult, shown as Melee Damage (Flat) and
        // Melee Damage Bonus.
        translator.add("attribute.name.health_regen", "Health Regeneration");
        translator.add("attribute.name.passive_health_regen", "Passive Health Regeneration");
        translator.add("attribute.name.resource", "Resource");
        translator.add("attribute.name.resource_regen", "Resource Regeneration");
        translator.add("attribute.name.passive_resource_regen", "Passive Resource Regeneration");
        translator.add("attribute.name.resource_regen_rate", "Resource Regeneration Rate");
        translator.add("attribute.name.accuracy", "Accuracy");
        translator.add("attribute.name.evasion", "Evasion");
        translator.add("attribute.name.crit_damage", "Critical Damage");
        translator.add("attribute.name.crit_chance", "Critical Chance");
        translator.add("attribute.name.back_attack", "Back Attack Damage");
        translator.add("attribute.name.special_attack", "Special Attack Damage");
        translator.add("attribute.name.melee_attack_damage_flat", "Melee Damage (Flat)");
        translator.add("attribute.name.magic_attack_damage_flat", "Magic Damage (Flat)");
        translator.add("attribute.name.projectile_attack_damage_flat", "Projectile Damage (Flat)");
        translator.add("attribute.name.melee_attack_damage_mult", "Melee Damage Bonus");
        translator.add("attribute.name.magic_attack_damage_mult", "Magic Damage Bonus");
        translator.add("attribute.name.projectile_attack_damage_mult", "Projectile Damage Bonus");
        translator.add("attribute.name.melee_resistance", "Melee Resistance");
        translator.add("attribute.name.magic_resistance", "Magic Resistance");
        translator.add("attribute.name.projectile_resistance", "Projectile Resistance");
        translator.add("attribute.name.flat_melee_reduction", "Flat Melee Damage Reduction");
        translator.add("attribute.name.flat_magic_reduction", "Flat Magic Damage Reduction");
        translator.add("attribute.name.flat_projectile_reduction", "Flat Projectile Damage Reduction");

        // ════ Elemental Attack Damage ════
        translator.add("attribute.name.neutral_attack_damage_flat", "Neutral Damage (Flat)");
        // Elemental flat damage keys follow element_attack_damage_flat for each of the twelve
        // elements, spelling neutral out in full unlike the info screen keys.
        translator.add("attribute.name.fire_attack_damage_flat", "Fire Damage (Flat)");
        translator.add("attribute.name.cold_attack_damage_flat", "Cold Damage (Flat)");
        translator.add("attribute.name.electric_attack_damage_flat", "Electric Damage (Flat)");
        translator.add("attribute.name.water_attack_damage_flat", "Water Damage (Flat)");
        translator.add("attribute.name.wind_attack_damage_flat", "Wind Damage (Flat)");
        translator.add("attribute.name.holy_attack_damage_flat", "Holy Damage (Flat)");
        translator.add("attribute.name.earth_attack_damage_flat", "Earth Damage (Flat)");
        translator.add("attribute.name.poison_attack_damage_flat", "Poison Damage (Flat)");
        translator.add("attribute.name.shadow_attack_damage_flat", "Shadow Damage (Flat)");
        translator.add("attribute.name.ghost_attack_damage_flat", "Ghost Damage (Flat)");
        translator.add("attribute.name.undead_attack_damage_flat", "Undead Damage (Flat)");

        // ════ Elemental Attack Multipliers ════
        translator.add("attribute.name.neutral_attack_damage_mult", "Neutral Damage Bonus");
        // The _mult names read as Bonus rather than Multiplier, unlike the info screen lines for
        // the same stats.
        translator.add("attribute.name.fire_attack_damage_mult", "Fire Damage Bonus");
        translator.add("attribute.name.cold_attack_damage_mult", "Cold Damage Bonus");
        translator.add("attribute.name.electric_attack_damage_mult", "Electric Damage Bonus");
        translator.add("attribute.name.water_attack_damage_mult", "Water Damage Bonus");
        translator.add("attribute.name.wind_attack_damage_mult", "Wind Damage Bonus");
        translator.add("attribute.name.holy_attack_damage_mult", "Holy Damage Bonus");
        translator.add("attribute.name.earth_attack_damage_mult", "Earth Damage Bonus");
        translator.add("attribute.name.poison_attack_damage_mult", "Poison Damage Bonus");
        translator.add("attribute.name.shadow_attack_damage_mult", "Shadow Damage Bonus");
        translator.add("attribute.name.ghost_attack_damage_mult", "Ghost Damage Bonus");
        translator.add("attribute.name.undead_attack_damage_mult", "Undead Damage Bonus");

        // ════ Elemental Resistances ════
        translator.add("attribute.name.neutral_resistance", "Neutral Resistance");
        // Resistance keys here share their stem with the info screen keys, e.g. fire_resistance,
        // but sit under a different prefix, so the two sets never clash in the builder.
        translator.add("attribute.name.fire_resistance", "Fire Resistance");
        translator.add("attribute.name.cold_resistance", "Cold Resistance");
        translator.add("attribute.name.electric_resistance", "Electric Resistance");
        translator.add("attribute.name.water_resistance", "Water Resistance");
        translator.add("attribute.name.wind_resistance", "Wind Resistance");
        translator.add("attribute.name.holy_resistance", "Holy Resistance");
        translator.add("attribute.name.earth_resistance", "Earth Resistance");
        translator.add("attribute.name.poison_resistance", "Poison Resistance");
        translator.add("attribute.name.shadow_resistance", "Shadow Resistance");
        translator.add("attribute.name.ghost_resistance", "Ghost Resistance");
        translator.add("attribute.name.undead_resistance", "Undead Resistance");

        // ════ Elemental Resistance Reductions (Flat) ════
        translator.add("attribute.name.flat_neutral_reduction", "Flat Neutral Damage Reduction");
        // Flat reduction keys put flat_ first and the element second, the opposite order of the
        // _flat damage keys above.
        translator.add("attribute.name.flat_fire_reduction", "Flat Fire Damage Reduction");
        translator.add("attribute.name.flat_cold_reduction", "Flat Cold Damage Reduction");
        translator.add("attribute.name.flat_electric_reduction", "Flat Electric Damage Reduction");
        translator.add("attribute.name.flat_water_reduction", "Flat Water Damage Reduction");
        translator.add("attribute.name.flat_wind_reduction", "Flat Wind Damage Reduction");
        translator.add("attribute.name.flat_holy_reduction", "Flat Holy Damage Reduction");
        translator.add("attribute.name.flat_earth_reduction", "Flat Earth Damage Reduction");
        translator.add("attribute.name.flat_poison_reduction", "Flat Poison Damage Reduction");
        translator.add("attribute.name.flat_shadow_reduction", "Flat Shadow Damage Reduction");
        translator.add("attribute.name.flat_ghost_reduction", "Flat Ghost Damage Reduction");
        translator.add("attribute.name.flat_undead_reduction", "Flat Undead Damage Reduction");

        // ════ Special Stats ════
        translator.add("attribute.name.spell_power", "Spell Power");
        // Special stats have no shared pattern; each key is set on its own.
        translator.add("attribute.name.sword_mastery", "Sword Mastery");
        translator.add("attribute.name.spear_mastery", "Spear Mastery");
        translator.add("attribute.name.max_weight", "Maximum Weight");
        translator.add("attribute.name.heal_effective", "Heal Effectiveness");
    }
    /**
     * Only the novice class gets text. Its two keys are the string from method_42094() on NOVICE
     * with NAME or DESC added to the end.
     */
    private void generateClasses(TranslationBuilder translate) {
        // Taking the base from the class object keeps this key the same as the one the class uses,
        // so changing the class's id changes the key here with it.
        translate.add(LeklaiPlayerClasses.NOVICE.method_42094() + NAME, "Novice");
        translate.add(LeklaiPlayerClasses.NOVICE.method_42094() + DESC, "A newbie beginning their journey through this adventure.");
    }
    /**
     * Adds the text shown when a skill cannot be used, one key under leklai.skill.fail. for each
     * reason. A reason with no entry here shows its raw key.
     */
    private void generateSkillFailMessages(TranslationBuilder translate) {
        // Each key ends in a short reason code, so code choosing a message only needs to append
        // that code to the shared prefix.
        translate.add("leklai.skill.fail.cooldown", "Skill is on cooldown");
        translate.add("leklai.skill.fail.resource", "Not enough resource");
        translate.add("leklai.skill.fail.not_learned", "Skill not learned");
        translate.add("leklai.skill.fail.wrong_class", "Cannot use with current class");
        translate.add("leklai.skill.fail.unknown", "Unknown skill");
        translate.add("leklai.skill.fail.condition", "Cannot use right now");
        translate.add("leklai.skill.fail.sitting", "Cannot use while sitting");
    }
    /**
     * Adds the name and description for the basic skill set. The keys come from its id, with NAME
     * or DESC added in the same way as for classes.
     */
    private void generateSkills(TranslationBuilder translate) {
        // The base key comes from id().method_42094() on BASIC_SKILL, not from the skill object
        // itself as in generateClasses.
        translate.add(ModClassesSkill.BASIC_SKILL.id().method_42094() + NAME, "Basic Skill");
        translate.add(ModClassesSkill.BASIC_SKILL.id().method_42094() + DESC, "Essential skills for novice adventurers");
    }
    /**
     * Adds display names for twelve life skill ranks under leklai.lifeskill.rank. Each key's last
     * part is the lower case rank name with an underscore for a space.
     */
    private void generateLifeskillRanks(TranslationBuilder translate) {
        // Lookups go only by key, so the order of these lines does not affect what is shown.
        translate.add("leklai.lifeskill.rank.disciple", "Disciple");
        translate.add("leklai.lifeskill.rank.practitioner", "Practitioner");
        translate.add("leklai.lifeskill.rank.master", "Master");
        translate.add("leklai.lifeskill.rank.grand_master", "Grand Master");
        translate.add("leklai.lifeskill.rank.spirit", "Spirit");
        translate.add("leklai.lifeskill.rank.king", "King");
        translate.add("leklai.lifeskill.rank.emperor", "Emperor");
        translate.add("leklai.lifeskill.rank.ancestor", "Ancestor");
        translate.add("leklai.lifeskill.rank.venerate", "Venerate");
        translate.add("leklai.lifeskill.rank.half_saint", "Half Saint");
        translate.add("leklai.lifeskill.rank.saint", "Saint");
        translate.add("leklai.lifeskill.rank.god", "God");
    }
}
