package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.ModRegistryKeys;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SkillTreeLayoutData(Map<class_2960, NodePosition> nodes) {

    public static class_5321<SkillTreeLayoutData> key(class_2960 id) {
        return class_5321.method_29179(ModRegistryKeys.SKILL_TREE_LAYOUTS, id);
    }

    public record NodePosition(int x, int y, float scale) {
        public static NodePosition of(int x, int y) {
            return new NodePosition(x, y, 1.0f);
        }

        public static final Codec<NodePosition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("x").forGetter(NodePosition::x),
                Codec.INT.fieldOf("y").forGetter(NodePosition::y),
                Codec.FLOAT.optionalFieldOf("scale", 1.0f).forGetter(NodePosition::scale)
        ).apply(instance, NodePosition::new));

        public static final class_9139<class_2540, NodePosition> STREAM_CODEC = class_9139.method_56436(
                class_9135.field_48550, NodePosition::x,
                class_9135.field_48550, NodePosition::y,
                class_9135.field_48552, NodePosition::scale,
                NodePosition::new
        );
    }

    public static final Codec<SkillTreeLayoutData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.unboundedMap(class_2960.field_25139, NodePosition.CODEC)
                    .fieldOf("nodes").forGetter(SkillTreeLayoutData::nodes)
    ).apply(instance, SkillTreeLayoutData::new));

    public static final class_9139<class_2540, SkillTreeLayoutData> STREAM_CODEC = class_9139.method_56434(
            class_9135.method_56377(HashMap::new, class_2960.field_48267, NodePosition.STREAM_CODEC),
            SkillTreeLayoutData::nodes,
            SkillTreeLayoutData::new
    );

    public NodePosition getPosition(class_2960 skillId) {
        return nodes.get(skillId);
    }

    public boolean hasPosition(class_2960 skillId) {
        return nodes.containsKey(skillId);
    }
}
