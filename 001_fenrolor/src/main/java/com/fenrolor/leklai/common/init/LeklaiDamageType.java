/*
 * Holds resource keys for four damage types in the mod's namespace, built through
 * PlateauDamageTypes.createKey so other code can refer to each damage type by key.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.plateau.common.api.PlateauDamageTypes;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public class LeklaiDamageType {
    public static final ResourceKey<DamageType> THIRST = PlateauDamageTypes.createKey(Leklai.id("thirst"));
    public static final ResourceKey<DamageType> STOMACH_RUPTURE = PlateauDamageTypes.createKey(Leklai.id("stomach_rupture"));
    public static final ResourceKey<DamageType> HYPOTHERMIA = PlateauDamageTypes.createKey(Leklai.id("hypothermia"));
    public static final ResourceKey<DamageType> HEATSTROKE = PlateauDamageTypes.createKey(Leklai.id("heatstroke"));
}
