// Stand-in for Minecraft's Bootstrap (net.minecraft.server.Bootstrap): loads the classes whose static fields register the vanilla
// content (blocks, items, entity types, attributes, effects, sounds, particles, data components) into the built-in registries.
package net.minecraft.server;

public final class Bootstrap {
    private static final String[] CONTENT = {
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes",
    };
    private static volatile boolean isBootstrapped;

    private Bootstrap() {}

    /**
     * Only loads these classes; the game's Bootstrap also freezes and checks the built-in
     * registries.
     */
    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        ClassLoader loader = Bootstrap.class.getClassLoader();
        for (String name : CONTENT) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                // this stand-in has no such content class: nothing to register
            }
        }
    }
}
