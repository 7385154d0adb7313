/*
 * Records how much damage each player deals to non-player entities, crediting either the attacking
 * player or the player who owns the attacking entity. The amounts build up in the target's damage
 * tracker component, which MobDeathExperienceEvent later reads to split the kill experience.
 */
package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.common.component.cca.MobDamageTrackerComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.plateau.common.api.PlateauPlayerEntityEvents;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_6025;

public final class MarkDamageTrackerEvent implements PlateauPlayerEntityEvents.DamageDealt {

    public static void register() {
        PlateauPlayerEntityEvents.DAMAGE_DEALT.register(new MarkDamageTrackerEvent());
    }

    @Override
    public void onDamageDealt(class_1309 entity, class_1282 source, float finalDamage) {
        if (entity instanceof class_1657) {
            return;
        }

        // Resolve the credited player:
        // - Direct player attack
        // - Entity owned by a player
        class_1297 attacker = source.method_5529();
        if (attacker == null) {
            return;
        }

        class_1657 creditPlayer = null;
        if (attacker instanceof class_1657 player) {
            creditPlayer = player;
        } else if (attacker instanceof class_6025 ownable
                && ownable.method_35057() instanceof class_1657 ownerPlayer) {
            creditPlayer = ownerPlayer;
        }

        if (creditPlayer == null) {
            return;
        }

        MobDamageTrackerComponent tracker = LeklaiEntityComponents.DMG_TRACKER.getNullable(entity);
        if (tracker == null) {
            return;
        }


        // Record damage, capping at the entity's remaining health to prevent overkill inflation.
        // finalDamage may exceed health — only credit what was actually dealable.
        float actualDamage = Math.min(finalDamage, entity.method_6032());
        tracker.addDamage(creditPlayer, actualDamage);
    }
}
