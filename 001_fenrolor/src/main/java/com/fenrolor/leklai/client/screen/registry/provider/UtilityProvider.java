/*
 * Supplies the utility section of the player info list: a header with an icon and one row that
 * copies the player's max weight attribute, unscaled, into the values collection under the key
 * weight.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;

import java.util.List;

import net.minecraft.network.chat.Component;

public final class UtilityProvider implements PlayerInfoProvider {

    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // Returns two entries in an immutable list, header first. The weight callback reads
        // client.player without a check, so it must run only while a player exists.
        return List.of(
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.header_utility"), Leklai.id("hud/icon_utility")), null),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.max_weight")),
                        (client, values) -> values.put("weight", client.player.getAttributeValue(LeklaiEntityAttributes.MAX_WEIGHT)))
        );
    }

    @Override
    public String name() {
        return "utility";
    }
}
