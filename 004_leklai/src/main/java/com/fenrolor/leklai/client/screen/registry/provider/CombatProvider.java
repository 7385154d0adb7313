/*
 * Supplies the combat section: a header entry with an icon, then nine rows whose lambdas each
 * store one attribute reading of client.field_1724, taken through method_45325, under a short key
 * in the shared value map. The melee, projectile and magic multiplier rows scale their reading by
 * 100 before storing it, so 0.25 is stored as 25.0. The physical, spell, flat-damage and attack
 * speed rows store the reading unchanged. Readings are taken when the registry collects values,
 * not when getEntries builds the list.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5134;

public final class CombatProvider implements PlayerInfoProvider {

    /**
     * A fresh immutable list is built on each call; its order becomes the order of these entries
     * in the registry's element list once registered.
     */
    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // Each lambda writes exactly one key, such as "phyd" or "meleem"; these must stay unique
        // across every registered entry because a later put into the shared map replaces an
        // earlier value.
        return List.of(
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.header_combat"),
                                Leklai.id("hud/icon_combat")),
                        null),

                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.physical")),
                        (client, values) -> values.put("phyd",
                                client.field_1724.method_45325(class_5134.field_23721))),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.spell")),
                        (client, values) -> values.put("spelld",
                                client.field_1724.method_45325((LeklaiEntityAttributes.SPELL_POWER)))),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.melee_damage")),
                        (client, values) -> values.put("meleed",
                                client.field_1724.method_45325(LeklaiEntityAttributes.MELEE_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.melee_mult")),
                        (client, values) -> values.put("meleem",
                                client.field_1724.method_45325(LeklaiEntityAttributes.MELEE_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.projectile_damage")),
                        (client, values) -> values.put("projd",
                                client.field_1724.method_45325(LeklaiEntityAttributes.PROJECTILE_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.projectile_mult")),
                        (client, values) -> values.put("projm",
                                client.field_1724.method_45325(LeklaiEntityAttributes.PROJECTILE_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.magic_damage")),
                        (client, values) -> values.put("mdmg",
                                client.field_1724.method_45325(LeklaiEntityAttributes.MAGIC_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.magic_mult")),
                        (client, values) -> values.put("mdmgm",
                                client.field_1724.method_45325(LeklaiEntityAttributes.MAGIC_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.attack_speed")),
                        (client, values) -> values.put("asp",
                                client.field_1724.method_45325(class_5134.field_23723)))
        );
    }

    /**
     * Fixed identifier for this provider, separate from the header's translation key.
     */
    @Override
    public String name() {
        return "combat";
    }

}
