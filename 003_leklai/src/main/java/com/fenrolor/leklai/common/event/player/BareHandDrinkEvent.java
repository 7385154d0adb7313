/*
 * Lets a sneaking player with an empty main hand drink from a water source they are looking at.
 * The use-block handler runs only on the server, and only when the nutrition and macronutrient
 * options are both on. It casts its own ray along the look direction, derives a purity value and
 * passes it to the player's nutrition component, then plays a sound and swings the hand.
 */
package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.nutrition.WaterPurity;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;

public final class BareHandDrinkEvent implements UseBlockCallback {

    /**
     * One shared instance with no fields, so every player's clicks go through the same object.
     */
    private static final BareHandDrinkEvent INSTANCE = new BareHandDrinkEvent();

    public static void register() {
        UseBlockCallback.EVENT.register(INSTANCE);
    }

    @Override
    public class_1269 interact(class_1657 player, class_1937 level, class_1268 hand, class_3965 hitResult) {
        // The client passes, so the nutrition change happens only on the server.
        if (level.method_8608()) {
            return class_1269.field_5811;
        }
        if (!LeklaiServerConfig.getInstance().enableNutritionSystem) {
            return class_1269.field_5811;
        }
        if (!LeklaiServerConfig.getInstance().enableMacronutrients) {
            return class_1269.field_5811;
        }
        // The callback can fire once for each hand; taking only the main hand stops one click from
        // drinking twice.
        if (hand != class_1268.field_5808) {
            return class_1269.field_5811;
        }
        if (!player.method_5715()) {
            return class_1269.field_5811;
        }
        if (!player.method_6047().method_7960()) {
            return class_1269.field_5811;
        }

        // Ray-trace along the look vector, stopping at fluid source blocks
        double reach = player.method_45325(class_5134.field_47758);
        // The block reported in hitResult is ignored. The ray ends reach blocks ahead of the eye,
        // for example 4.5 blocks for a reach of 4.5.
        class_3965 fluidHit = level.method_17742(new class_3959(
                player.method_33571(),
                player.method_33571().method_1019(player.method_5828(1f).method_1021(reach)),
                class_3959.class_3960.field_17559,
                class_3959.class_242.field_1347,
                player
        ));

        if (fluidHit.method_17783() == class_239.class_240.field_1333) {
            return class_1269.field_5811;
        }

        class_3610 fluid = level.method_8316(fluidHit.method_17777());
        if (!fluid.method_15767(class_3486.field_15517)) {
            return class_1269.field_5811;
        }

        PlayerNutritionComponent comp = LeklaiEntityComponents.PLAYER_NUTRITION.get(player);

        // Purity is 0 to 4 when water purity is on, and -1 when it is off.
        int purity;
        if (LeklaiServerConfig.getInstance().enableWaterPurity) {
            purity = WaterPurity.calculateFromEnvironment(level, fluidHit.method_17777());
            // nextInt(3) - 1 is -1, 0 or 1. The clamp keeps 4 + 1 at 4 and 0 - 1 at 0.
            int jitter = ThreadLocalRandom.current().nextInt(3) - 1;
            purity = Math.max(0, Math.min(4, purity + jitter));
        } else {
            purity = -1;
        }

        comp.onDrinkWaterSource(purity);

        level.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_20613, class_3419.field_15248, 0.5f, 1.0f);

        // A non-pass result ends handling of this click, so no block use or item use follows the
        // drink.
        player.method_23667(class_1268.field_5808, true);
        return class_1269.field_5812;
    }
}
