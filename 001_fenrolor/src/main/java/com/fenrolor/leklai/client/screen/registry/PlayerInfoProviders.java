/*
 * Holds one shared instance of each built-in entry provider as a constant, so the registry and any
 * ordering code refer to the same objects. The class keeps no state beyond these constants and
 * cannot be instantiated.
 */
package com.fenrolor.leklai.client.screen.registry;

import com.fenrolor.leklai.client.screen.registry.provider.AttributesProvider;
import com.fenrolor.leklai.client.screen.registry.provider.CombatProvider;
import com.fenrolor.leklai.client.screen.registry.provider.DefenseProvider;
import com.fenrolor.leklai.client.screen.registry.provider.ElementalDamageProvider;
import com.fenrolor.leklai.client.screen.registry.provider.ElementalResistProvider;
import com.fenrolor.leklai.client.screen.registry.provider.PrecisionProvider;
import com.fenrolor.leklai.client.screen.registry.provider.RecoveryProvider;
import com.fenrolor.leklai.client.screen.registry.provider.UtilityProvider;

public final class PlayerInfoProviders {

    /**
     * The order of these declarations is not the display order; the sequence of calls in
     * PlayerInfoRegistry.register() decides that.
     */
    public static final AttributesProvider ATTRIBUTES = new AttributesProvider();
    public static final CombatProvider COMBAT = new CombatProvider();
    public static final PrecisionProvider PRECISION = new PrecisionProvider();
    public static final DefenseProvider DEFENSE = new DefenseProvider();
    public static final ElementalDamageProvider ELEMENTAL_DAMAGE = new ElementalDamageProvider();
    public static final ElementalResistProvider ELEMENTAL_RESISTANCE = new ElementalResistProvider();
    public static final RecoveryProvider RECOVERY = new RecoveryProvider();
    public static final UtilityProvider UTILITY = new UtilityProvider();

    private PlayerInfoProviders() {}
}
