/*
 * Records damage dealt to non-player entities on the entity's damage tracker and credits it to a
 * player. Credit goes to the attacker if it is a player, or to the owner if the attacker is an
 * ownable entity owned by a player. Damage from anything else is not tracked.
 */
package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.common.component.cca.MobDamageTrackerComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.plateau.common.api.PlateauPlayerEntityEvents;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;

public final class MarkDamageTrackerEvent implements PlateauPlayerEntityEvents.DamageDealt {
    @Override
    public void onDamageDealt(LivingEntity entity, DamageSource source, float finalDamage) {
        // Damage is only tracked on non-player entities that carry a tracker.
        if (entity instanceof Player) return;

        Player creditPlayer = resolveCreditPlayer(source.getEntity());
        if (creditPlayer == null) return;

        MobDamageTrackerComponent tracker = LeklaiEntityComponents.DMG_TRACKER.getNullable(entity);
        if (tracker == null) return;

        // Credit is capped at the health read here, so 12 damage to a mob at 4 health credits 4.
        tracker.addDamage(creditPlayer, Math.min(finalDamage, entity.getHealth()));
    }

    /**
     * Returns null for any other attacker, including a null one, since instanceof is false for
     * null.
     */
    private Player resolveCreditPlayer(Entity attacker) {
        if (attacker instanceof Player p) return p;
        if (attacker instanceof OwnableEntity own && own.getOwner() instanceof Player p) return p;
        return null;
    }
}
