/*
 * Maps skill ids to node positions for a skill tree layout, each position holding x, y and a
 * scale. Layouts are keyed under ModRegistryKeys.SKILL_TREE_LAYOUTS, read from data through CODEC
 * and sent through STREAM_CODEC; getPosition and hasPosition look ids up directly in the nodes
 * map.
 */
package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.core.ModRegistryKeys;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record SkillTreeLayoutData(Map<Identifier, NodePosition> nodes) {

    public static ResourceKey<SkillTreeLayoutData> key(Identifier id) {
        return ResourceKey.create(ModRegistryKeys.SKILL_TREE_LAYOUTS, id);
    }

    public record NodePosition(int x, int y, float scale) {
        /**
         * Shortcut for an unscaled node: of(3, 4) gives x 3, y 4, scale 1.0, the same value that a
         * data entry leaving out scale decodes to.
         */
        public static NodePosition of(int x, int y) {
            return new NodePosition(x, y, 1.0f);
        }

        public static final Codec<NodePosition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("x").forGetter(NodePosition::x),
                Codec.INT.fieldOf("y").forGetter(NodePosition::y),
                Codec.FLOAT.optionalFieldOf("scale", 1.0f).forGetter(NodePosition::scale)
        ).apply(instance, NodePosition::new));

        /**
         * x and y are sent as variable-length ints, so small non-negative coordinates take fewer
         * bytes than negative ones; scale is always sent, even when it is 1.0.
         */
        public static final StreamCodec<FriendlyByteBuf, NodePosition> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, NodePosition::x,
                ByteBufCodecs.VAR_INT, NodePosition::y,
                ByteBufCodecs.FLOAT, NodePosition::scale,
                NodePosition::new
        );
    }

    public static final Codec<SkillTreeLayoutData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.unboundedMap(Identifier.CODEC, NodePosition.CODEC)
                    .fieldOf("nodes").forGetter(SkillTreeLayoutData::nodes)
    ).apply(instance, SkillTreeLayoutData::new));

    /**
     * Decoding always builds a HashMap, so the sender's entry order is not kept.
     */
    public static final StreamCodec<FriendlyByteBuf, SkillTreeLayoutData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(HashMap::new, Identifier.STREAM_CODEC, NodePosition.STREAM_CODEC),
            SkillTreeLayoutData::nodes,
            SkillTreeLayoutData::new
    );

    /**
     * Returns null for a skill id that has no entry in nodes.
     */
    public NodePosition getPosition(Identifier skillId) {
        return nodes.get(skillId);
    }

    public boolean hasPosition(Identifier skillId) {
        return nodes.containsKey(skillId);
    }
}
