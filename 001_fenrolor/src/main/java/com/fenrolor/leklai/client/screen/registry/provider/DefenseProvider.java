/*
 * Provides the defense section: a header row followed by health, armor, evasion, and resistance
 * and flat reduction rows for each combat type. Most rows read an attribute of client.player
 * directly. Damage reduction and the three resistances go through helper calculations and are
 * scaled to percentages. All value lambdas dereference client.player, so they expect a player to
 * exist.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.client.util.EquippedElementalStats;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.DamageUtil;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class DefenseProvider implements PlayerInfoProvider {
    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        return List.of(
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.header_defense"), Leklai.id("hud/icon_defendsive")), null),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.health")), (client, values) -> values.put("hp", client.player.getHealth())),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.max_health")), (client, values) -> values.put("maxhp", client.player.getAttributeValue(Attributes.MAX_HEALTH))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.defense")), (client, values) -> values.put("dp", client.player.getAttributeValue(Attributes.ARMOR))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.damage_reduction")), (client, values) -> values.put("drec", DamageUtil.getArmorDamageReduction(client.player.getArmorValue()) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.evasion")), (client, values) -> values.put("eva", client.player.getAttributeValue(LeklaiEntityAttributes.EVASION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.magic_resistance")), (client, values) -> values.put("mresis", EquippedElementalStats.getTotalCombatResistance(client.player, CombatType.MAGIC) * 100.0)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.projectile_resistance")), (client, values) -> values.put("presis", EquippedElementalStats.getTotalCombatResistance(client.player, CombatType.RANGED) * 100.0)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.melee_resistance")), (client, values) -> values.put("meleeresis", EquippedElementalStats.getTotalCombatResistance(client.player, CombatType.MELEE) * 100.0)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_magic_reduction")), (client, values) -> values.put("flatmag", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_MAGIC_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_projectile_reduction")), (client, values) -> values.put("flatproj", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_PROJECTILE_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_melee_reduction")), (client, values) -> values.put("flatmelee", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_MELEE_REDUCTION)))
        );
    }

    @Override
    public String name() {
        return "defense";
    }
}
