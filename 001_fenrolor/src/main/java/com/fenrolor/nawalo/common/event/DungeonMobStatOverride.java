/*
 * When a non-player living entity loads into the dungeon dimension, this resolves its dungeon from
 * the block position and the dungeon's mob entry for its type. If any lookup fails, the entity is
 * discarded. Otherwise it sets the entity's level, raises each positive stat by the entry's value
 * and refreshes stat effects. It then heals the entity to its new max health, syncs the damage
 * tracker's max health, and names the mob after its entry key.
 */
package com.fenrolor.nawalo.common.event;

import com.fenrolor.leklai.common.component.cca.LivingLevelComponent;
import com.fenrolor.leklai.common.component.cca.LivingStatComponent;
import com.fenrolor.leklai.common.component.cca.MobDamageTrackerComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.Stat;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;
import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.component.living.DungeonData;
import com.fenrolor.nawalo.common.component.living.NawaloMobData;
import com.fenrolor.nawalo.common.data.DungeonEntry;
import com.fenrolor.nawalo.common.dimension.DungeonPlacementHandler;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.NonNull;

public final class DungeonMobStatOverride implements ServerEntityEvents.Load {

    /**
     * Zero or negative entry values are skipped, and stat types the component returns null for are
     * ignored.
     */
    private static void applyStat(LivingStatComponent comp, StatTypes type, int value) {
        if (value <= 0) return;
        Stat stat = comp.getStat(type);
        if (stat != null) {
            stat.increase(value);
        }
    }

    /**
     * Splits on underscores, drops empty pieces and upper-cases each word's first letter. For
     * example, "cave_spider_brute" becomes "Cave Spider Brute" and "a__b" becomes "A B".
     */
    private static String toDisplayName(String path) {
        String[] words = path.split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    @Override
    public void onLoad(@NonNull Entity entity, @NonNull ServerLevel world) {
        if (!(entity instanceof LivingEntity living)) return;
        if (entity instanceof Player) return;
        if (!world.dimension().equals(Nawalo.DUNGEON_WORLD)) return;

        Identifier dungeonId = DungeonPlacementHandler.getDungeonIdForPosition(living.blockPosition());
        // Mobs outside any dungeon area, or in a dungeon whose definition is not loaded, are
        // removed rather than left unscaled.
        if (dungeonId == null) {
            living.discard();
            return;
        }

        DungeonData dungeon = DungeonEntry.get(dungeonId);
        if (dungeon == null) {
            living.discard();
            return;
        }

        NawaloMobData entry = dungeon.findMobEntry(living.getType());

        // Entity types the dungeon does not list are removed as well.
        if (entry == null) {
            living.discard();
            return;
        }

        LivingLevelComponent levelComp = LeklaiEntityComponents.LIVING_LEVEL.getNullable(living);
        if (levelComp != null) {
            // The level is narrowed to short, so entry values outside -32768..32767 wrap around.
            levelComp.getLevelSystem().setLevel((short) entry.level());
        }

        LivingStatComponent statComp = LeklaiEntityComponents.LIVING_STAT.getNullable(living);
        if (statComp != null) {
            applyStat(statComp, StatTypes.STRENGTH, entry.strength());
            applyStat(statComp, StatTypes.AGILITY, entry.agility());
            applyStat(statComp, StatTypes.VITALITY, entry.vitality());
            applyStat(statComp, StatTypes.INTELLIGENCE, entry.intelligence());
            applyStat(statComp, StatTypes.DEXTERITY, entry.dexterity());
            applyStat(statComp, StatTypes.LUCK, entry.luck());
            // Runs once, after all six increases, so effects are rebuilt from the full set of
            // stats.
            statComp.refreshAllStatEffects();
        }

        // Heals after the refresh because the stat changes can raise max health; otherwise the mob
        // would keep its earlier health.
        living.setHealth(living.getMaxHealth());
        // The kill-EXP shares are taken against the max health the tracker got at load, before these stats.
        MobDamageTrackerComponent tracker = LeklaiEntityComponents.DMG_TRACKER.getNullable(living);
        if (tracker != null) tracker.setMaxHealth(living.getMaxHealth());

        // Show the mob's dungeon entry key as its visible name.
        Identifier mobId = dungeon.findMobId(living.getType());
        if (mobId != null) {
            // Only the identifier's path is shown, without its namespace.
            living.setCustomName(Component.literal(toDisplayName(mobId.getPath())));
            living.setCustomNameVisible(true);
        }
    }
}
