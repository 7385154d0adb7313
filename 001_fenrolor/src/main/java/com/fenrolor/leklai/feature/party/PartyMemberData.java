/*
 * Per-member snapshot that PartyManager builds on the server and sends inside the party sync
 * packet: identity, health, class resource, resource color, block position and dimension.
 */
package com.fenrolor.leklai.feature.party;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Data about a party member, synced to the members' clients
 */
public record PartyMemberData(
        UUID playerId,
        String name,
        float health,
        float maxHealth,
        float resource,
        float maxResource,
        int resourceColor,
        BlockPos pos,
        Identifier dimension
) {
    /**
     * Fields are written and read in this order: UUID, UTF-8 name, four floats, the int color,
     * block position, then dimension identifier. Adding, removing or reordering a record component
     * needs the matching change here.
     */
    public static final StreamCodec<FriendlyByteBuf, PartyMemberData> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, PartyMemberData::playerId,
            ByteBufCodecs.STRING_UTF8, PartyMemberData::name,
            ByteBufCodecs.FLOAT, PartyMemberData::health,
            ByteBufCodecs.FLOAT, PartyMemberData::maxHealth,
            ByteBufCodecs.FLOAT, PartyMemberData::resource,
            ByteBufCodecs.FLOAT, PartyMemberData::maxResource,
            ByteBufCodecs.INT, PartyMemberData::resourceColor,
            BlockPos.STREAM_CODEC, PartyMemberData::pos,
            Identifier.STREAM_CODEC, PartyMemberData::dimension,
            PartyMemberData::new
    );
}
