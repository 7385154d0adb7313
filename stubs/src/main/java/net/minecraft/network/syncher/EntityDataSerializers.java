// Stand-in for Minecraft's EntityDataSerializers (net.minecraft.network.syncher.EntityDataSerializers): serializers for common synced value types.
package net.minecraft.network.syncher;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType(ByteBufCodecs.BYTE);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_LONG);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    /** Sent as plain text (this stand-in has no component wire format). */
    public static final EntityDataSerializer<Component> COMPONENT = EntityDataSerializer.forValueType(
            ByteBufCodecs.STRING_UTF8.map(Component::literal, Component::getString));

    /** A profile sent as its UUID and name. */
    public static final EntityDataSerializer<ResolvableProfile> RESOLVABLE_PROFILE = EntityDataSerializer.forValueType(
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, p -> p.partialProfile().id(), ByteBufCodecs.STRING_UTF8, p -> p.partialProfile().name(),
                    (id, name) -> ResolvableProfile.createResolved(new GameProfile(id, name))));

    private EntityDataSerializers() {}
}
