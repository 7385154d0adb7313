/*
 * Supplies the precision section of the player info list: a header with an icon and five rows,
 * each storing one attribute of the local player under a short key.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;

import java.util.List;

import net.minecraft.network.chat.Component;

public final class PrecisionProvider implements PlayerInfoProvider {

    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // Accuracy is stored as read. Crit chance, crit damage, back-attack and special-attack
        // values are multiplied by 100, so a crit chance of 0.05 is stored as 5.0 and a crit
        // damage of 1.5 as 150.0. Callbacks dereference client.player unchecked, so they require a
        // present player. The list is a new immutable one on each call, with the header at index
        // 0.
        return List.of(
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.header_precision"), Leklai.id("hud/icon_lucky")), null),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.accuracy")),
                        (client, values) -> values.put("acc", client.player.getAttributeValue(LeklaiEntityAttributes.ACCURACY))),

                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.critical_chance")),
                        (client, values) -> values.put("ccn", client.player.getAttributeValue(LeklaiEntityAttributes.CRIT_CHANCE) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.critical_damage")),
                        (client, values) -> values.put("cdmg", client.player.getAttributeValue(LeklaiEntityAttributes.CRIT_DAMAGE) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.backattack_damage")),
                        (client, values) -> values.put("bkdmg", client.player.getAttributeValue(LeklaiEntityAttributes.BACK_ATTACK) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.special_damage")),
                        (client, values) -> values.put("spedmg", client.player.getAttributeValue(LeklaiEntityAttributes.SPECIAL_ATTACK) * 100))
        );
    }

    /**
     * Constant identifier for this provider's group, distinct from the names of the other
     * providers here.
     */
    @Override
    public String name() {
        return "precision";
    }
}
