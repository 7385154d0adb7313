/*
 * Generates the English (en_us) language entries for the leklai mod during Fabric data generation.
 * Fabric calls generateTranslations, which runs eleven helper methods in a fixed order. Each
 * helper pushes literal key and text pairs into the single TranslationBuilder it is given. The
 * helpers share no state except that builder and the two suffix fields used for class and skill
 * keys. Four entries take their keys from other classes through method_42094 on registry
 * constants. Every other key is a literal, or a literal prefix joined to a literal tail.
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
 * The Fabric base class supplies the builder and writes out whatever is added to it, so this
 * subclass only supplies content. Fabric's builder throws when the same key is added twice. All
 * helpers below share one builder, so a new key must be unique across every one of them, not just
 * within its own method.
 */
public class ModLanguageProvider extends FabricLanguageProvider {
    /**
     * Suffix appended to a base string from method_42094 to form a display-name key. It pairs with
     * DESC, so one base yields both entries, for example base + ".name" and base + ".desc".
     */
    private final String NAME = ".name";
    /**
     * Description suffix, the counterpart of NAME. Both are joined to the same base string, so
     * changing either one renames every class and skill key built with it.
     */
    private final String DESC = ".desc";

    /**
     * Takes the output and the registry lookup future from Fabric's data generator and passes both
     * on unchanged. The locale is fixed here, so this provider only ever produces the en_us file.
     */
    public ModLanguageProvider(FabricDataOutput dataOutput, CompletableFuture<class_7225.class_7874> registryLookup) {
        // The locale code "en_us" selects which language file is written. Another locale would
        // need its own provider with its own code and texts.
        super(dataOutput, "en_us", registryLookup);
    }

    /**
     * Called by the Fabric base class with the resolved lookup and a fresh builder. It never reads
     * wrapperLookup: every text is a literal, and the only computed keys come from static
     * constants. Helper order does not change which pairs end up in the file. However, a duplicate
     * key throws inside whichever helper repeats it, and that stops generation there.
     */
    @Override
    public void generateTranslations(class_7225.@NonNull class_7874 wrapperLookup, @NonNull TranslationBuilder translate) {
        // Each helper is self-contained and touches only the builder, so one can be moved or
        // removed without affecting the others, provided none of its keys is added elsewhere.
        generateItemGroups(translate);
        generateElementalTranslations(translate);
        generateTextIndicator(translate);
        generatePlayerInfoScreen(translate);
        generateAttributeTranslations(translate);
        generateConfig(translate);
        // These two calls are the only ones that read other classes. LeklaiPlayerClasses and
        // ModClassesSkill must load without error during data generation, or this method throws
        // before the remaining helpers run.
        generateClasses(translate);
        generateSkills(translate);
        generateSkillFailMessages(translate);
        generateLifeskillRanks(translate);
        generateNutritionTooltips(translate);
    }

    /**
     * Three creative tab titles under "itemGroup.leklai.". A key only shows its text when the game
     * requests exactly this string; if it does not match, Minecraft shows the raw key in place of
     * the name.
     */
    private void generateItemGroups(TranslationBuilder translate) {
        translate.add("itemGroup.leklai.consumables", "Leklai Consumables");
        translate.add("itemGroup.leklai.combat", "Leklai Combat");
        translate.add("itemGroup.leklai.main", "Leklai");
    }

