// Stand-in for Minecraft's DamageTypes (net.minecraft.world.damagesource.DamageTypes): keys of vanilla damage types, and a bootstrap that registers them.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface DamageTypes {
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> STARVE = key("starve");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = key("mob_attack_no_aggro");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> TRIDENT = key("trident");
    ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    ResourceKey<DamageType> THORNS = key("thorns");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> IN_FIRE = key("in_fire");
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> DROWN = key("drown");
    ResourceKey<DamageType> EXPLOSION = key("explosion");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }

    /** Registers the vanilla damage types listed here. */
    static void bootstrap(BootstrapContext<DamageType> context) {
        // Only a message id and exhaustion are set; Minecraft's bootstrap also gives each type a
        // difficulty scaling rule and some types a hurt-sound effect or death-message style, such
        // as fall's.
        context.register(GENERIC, new DamageType("generic", 0.0F));
        context.register(GENERIC_KILL, new DamageType("genericKill", 0.0F));
        context.register(STARVE, new DamageType("starve", 0.0F));
        context.register(MAGIC, new DamageType("magic", 0.0F));
        context.register(INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
        context.register(WITHER, new DamageType("wither", 0.0F));
        context.register(MOB_ATTACK, new DamageType("mob", 0.1F));
        context.register(MOB_ATTACK_NO_AGGRO, new DamageType("mob", 0.1F));
        context.register(PLAYER_ATTACK, new DamageType("player", 0.1F));
        context.register(ARROW, new DamageType("arrow", 0.1F));
        context.register(TRIDENT, new DamageType("trident", 0.1F));
        context.register(MOB_PROJECTILE, new DamageType("mob", 0.1F));
        context.register(THORNS, new DamageType("thorns", 0.1F));
        context.register(FALL, new DamageType("fall", 0.0F));
        context.register(IN_FIRE, new DamageType("inFire", 0.1F));
        context.register(ON_FIRE, new DamageType("onFire", 0.0F));
        context.register(DROWN, new DamageType("drown", 0.0F));
        context.register(EXPLOSION, new DamageType("explosion", 0.1F));
    }
}
