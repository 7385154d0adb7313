/*
 * Provides the combat section: a header row, then rows for physical, spell, melee, projectile and
 * magic damage, and attack speed. Each row's value provider reads one attribute of client.player
 * when values are collected and stores it under a short key. Those lambdas therefore need a player
 * to be present.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class CombatProvider implements PlayerInfoProvider {
    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        return List.of(
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.header_combat"), Leklai.id("hud/icon_combat")), null),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.physical")), (client, values) -> values.put("phyd", client.player.getAttributeValue(Attributes.ATTACK_DAMAGE))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.spell")), (client, values) -> values.put("spelld", client.player.getAttributeValue(LeklaiEntityAttributes.SPELL_POWER))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.melee_damage")), (client, values) -> values.put("meleed", client.player.getAttributeValue(LeklaiEntityAttributes.MELEE_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.melee_mult")), (client, values) -> values.put("meleem", client.player.getAttributeValue(LeklaiEntityAttributes.MELEE_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.projectile_damage")), (client, values) -> values.put("projd", client.player.getAttributeValue(LeklaiEntityAttributes.PROJECTILE_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.projectile_mult")), (client, values) -> values.put("projm", client.player.getAttributeValue(LeklaiEntityAttributes.PROJECTILE_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.magic_damage")), (client, values) -> values.put("mdmg", client.player.getAttributeValue(LeklaiEntityAttributes.MAGIC_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.magic_mult")), (client, values) -> values.put("mdmgm", client.player.getAttributeValue(LeklaiEntityAttributes.MAGIC_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.attack_speed")), (client, values) -> values.put("asp", client.player.getAttributeValue(Attributes.ATTACK_SPEED)))
        );
    }

    @Override
    public String name() {
        return "combat";
    }
}