    /**
     * Hit outcome labels under "leklai.text.". None of them contains a format argument, so each
     * renders exactly as written wherever its key is requested.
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
     * Adds equipment tooltip headings plus one name per combat type and per element. The local
     * prefixes set the final key shape. Headings are written with the full "tooltip.leklai." key.
     * Combat type, combat resistance, damage element and resistance element names sit under
     * top-level prefixes such as "combat_type." and "damage_element.".
     */
    private void generateElementalTranslations(TranslationBuilder translate) {
        String tooltip = "tooltip.leklai.";

        //Weapon tooltip
        String combat = "combat_type.";
        // Combat resistances get their own prefix, so "combat_resistance.melee" and
        // "combat_type.melee" can carry different texts without their keys colliding.
        String combatRes = "combat_resistance.";

        //Damage element
        String damageElem = "damage_element.";

        //Resist element
        String resistElem = "resistance_element.";

        // The budget line carries one %s, Minecraft's string placeholder, so the caller supplies
        // exactly one argument; passing 42 would give "Power: 42".
        translate.add("tooltip.leklai.power_budget", "Power: %s");
        translate.add("tooltip.leklai.base_weapon", "Base Weapon");
        translate.add("tooltip.leklai.melee_bonus", "Melee Bonus");
        translate.add("tooltip.leklai.other_attributes", "Other Attributes");
        translate.add("tooltip.leklai.combat_bonuses", "Combat Bonuses");
        translate.add("tooltip.leklai.combat_resistances", "Combat Resistances");
        translate.add("tooltip.leklai.one_handed", "One Handed");
        translate.add("tooltip.leklai.two_handed", "Two Handed");

        // Combat type names resolve to keys such as "combat_type.magic". Four types are named
        // here, and only melee, ranged and magic get a matching resistance name below.
        translate.add(combat + "melee", "Melee");
        translate.add(combat + "ranged", "Ranged");
        translate.add(combat + "magic", "Magic");
        translate.add(combat + "hybrid", "Hybrid");

        translate.add(combatRes + "melee", "Melee Resistance");
        translate.add(combatRes + "ranged", "Ranged Resistance");
        translate.add(combatRes + "magic", "Magic Resistance");

        // These two headings sit among the element entries but use the full tooltip key.
        // "Resistance: %s" takes its single argument the same way the power line does.
        translate.add("tooltip.leklai.elemental_resistances", "Elemental Resistances");
        translate.add("tooltip.leklai.resistance_budget", "Resistance: %s");
        // Twelve damage element names. The resistance block below repeats the same twelve
        // suffixes, so an element E has both "damage_element.E" and "resistance_element.E". A new
        // element needs an entry in each list.
        translate.add(damageElem + "neutral", "Neutral");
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

        // Resistance names mirror the damage element suffixes one for one, and each text is the
        // element name followed by " Resistance".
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
     * Texts for the player information screen. Unlike the other helpers, this method is not
     * private, so classes in the same package can also call it. Most stat lines embed a "$name"
     * token in place of a %s argument. Minecraft's formatter treats "$" as plain text, so a token
     * reaches the screen as written unless the screen code replaces it.
     */
    void generatePlayerInfoScreen(TranslationBuilder translate) {
        // key prefixes stat rows and section headers, while gui prefixes the screen title, headers
        // and the no-class line, so each group can be renamed on its own.
        String key = "leklai.info.";
        String gui = "leklai.gui.";

        //GUI General
        translate.add(gui + "player_info.title", "Player Information");
        translate.add(gui + "player_info.header", "Player Stats");
        translate.add(gui + "player_info.header_level", "Stats");
        // The no-class notice nests under "classinfo." below the gui prefix, not under the info
        // prefix used by the stat rows.
        translate.add(gui + "classinfo.noclasses", "No Classes Found");

        // Category headers
        translate.add(key + "header_attributes", "STATS");
        // Section headers are upper-case literals with no tokens; each "header_" key heads one of
        // the stat groups added below.
        translate.add(key + "header_combat", "COMBAT POWER");
        translate.add(key + "header_precision", "PRECISION & CRITICAL");
        translate.add(key + "header_defense", "DEFENSIVE STATS");
        translate.add(key + "header_recovery", "REGENERATION");
        translate.add(key + "header_elemental_damage", "ELEMENTAL DAMAGE");
        translate.add(key + "header_elemental_resist", "ELEMENTAL RESISTANCES");
        translate.add(key + "header_utility", "UTILITY");
        translate.add(key + "header_classbonus", "BONUS STATS");

        // Combat Stats
        translate.add(key + "physical", "Base Attack Power: $phyd");
        // Each stat row pairs a label with its own token name, so replacing one row's token by
        // exact match cannot fill another row's text.
        translate.add(key + "spell", "Base Spell Power: $spelld");
        translate.add(key + "melee_damage", "Melee Damage Bonus: $meleed");
        // Multiplier rows put a literal "%" after the token. If "$meleem" is replaced by 15, the
        // row reads "Melee Damage Multiplier: 15%"; the percent sign is text, not computed.
        translate.add(key + "melee_mult", "Melee Damage Multiplier: $meleem%");
        translate.add(key + "projectile_damage", "Projectile Damage Bonus: $projd");
        translate.add(key + "projectile_mult", "Projectile Damage Multiplier: $projm%");
        translate.add(key + "magic_damage", "Magic Damage Bonus: $mdmg");
        translate.add(key + "magic_mult", "Magic Damage Multiplier: $mdmgm%");

        // Combat Precision
        translate.add(key + "attack_speed", "Attack Speed: $asp");
        // Accuracy is labelled as a plain rating, while critical, back attack and special damage
        // rows end in "%", which shows the reader which values are percentages.
        translate.add(key + "accuracy", "Accuracy Rating: $acc");
        translate.add(key + "critical_chance", "Critical Hit Chance: $ccn%");
        translate.add(key + "critical_damage", "Critical Hit Damage: $cdmg%");
        translate.add(key + "backattack_damage", "Back Attack Damage: $bkdmg%");
        translate.add(key + "special_damage", "Special Damage: $spedmg%");

        // Defensive Stats
        translate.add(key + "health", "Current Health: $hp");
        // Current and maximum health use separate tokens, "$hp" and "$maxhp". "$maxhp" does not
        // contain "$hp", so both can be filled independently.
        translate.add(key + "max_health", "Maximum Health: $maxhp");
        translate.add(key + "defense", "Armor Rating: $dp");
        // Percentage defences end in "%", while evasion, armor and the flat reductions below carry
        // no unit.
        translate.add(key + "damage_reduction", "Damage Reduction: $drec%");
        translate.add(key + "evasion", "Evasion Rating: $eva");
        translate.add(key + "magic_resistance", "Magic Resistance: $mresis%");
        translate.add(key + "projectile_resistance", "Projectile Resistance: $presis%");
        translate.add(key + "melee_resistance", "Melee Resistance: $meleeresis%");
        // Only the three combat-type flat reductions are here; the element flat reductions come in
        // the resistance block further down.
        translate.add(key + "flat_magic_reduction", "Flat Magic Reduction: $flatmag");
        translate.add(key + "flat_projectile_reduction", "Flat Projectile Reduction: $flatproj");
        translate.add(key + "flat_melee_reduction", "Flat Melee Reduction: $flatmelee");

        // Elemental Damage
        translate.add(key + "natu_damage", "Neutral Damage: $natud");
        // Neutral element rows are keyed "natu_damage" and "natu_mult", but the resistance row
        // below is "neutral_resistance", so code building these keys has to use each spelling as
        // written. Every element has a damage row and a multiplier row ending in "%", twelve
        // elements in all.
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

        // Elemental Resistances
        translate.add(key + "neutral_resistance", "Neutral Resistance: $natures%");
        // Twelve percentage resistances in the same element order as the damage rows, followed by
        // twelve flat reductions.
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
        // Flat element reductions carry no "%" and use tokens starting "$flat", which keeps them
        // apart from percentage tokens such as "$fireres".
        translate.add(key + "flat_neutral_reduction", "Flat Neutral Reduction: $flatnatu");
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

        // Regeneration
        translate.add(key + "nature_health_regen", "Health Regeneration: $nhrg/sec");
        // Units are literal text: health regen reads per second, and regen rate reads in seconds.
        // The value placed in each token must already be in that unit.
        translate.add(key + "heal_effective", "Healing Effectiveness: $hef%");
        translate.add(key + "max_resource", "Max Resource: $resource");
        translate.add(key + "resource_regen", "Resource Regen: $resregen");
        translate.add(key + "resource_regen_rate", "Resource Regen Rate: $resrate sec");

        // Utility
        translate.add(key + "max_weight", "Max Weight: $weight");

        // Tree Stats (Player Attributes)
        translate.add(key + "strength", "Strength: $str");
        // Six base attribute rows with short tokens such as "$agi". The class bonus rows below
        // reuse the labels but add a c to each token, and "$cagi" does not contain "$agi" as a
        // substring.
        translate.add(key + "agility", "Agility: $agi");
        translate.add(key + "vitality", "Vitality: $vit");
        translate.add(key + "intelligence", "Intelligence: $int");
        translate.add(key + "dexterity", "Dexterity: $dex");
        translate.add(key + "luck", "Luck: $luk");

        // Class Bonus Stats
        translate.add(key + "classbonus.strength", "Strength: $cstr");
        // Class bonus keys nest under "leklai.info.classbonus.", so their label text can equal the
        // base rows ("Strength: ...") while the keys stay unique.
        translate.add(key + "classbonus.agility", "Agility: $cagi");
        translate.add(key + "classbonus.vitality", "Vitality: $cvit");
        translate.add(key + "classbonus.intelligence", "Intelligence: $cint");
        translate.add(key + "classbonus.dexterity", "Dexterity: $cdex");
        translate.add(key + "classbonus.luck", "Luck: $cluk");
    }

    /**
     * Titles and help texts for the settings screen, all under "config.leklai.". Keys come in
     * pairs: a name, plus the same key ending ".description", or ".tooltip" for categories.
     * Numbers quoted in help text are only text. Nothing here ties them to the settings' real
     * defaults or ranges, so changing a setting's scale means editing its sentence too.
     */
    private void generateConfig(TranslationBuilder translate) {
        String cfg = "config.leklai.";

        // Screen title. Five categories follow, "ui", "leveling", "gameplay", "nutrition" and
        // "debug", each with its own ".tooltip" line.
        translate.add(cfg + "title", "Leklai Configuration");

        translate.add(cfg + "category.ui", "UI & Visual");
        translate.add(cfg + "category.ui.tooltip", "Configure visual elements, UI display, and lighting settings");

        // Sub-group headings such as "ui.display" have a ".description" just like individual
        // settings, so the pairing rule holds for groups and options alike.
        translate.add(cfg + "ui.display", "Display Settings");
        translate.add(cfg + "ui.display.description", "Adjust scale and timing for UI elements");

        translate.add(cfg + "ui.lvbarscale", "Level Bar Scale (%)");
        // Scale settings are fractions shown as percentages, so a stored 0.75 would read as 75%.
        // The "(%)" in the name is only a label.
        translate.add(cfg + "ui.lvbarscale.description", "Adjust the scale of the level progress bar (0.5 = 50% | 1 = 100%)");

        translate.add(cfg + "ui.autohide", "Auto Hide Duration");
        // Auto-hide is described in seconds, unlike the tick-based nutrition settings: 5 here
        // means five seconds, while 5 in a ticks field is a quarter of a second.
        translate.add(cfg + "ui.autohide.description", "Time in seconds before UI elements auto-hide");

        translate.add(cfg + "ui.combat", "Combat Indicators");
        translate.add(cfg + "ui.combat.description", "Configure damage and combat visual feedback");

        translate.add(cfg + "ui.crit_indicator", "Show Critical Hit Indicator");
        translate.add(cfg + "ui.crit_indicator.description", "Display visual indicator for critical hits");

        translate.add(cfg + "ui.miss_indicator", "Show Miss Indicator");
        translate.add(cfg + "ui.miss_indicator.description", "Display visual indicator for missed attacks");

        translate.add(cfg + "ui.damage_indicator", "Show Damage Indicator");
        translate.add(cfg + "ui.damage_indicator.description", "Display visual indicator amount of damage / elemental damage");

        translate.add(cfg + "ui.crit_color", "Critical Hit Color");
        // The help text asks for a hex colour value; the label itself does not check that format.
        translate.add(cfg + "ui.crit_color.description", "Color for critical hit damage numbers (hex format)");

        translate.add(cfg + "ui.toast", "Toast Notifications");
        translate.add(cfg + "ui.toast.description", "Configure notification toast appearance and positioning");

        translate.add(cfg + "ui.toast.enable", "Enable Toast Notifications");
        translate.add(cfg + "ui.toast.enable.description", "Show notification toasts for various events");

        // Position, vertical offset, margin and scale are separate key pairs under "ui.toast.",
        // next to "ui.toast" itself, which is the group heading, and "ui.toast.enable".
        translate.add(cfg + "ui.toast.position_left", "Toast Position on Left Side");
        translate.add(cfg + "ui.toast.position_left.description", "Position toast notifications on the left side of the screen");

        translate.add(cfg + "ui.toast.y_offset", "Toast Vertical Offset");
        translate.add(cfg + "ui.toast.y_offset.description", "Vertical offset from the top of the screen");

        translate.add(cfg + "ui.toast.margin", "Toast Margin from Edge");
        translate.add(cfg + "ui.toast.margin.description", "Horizontal margin from the screen edge");

        translate.add(cfg + "ui.toast.scale", "Toast Scale (%)");
        translate.add(cfg + "ui.toast.scale.description", "Scale percentage for toast notifications (0.5 = 50% | 1 = 100%)");

        translate.add(cfg + "ui.fixes", "Screen Fixes");
        translate.add(cfg + "ui.fixes.description", "Fix various display issues");

        translate.add(cfg + "ui.fix_heart", "Fix Heart Screen Display");
        translate.add(cfg + "ui.fix_heart.description", "Apply fixes for heart display rendering issues");

        translate.add(cfg + "ui.show_resource_bar", "Show Resource Bar");
        translate.add(cfg + "ui.show_resource_bar.description", "Display the resource bar (mana/rage) above the food bar");

        translate.add(cfg + "ui.post_process_range", "Post-Process Range");
        translate.add(cfg + "ui.post_process_range.description", "Maximum block distance for post-processing visual effects (glow, trails, etc.)");

        translate.add(cfg + "ui.party_hud", "Party HUD");
        translate.add(cfg + "ui.party_hud.description", "Customize the party overlay size and layout");

        translate.add(cfg + "ui.party_hud.scale", "Party HUD Scale (%)");
        // Unlike the other scale descriptions, this one quotes 2 = 200%, which tells users that
        // values above 1 are allowed.
        translate.add(cfg + "ui.party_hud.scale.description", "Scale the entire party HUD panel (0.5 = 50% | 1 = 100% | 2 = 200%)");

        // Lighting keys use a "lighting." sub-path, yet no lighting category is added; the ui
        // category tooltip is the one that mentions lighting.
        translate.add(cfg + "lighting.settings", "Lighting Settings");
        translate.add(cfg + "lighting.settings.description", "Control dynamic light count and GPU load");

        translate.add(cfg + "lighting.max_lights", "Max Lights");
        translate.add(cfg + "lighting.max_lights.description", "Maximum number of dynamic lights rendered per frame (higher = more lights but more GPU load)");

        // The leveling category holds one group with two settings, the level cap and the starting
        // stat points.
        translate.add(cfg + "category.leveling", "Leveling System");
        translate.add(cfg + "category.leveling.tooltip", "Configure leveling mechanics and experience tables");

        translate.add(cfg + "leveling.config", "Level Configuration");
        translate.add(cfg + "leveling.config.description", "Basic leveling system settings");

        translate.add(cfg + "leveling.max_level", "Maximum Level");
        translate.add(cfg + "leveling.max_level.description", "Highest level players can achieve");

        translate.add(cfg + "leveling.start_stat", "Starting Stat Points");
        translate.add(cfg + "leveling.start_stat.description", "Stat points given to new players");

        translate.add(cfg + "category.gameplay", "Gameplay");
        translate.add(cfg + "category.gameplay.tooltip", "Server-side gameplay rules and death penalty");

        translate.add(cfg + "gameplay.general", "General Settings");
        translate.add(cfg + "gameplay.general.description", "Core gameplay configuration options");

        translate.add(cfg + "gameplay.max_party_size", "Max Party Size");
        translate.add(cfg + "gameplay.max_party_size.description", "Maximum value that party can allow player to join");

        translate.add(cfg + "gameplay.max_stat", "Maximum Stat Value");
        translate.add(cfg + "gameplay.max_stat.description", "Maximum value that any stat can reach");

        translate.add(cfg + "gameplay.unlearn_skill", "Allow Skill Unlearning");
        translate.add(cfg + "gameplay.unlearn_skill.description", "Allow players to unlearn skills and reset skill points");

        translate.add(cfg + "gameplay.vanilla_food_healing", "Allow Vanilla Food Healing");
        translate.add(cfg + "gameplay.vanilla_food_healing.description", "Allow vanilla food items to heal health directly");

        // The help text describes fire, lava and lightning damage as a share of player health; by
        // that wording, a 10% hit on a 200-health player is 20 damage.
        translate.add(cfg + "gameplay.environment_damage", "Rebalance Environment Damage");
        translate.add(cfg + "gameplay.environment_damage.description", "Change fire, lava, and lightning damage to apply as player health percentage");

        translate.add(cfg + "gameplay.allow_collide", "Allow Collision");
        translate.add(cfg + "gameplay.allow_collide.description", "LivingEntity (mob) are no longer pushable");

        translate.add(cfg + "gameplay.swap_sprint_and_sneak", "Swap Sprint and Sneak Key");
        // Its own description marks it as client side; no other gameplay entry's help text says
        // so.
        translate.add(cfg + "gameplay.swap_sprint_and_sneak.description", "Client Side Config | When in combat stance, swap sprint and sneak key functions (sprint key becomes sneak, sneak key becomes sprint)");

        // Death penalty keys use "death." under the config prefix. The "death.attack." keys at the
        // end of this method have no config prefix and are a separate set.
        translate.add(cfg + "death.penalty", "Death Penalty");
        translate.add(cfg + "death.penalty.description", "Players lose this percentage of current level progress when killed by monsters");

        translate.add(cfg + "death.enable", "Enable Death Penalty");
        translate.add(cfg + "death.enable.description", "Apply experience penalty when player dies to monsters");

        translate.add(cfg + "death.exp_loss", "EXP Loss Percentage");
        // Read by its description, 0.25 with 400 points of progress into the current level would
        // remove 100.
        translate.add(cfg + "death.exp_loss.description", "Percentage of current level progress lost on death (0.0 = 0%, 1.0 = 100%)");

        // Nutrition
        translate.add(cfg + "category.nutrition", "Nutrition");
        // Nutrition fills most of this method, in seven groups: core, stomach, macros, hydration,
        // digestion, purity and excretion, each with a heading and a description.
        translate.add(cfg + "category.nutrition.tooltip", "Nutrition, digestion, hydration, and excretion settings");

        translate.add(cfg + "nutrition.core", "Nutrition System");
        translate.add(cfg + "nutrition.core.description", "Core settings for the nutrition and metabolism system");

        translate.add(cfg + "nutrition.enable", "Enable Nutrition System");
        translate.add(cfg + "nutrition.enable.description", "Enable the full nutrition and metabolism system");

        translate.add(cfg + "nutrition.max_energy", "Max Energy (kcal)");
        translate.add(cfg + "nutrition.max_energy.description", "Maximum total energy capacity (glycogen + body fat when macros enabled)");

        translate.add(cfg + "nutrition.starting_energy", "Starting Energy (kcal)");
        translate.add(cfg + "nutrition.starting_energy.description", "Energy given to new players on first join");

        translate.add(cfg + "nutrition.metabolism_rate", "Base Metabolism Rate");
        // A multiplier: by the text, 1.5 drains calories one and a half times as fast as 1.0.
        translate.add(cfg + "nutrition.metabolism_rate.description", "Multiplier for calorie drain rate (1.0 = normal, 2.0 = double drain)");

        translate.add(cfg + "nutrition.starvation_damage", "Starvation Damage");
        translate.add(cfg + "nutrition.starvation_damage.description", "HP lost per starvation tick when energy reaches zero");

        translate.add(cfg + "nutrition.starvation_interval", "Starvation Damage Interval (ticks)");
        // The interval is in ticks. At 20 ticks per second, 40 ticks spaces starvation damage two
        // seconds apart.
        translate.add(cfg + "nutrition.starvation_interval.description", "Ticks between each starvation damage tick (20 ticks = 1 second)");

        translate.add(cfg + "nutrition.exhaustion_decay", "Exhaustion Decay Rate");
        // Decay is a fraction per second: 0.15 leaves 85% of accumulated exhaustion after one
        // second and about 72% after two (0.85 × 0.85).
        translate.add(cfg + "nutrition.exhaustion_decay.description", "Fraction of accumulated exhaustion that decays per second (0.15 = 15% per sec, lower = longer BP spikes)");

        // Nutrition - Stomach
        translate.add(cfg + "nutrition.stomach", "Stomach");
        translate.add(cfg + "nutrition.stomach.description", "Stomach capacity settings");

        translate.add(cfg + "nutrition.stomach.base_capacity", "Base Stomach Capacity (ml)");
        // Capacity is stated in millilitres.
        translate.add(cfg + "nutrition.stomach.base_capacity.description", "Starting stomach capacity — determines how much food volume can be held");

        // Nutrition - Macros
        translate.add(cfg + "nutrition.macros", "Macronutrients & Body Composition");
        translate.add(cfg + "nutrition.macros.description", "Configure glycogen, body fat, and nutrient effect settings");

        translate.add(cfg + "nutrition.macros.enable", "Enable Macronutrients");
        // By the text, turning macros off leaves a single energy value, and the glycogen, body
        // fat, drain and effect settings below describe the macro mode.
        translate.add(cfg + "nutrition.macros.enable.description", "Enable full macro tracking (glycogen, body fat, vitamins, minerals). Disabling uses simple energy only");

        translate.add(cfg + "nutrition.macros.max_glycogen", "Max Glycogen (kcal)");
        translate.add(cfg + "nutrition.macros.max_glycogen.description", "Maximum glycogen storage — fast energy drained first before body fat");

        translate.add(cfg + "nutrition.macros.max_bodyfat", "Max Body Fat (kcal)");
        translate.add(cfg + "nutrition.macros.max_bodyfat.description", "Maximum body fat storage — slow energy reserve used when glycogen is depleted (0.5x burn rate)");

        translate.add(cfg + "nutrition.macros.base_nutrient_drain", "Base Nutrient Drain Rate");
        translate.add(cfg + "nutrition.macros.base_nutrient_drain.description", "Base rate at which individual nutrients (vitamins, minerals) deplete per tick");

        translate.add(cfg + "nutrition.macros.nutrient_effects", "Enable Nutrient Effects");
        // The three zones named here, deficiency, optimal and excess, match the "_def_", "_opt_"
        // and "_exc_" parts of the "effect.leklai." keys added in generateNutritionTooltips.
        translate.add(cfg + "nutrition.macros.nutrient_effects.description", "Apply attribute and mob effects based on nutrient deficiency, optimal, or excess zones");

        // Nutrition - Hydration
        translate.add(cfg + "nutrition.hydration", "Hydration");
        translate.add(cfg + "nutrition.hydration.description", "Configure hydration capacity and drain rates");

        translate.add(cfg + "nutrition.hydration.max", "Max Hydration (ml)");
        translate.add(cfg + "nutrition.hydration.max.description", "Maximum hydration capacity in milliliters");

        translate.add(cfg + "nutrition.hydration.drain", "Base Hydration Drain");
        // Drain is per tick at idle and multiplied by activity. By the text, 0.05 at twice idle
        // activity costs 0.1 ml per tick, which is 2 ml per second at 20 ticks.
        translate.add(cfg + "nutrition.hydration.drain.description", "Base hydration lost per tick at idle activity (multiplied by activity level)");

        translate.add(cfg + "nutrition.hydration.max_bladder", "Max Bladder Capacity (ml)");
        // Bladder drain and refill below are per second, unlike the per-tick hydration drain
        // above.
        translate.add(cfg + "nutrition.hydration.max_bladder.description", "Maximum bladder buffer — excess water after hydration is full flows here");

        translate.add(cfg + "nutrition.hydration.bladder_drain", "Bladder Drain Rate (ml/s)");
        translate.add(cfg + "nutrition.hydration.bladder_drain.description", "Passive kidney drain rate — bladder volume lost per second");

        translate.add(cfg + "nutrition.hydration.bladder_refill", "Bladder Refill Rate (ml/s)");
        translate.add(cfg + "nutrition.hydration.bladder_refill.description", "Rate at which bladder water transfers back to hydration when dehydrated");

        // Nutrition - Digestion
        translate.add(cfg + "nutrition.digestion", "Digestion Pipeline");
        translate.add(cfg + "nutrition.digestion.description", "Configure digestion phase durations (stomach → small intestine → colon)");

        translate.add(cfg + "nutrition.digestion.si_multiplier", "Small Intestine Duration Multiplier");
        // Both intestine phases scale from stomach time: with a 200-tick stomach phase, 3.0 gives
        // 600 ticks in the small intestine and 5.0 gives 1000 in the colon.
        translate.add(cfg + "nutrition.digestion.si_multiplier.description", "Small intestine phase duration as a multiplier of stomach time (3.0 = 3x stomach ticks)");

        translate.add(cfg + "nutrition.digestion.colon_multiplier", "Colon Duration Multiplier");
        translate.add(cfg + "nutrition.digestion.colon_multiplier.description", "Colon phase duration as a multiplier of stomach time (5.0 = 5x stomach ticks)");

        // Nutrition - Purity
        translate.add(cfg + "nutrition.purity", "Contamination & Water Purity");
        // The six grades named in the purity description reappear as tooltip keys under
        // "tooltip.leklai.water_purity." in generateNutritionTooltips.
        translate.add(cfg + "nutrition.purity.description", "Configure water contamination and 6-grade biome-based purity levels");

        translate.add(cfg + "nutrition.purity.contamination", "Enable Contamination");
        // Contamination rolls and water purity are two separate switches, each with its own key
        // pair.
        translate.add(cfg + "nutrition.purity.contamination.description", "Enable food/water contamination rolls — failed rolls apply Nausea and Poison");

        translate.add(cfg + "nutrition.purity.enable", "Enable Water Purity");
        translate.add(cfg + "nutrition.purity.enable.description", "Enable biome-based water purity (Stagnant / Dirty / Murky / Settled / Clean / Purified)");

        // Nutrition - Excretion
        translate.add(cfg + "nutrition.excretion", "Excretion System");
        translate.add(cfg + "nutrition.excretion.description", "Configure urination and defecation mechanics");

        translate.add(cfg + "nutrition.excretion.enable", "Enable Excretion System");
        translate.add(cfg + "nutrition.excretion.enable.description", "Enable the excretion system — players must manually urinate and defecate or face penalties");

        translate.add(cfg + "nutrition.excretion.bladder_urge", "Bladder Urge Threshold");
        // Urge thresholds are fractions of full: 0.85 on a 1000 ml bladder warns at 850 ml.
        translate.add(cfg + "nutrition.excretion.bladder_urge.description", "Bladder fullness at which urge warning appears (0.85 = 85% full)");

        translate.add(cfg + "nutrition.excretion.forced_delay", "Forced Release Delay (ticks)");
        // Forced delays are in ticks; 600 is 30 seconds at 20 per second, and the bowel delay of
        // 1200 is twice that.
        translate.add(cfg + "nutrition.excretion.forced_delay.description", "Ticks after bladder is full before forced release triggers (600 = 30 seconds)");

        translate.add(cfg + "nutrition.excretion.dirty_duration", "Dirty Effect Duration (ticks)");
        translate.add(cfg + "nutrition.excretion.dirty_duration.description", "Duration of Slowness + Weakness after forced release (2400 = 2 minutes)");

        translate.add(cfg + "nutrition.excretion.bowel_urge", "Bowel Urge Threshold");
        translate.add(cfg + "nutrition.excretion.bowel_urge.description", "Bowel pressure at which urge warning appears (0.80 = 80% full)");

        translate.add(cfg + "nutrition.excretion.bowel_forced_delay", "Bowel Forced Delay (ticks)");
        translate.add(cfg + "nutrition.excretion.bowel_forced_delay.description", "Ticks after bowel pressure is full before forced defecation triggers (1200 = 1 minute)");

        translate.add(cfg + "category.debug", "Debug");
        // The debug category holds three developer switches, for skill visuals, crowd control
        // visuals and the skill phase overlay.
        translate.add(cfg + "category.debug.tooltip", "Developer and debugging options - use with caution");

        translate.add(cfg + "debug.developer", "Developer Options");
        translate.add(cfg + "debug.developer.description", "These options are for debugging purposes only");

        translate.add(cfg + "debug.skill_visual", "Skill Visual Debug Mode");
        translate.add(cfg + "debug.skill_visual.description", "Enable visual debugging for skill system");

        translate.add(cfg + "debug.cc_visual", "CC Visual Debug Mode");
        translate.add(cfg + "debug.cc_visual.description", "Enable visual debugging for crowd control system");

        translate.add(cfg + "debug.skill_phase_hud", "Skill Phase Debug HUD");
        translate.add(cfg + "debug.skill_phase_hud.description", "Show an overlay with current skill execution phase information");

        // Key binding labels use the "key.leklai." prefix; a key binding created with one of these
        // names shows this text in the controls list.
        translate.add("key.leklai.debug_imgui", "Toggle Debug Overlay");
        translate.add("key.leklai.urinate", "Urinate");
        translate.add("key.leklai.defecate", "Defecate");
        // Vanilla death messages use "death.attack.<id>" alone, or the ".player" form when an
        // attacker is credited, with %1$s as the victim's name and %2$s as the attacker's.
        translate.add("death.attack.heart_attack", "%1$s had a heart attack");
        translate.add("death.attack.heart_attack.player", "%1$s had a heart attack whilst fighting %2$s");
        // Each death id needs both forms. With only the base key, a death with a credited attacker
        // would show the raw ".player" key.
        translate.add("death.attack.stomach_rupture", "%1$s's stomach ruptured");
        translate.add("death.attack.stomach_rupture.player", "%1$s's stomach ruptured whilst fighting %2$s");
    }

    /**
     * Attribute display names, all under "attribute.name.". Each key must equal the translation
     * key of the matching attribute, or the game shows the raw key wherever that attribute is
     * named.
     */
    private void generateAttributeTranslations(TranslationBuilder translator) {
        // Player Attributes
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
        // Each combat type has a "_flat" key labelled "(Flat)" and a "_mult" key labelled "Bonus".
        // The info screen words the same pair as "Damage Bonus" and "Damage Multiplier", so the
        // wording differs between the two helpers.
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
        // Element attributes form four blocks of twelve, in the same element order as the tooltip
        // lists: flat damage, damage bonus, resistance, and flat reduction.
        translator.add("attribute.name.neutral_attack_damage_flat", "Neutral Damage (Flat)");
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
        translator.add("attribute.name.neutral_attack_damage_mult", "Neutral Damage Bonus");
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
        translator.add("attribute.name.neutral_resistance", "Neutral Resistance");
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
        translator.add("attribute.name.flat_neutral_reduction", "Flat Neutral Damage Reduction");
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
        // The last attributes follow neither the element nor the combat-type pattern, so each key
        // is written out on its own.
        translator.add("attribute.name.spell_power", "Spell Power");
        translator.add("attribute.name.sword_mastery", "Sword Mastery");
        translator.add("attribute.name.spear_mastery", "Spear Mastery");
        translator.add("attribute.name.max_weight", "Maximum Weight");
        translator.add("attribute.name.heal_effective", "Heal Effectiveness");
    }

    /**
     * The key base comes from method_42094 on LeklaiPlayerClasses.NOVICE, with NAME or DESC
     * appended: if it returned "x", the keys would be "x.name" and "x.desc". Only NOVICE is
     * covered; another class needs its own pair.
     */
    private void generateClasses(TranslationBuilder translate) {
        translate.add(LeklaiPlayerClasses.NOVICE.method_42094() + NAME, "Novice");
        translate.add(LeklaiPlayerClasses.NOVICE.method_42094() + DESC,
                "A newbie beginning their journey through this adventure.");
    }

    /**
     * One message per refusal reason under "leklai.skill.fail."; none takes an argument.
     */
    private void generateSkillFailMessages(TranslationBuilder translate) {
        translate.add("leklai.skill.fail.cooldown", "Skill is on cooldown");
        translate.add("leklai.skill.fail.resource", "Not enough resource");
        translate.add("leklai.skill.fail.not_learned", "Skill not learned");
        translate.add("leklai.skill.fail.wrong_class", "Cannot use with current class");
        translate.add("leklai.skill.fail.unknown", "Unknown skill");
        translate.add("leklai.skill.fail.condition", "Cannot use right now");
        translate.add("leklai.skill.fail.sitting", "Cannot use while sitting");
    }

    /**
     * Same base-plus-suffix scheme as the classes, but the base comes from method_42094 on the
     * value returned by BASIC_SKILL.id().
     */
    private void generateSkills(TranslationBuilder translate) {
        translate.add(ModClassesSkill.BASIC_SKILL.id().method_42094() + NAME, "Basic Skill");
        translate.add(ModClassesSkill.BASIC_SKILL.id().method_42094() + DESC,
                "Essential skills for novice adventurers");
    }

    /**
     * Labels for food and drink tooltips, water purity grades, nutrient effect lines and the
     * thirst death message. The tooltip prefix is shared with generateElementalTranslations, and
     * both write into one builder, so a new label must not reuse a tail already added there.
     */
    private void generateNutritionTooltips(TranslationBuilder translate) {
        String tooltip = "tooltip.leklai.";

        // General tooltip sections
        translate.add(tooltip + "nutrition", "Nutrition");
        translate.add(tooltip + "nutrition.calories", "Calories");
        translate.add(tooltip + "nutrition.volume", "Volume");
        translate.add(tooltip + "nutrition.digestion", "Digestion");
        translate.add(tooltip + "nutrition.shift_details", "Hold [Shift] for details");

        // Macronutrient tooltip labels
        translate.add(tooltip + "nutrition.protein", "Protein");
        translate.add(tooltip + "nutrition.saturated_fat", "S. Fat");
        translate.add(tooltip + "nutrition.fat", "Fat");
        translate.add(tooltip + "nutrition.sugar", "Sugar");
        translate.add(tooltip + "nutrition.starch", "Starch");
        translate.add(tooltip + "nutrition.fiber", "Fiber");
        translate.add(tooltip + "nutrition.alcohol", "Alcohol");

        // Vitamin tooltip labels
        translate.add(tooltip + "nutrition.vitamin_a", "Vitamin A");
        // Thirteen vitamin labels. Most B vitamins give a common name in brackets, while B6 and
        // B12 use the letter alone.
        translate.add(tooltip + "nutrition.vitamin_b1", "Vitamin B1 (Thiamine)");
        translate.add(tooltip + "nutrition.vitamin_b2", "Vitamin B2 (Riboflavin)");
        translate.add(tooltip + "nutrition.vitamin_b3", "Vitamin B3 (Niacin)");
        translate.add(tooltip + "nutrition.vitamin_b4", "Vitamin B4 (Choline)");
        translate.add(tooltip + "nutrition.vitamin_b5", "Vitamin B5 (Pantothenic Acid)");
        translate.add(tooltip + "nutrition.vitamin_b6", "Vitamin B6");
        translate.add(tooltip + "nutrition.vitamin_b9", "Vitamin B9 (Folate)");
        translate.add(tooltip + "nutrition.vitamin_b12", "Vitamin B12");
        translate.add(tooltip + "nutrition.vitamin_c", "Vitamin C");
        translate.add(tooltip + "nutrition.vitamin_d", "Vitamin D");
        translate.add(tooltip + "nutrition.vitamin_e", "Vitamin E");
        translate.add(tooltip + "nutrition.vitamin_k", "Vitamin K");

        // Mineral tooltip labels
        translate.add(tooltip + "nutrition.calcium", "Calcium");
        // Ten mineral labels, each a plain name with no unit.
        translate.add(tooltip + "nutrition.magnesium", "Magnesium");
        translate.add(tooltip + "nutrition.potassium", "Potassium");
        translate.add(tooltip + "nutrition.copper", "Copper");
        translate.add(tooltip + "nutrition.selenium", "Selenium");
        translate.add(tooltip + "nutrition.iron", "Iron");
        translate.add(tooltip + "nutrition.phosphorus", "Phosphorus");
        translate.add(tooltip + "nutrition.zinc", "Zinc");
        translate.add(tooltip + "nutrition.manganese", "Manganese");
        translate.add(tooltip + "nutrition.sodium", "Sodium");

        // Hydration/Water tooltip labels
        translate.add(tooltip + "nutrition.water", "Water");
        // Labels for the drink properties: water content, contamination risk, absorption and
        // freshness.
        translate.add(tooltip + "nutrition.contamination", "Contamination Risk");
        translate.add(tooltip + "nutrition.absorption", "Absorption");
        translate.add(tooltip + "nutrition.freshness", "Freshness");

        // Water purity grade tooltip section
        translate.add(tooltip + "water_purity", "Water Purity");
        // The six grade names, in the same order the purity setting's description lists them. The
        // last two "water_purity." keys are field labels, not grades.
        translate.add(tooltip + "water_purity.stagnant", "Stagnant");
        translate.add(tooltip + "water_purity.dirty", "Dirty");
        translate.add(tooltip + "water_purity.murky", "Murky");
        translate.add(tooltip + "water_purity.settled", "Settled");
        translate.add(tooltip + "water_purity.clean", "Clean");
        translate.add(tooltip + "water_purity.purified", "Purified");
        translate.add(tooltip + "water_purity.hydration", "Hydration");
        translate.add(tooltip + "water_purity.contamination", "Contamination");

        // Nutrient Effect Labels — Protein
        translate.add("effect.leklai.protein_def_hp", "-10% Max Health (Protein Deficiency)");
        // Effect keys join nutrient, zone (def, opt or exc) and effect with underscores. The sign
        // and size live in the text, so changing a real modifier needs a matching edit here; a 10%
        // protein bonus would mean rewriting "+5%".
        translate.add("effect.leklai.protein_opt_hp", "+5% Max Health (Protein Optimal)");
        translate.add("effect.leklai.protein_exc_nausea", "Nausea (Protein Excess)");

        // Nutrient Effect Labels — Saturated Fat
        translate.add("effect.leklai.satfat_exc_speed", "-15% Speed (S. Fat Excess)");
        // Not every nutrient has all three zones. Saturated fat has only excess labels, sugar,
        // fiber and sodium have a single excess label each, and manganese has a single optimal
        // one.
        translate.add("effect.leklai.satfat_exc_nausea", "Nausea (S. Fat Excess)");

        // Nutrient Effect Labels — Fat
        translate.add("effect.leklai.fat_def_regen", "-5% Passive Regen (Fat Deficiency)");
        // Fat has one label per zone: a regen penalty, a regen bonus and a speed penalty.
        translate.add("effect.leklai.fat_opt_regen", "+3% Passive Regen (Fat Optimal)");
        translate.add("effect.leklai.fat_exc_speed", "-5% Speed (Fat Excess)");

        // Nutrient Effect Labels — Sugar
        translate.add("effect.leklai.sugar_exc_speed", "-5% Speed (Sugar Excess)");

        // Nutrient Effect Labels — Fiber
        translate.add("effect.leklai.fiber_exc_nausea", "Nausea (Fiber Excess)");

        // Nutrient Effect Labels — Vitamin A
        translate.add("effect.leklai.vita_def_acc", "-10% Accuracy (Vitamin A Deficiency)");
        // Vitamin effect keys shorten the nutrient to "vita", "vitb1" and so on, while the tooltip
        // keys above spell "vitamin_a", so each lookup has to use its own spelling.
        translate.add("effect.leklai.vita_opt_acc", "+5% Accuracy (Vitamin A Optimal)");
        translate.add("effect.leklai.vita_exc_nausea", "Nausea (Vitamin A Excess)");
        translate.add("effect.leklai.vita_exc_slow", "Slowness (Vitamin A Excess)");

        // Nutrient Effect Labels — Vitamin B1
        translate.add("effect.leklai.vitb1_def_atkspd", "-5% Attack Speed (B1 Deficiency)");
        translate.add("effect.leklai.vitb1_opt_atkspd", "+3% Attack Speed (B1 Optimal)");

        // Nutrient Effect Labels — Vitamin B2
        translate.add("effect.leklai.vitb2_def_regen", "-5% Health Regen (B2 Deficiency)");
        translate.add("effect.leklai.vitb2_opt_regen", "+3% Health Regen (B2 Optimal)");

        // Nutrient Effect Labels — Vitamin B3
        translate.add("effect.leklai.vitb3_def_speed", "-5% Speed (B3 Deficiency)");
        translate.add("effect.leklai.vitb3_opt_speed", "+3% Speed (B3 Optimal)");
        translate.add("effect.leklai.vitb3_exc_nausea", "Nausea (B3 Excess)");

        // Nutrient Effect Labels — Vitamin B5
        translate.add("effect.leklai.vitb5_def_regen", "-3% Passive Regen (B5 Deficiency)");
        translate.add("effect.leklai.vitb5_opt_regen", "+2% Passive Regen (B5 Optimal)");

        // Nutrient Effect Labels — Vitamin B6
        translate.add("effect.leklai.vitb6_def_regen", "-15% Health Regen (B6 Deficiency)");
        translate.add("effect.leklai.vitb6_opt_regen", "+5% Health Regen (B6 Optimal)");

        // Nutrient Effect Labels — Vitamin B9
        translate.add("effect.leklai.vitb9_def_heal", "-5% Heal Effectiveness (B9 Deficiency)");
        translate.add("effect.leklai.vitb9_opt_heal", "+3% Heal Effectiveness (B9 Optimal)");

        // Nutrient Effect Labels — Vitamin B12
        translate.add("effect.leklai.vitb12_def_hp", "-5% Max Health (B12 Deficiency)");
        translate.add("effect.leklai.vitb12_opt_hp", "+3% Max Health (B12 Optimal)");

        // Nutrient Effect Labels — Vitamin C
        translate.add("effect.leklai.vitc_def_heal", "-20% Heal Effectiveness (Vitamin C Deficiency)");
        translate.add("effect.leklai.vitc_opt_heal", "+10% Heal Effectiveness (Vitamin C Optimal)");

        // Nutrient Effect Labels — Vitamin D
        translate.add("effect.leklai.vitd_def_regen", "-10% Passive Regen (Vitamin D Deficiency)");
        translate.add("effect.leklai.vitd_opt_regen", "+10% Passive Regen (Vitamin D Optimal)");
        translate.add("effect.leklai.vitd_exc_nausea", "Nausea (Vitamin D Excess)");

        // Nutrient Effect Labels — Vitamin E
        translate.add("effect.leklai.vite_def_melee", "-5% Melee Damage (Vitamin E Deficiency)");
        translate.add("effect.leklai.vite_opt_melee", "+3% Melee Damage (Vitamin E Optimal)");

        // Nutrient Effect Labels — Vitamin K
        translate.add("effect.leklai.vitk_def_hp", "-5% Max Health (Vitamin K Deficiency)");
        translate.add("effect.leklai.vitk_opt_hp", "+3% Max Health (Vitamin K Optimal)");

        // Nutrient Effect Labels — Calcium
        translate.add("effect.leklai.calcium_def_hp", "-5% Max Health (Calcium Deficiency)");
        translate.add("effect.leklai.calcium_opt_hp", "+3% Max Health (Calcium Optimal)");

        // Nutrient Effect Labels — Magnesium
        translate.add("effect.leklai.magnesium_def_atkspd", "-5% Attack Speed (Magnesium Deficiency)");
        translate.add("effect.leklai.magnesium_opt_atkspd", "+3% Attack Speed (Magnesium Optimal)");
        translate.add("effect.leklai.magnesium_exc_nausea", "Nausea (Magnesium Excess)");

        // Nutrient Effect Labels — Potassium
        translate.add("effect.leklai.potassium_def_weak", "Weakness (Potassium Deficiency)");
        // Potassium and vitamin A are the only nutrients here with two excess labels each.
        translate.add("effect.leklai.potassium_opt_melee", "+5% Melee Damage (Potassium Optimal)");
        translate.add("effect.leklai.potassium_exc_nausea", "Nausea (Potassium Excess)");
        translate.add("effect.leklai.potassium_exc_slow", "Slowness (Potassium Excess)");

        // Nutrient Effect Labels — Copper
        translate.add("effect.leklai.copper_def_regen", "-3% Health Regen (Copper Deficiency)");
        translate.add("effect.leklai.copper_opt_regen", "+2% Health Regen (Copper Optimal)");
        translate.add("effect.leklai.copper_exc_nausea", "Nausea (Copper Excess)");

        // Nutrient Effect Labels — Selenium
        translate.add("effect.leklai.selenium_def_heal", "-3% Heal Effectiveness (Selenium Deficiency)");
        translate.add("effect.leklai.selenium_opt_heal", "+2% Heal Effectiveness (Selenium Optimal)");
        translate.add("effect.leklai.selenium_exc_nausea", "Nausea (Selenium Excess)");

        // Nutrient Effect Labels — Iron
        translate.add("effect.leklai.iron_def_fatigue", "Mining Fatigue (Iron Deficiency)");
        // Iron and potassium deficiencies name a status effect, Mining Fatigue or Weakness, in
        // place of a percentage change.
        translate.add("effect.leklai.iron_opt_atk", "+5% Melee Damage (Iron Optimal)");
        translate.add("effect.leklai.iron_exc_nausea", "Nausea (Iron Excess)");

        // Nutrient Effect Labels — Phosphorus
        translate.add("effect.leklai.phosphorus_def_hp", "-3% Max Health (Phosphorus Deficiency)");
        translate.add("effect.leklai.phosphorus_opt_hp", "+2% Max Health (Phosphorus Optimal)");

        // Nutrient Effect Labels — Zinc
        translate.add("effect.leklai.zinc_def_acc", "-5% Accuracy (Zinc Deficiency)");
        translate.add("effect.leklai.zinc_opt_acc", "+3% Accuracy (Zinc Optimal)");
        translate.add("effect.leklai.zinc_exc_nausea", "Nausea (Zinc Excess)");

        // Nutrient Effect Labels — Manganese
        translate.add("effect.leklai.manganese_opt_atkspd", "+2% Attack Speed (Manganese Optimal)");

        // Nutrient Effect Labels — Sodium
        translate.add("effect.leklai.sodium_exc_speed", "-5% Speed (Sodium Excess)");

        // The thirst death pair follows the same base and ".player" pattern as the death texts in
        // generateConfig, with the victim as %1$s and the attacker as %2$s.
        translate.add("death.attack.thirst", "%1$s died of dehydration");
        translate.add("death.attack.thirst.player", "%1$s died of dehydration whilst fighting %2$s");
    }

    /**
     * Twelve life skill rank names under "leklai.lifeskill.rank.", with keys in lower case and
     * underscores, so "grand_master" displays as "Grand Master". This method only names the ranks
     * and sets no order between them.
     */
    private void generateLifeskillRanks(TranslationBuilder translate) {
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
