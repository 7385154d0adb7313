// Stand-in for Minecraft's MobEffect (net.minecraft.world.effect.MobEffect): a kind of status effect; hooks run when an instance is added (no vanilla effect behaviour).
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }

    /** Called once when the effect starts on an entity. */
    public void onEffectStarted(LivingEntity entity, int amplifier) { }

    /** Called when an instance is added to an entity. */
    public void onEffectAdded(LivingEntity entity, int amplifier) { }

    public String getDescriptionId() {
        if (descriptionId == null) {
            var id = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getKey(this);
            // Unregistered gives effect.unregistered; the game's id ends in unregistered_sadface.
            descriptionId = id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
        }
        return descriptionId;
    }

    public Component getDisplayName() { return Component.translatable(getDescriptionId()); }
}
