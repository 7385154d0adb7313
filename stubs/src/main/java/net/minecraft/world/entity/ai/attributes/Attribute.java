// Stand-in for Minecraft's Attribute (net.minecraft.world.entity.ai.attributes.Attribute): an attribute's translation key and default value.
package net.minecraft.world.entity.ai.attributes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Attribute {
    /** An attribute written as its registry id. */
    public static final Codec<Holder<Attribute>> CODEC = Identifier.CODEC.comapFlatMap(
            id -> BuiltInRegistries.ATTRIBUTE.get(id).<DataResult<Holder<Attribute>>>map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown attribute: " + id)),
            holder -> holder.unwrapKey().map(ResourceKey::identifier).orElseThrow());

    private final String descriptionId;
    private final double defaultValue;
    private boolean syncable;
    private Sentiment sentiment = Sentiment.POSITIVE;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }
    public String getDescriptionId() { return descriptionId; }
    public boolean isClientSyncable() { return syncable; }

    public Attribute setSyncable(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    /** Brings a value into this attribute's allowed range (no range here). */
    public double sanitizeValue(double value) { return value; }

    public enum Sentiment {
        POSITIVE,
        NEUTRAL,
        NEGATIVE
    }
}
