package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.ModRegistryKeys;

import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_5321;

/**
 * Skill tree layout data - defines visual positions of skills in UI grid
 */
public record SkillTreeLayoutData(
        Map<class_2960, NodePosition> nodes
) {
    public static class_5321<SkillTreeLayoutData> key(class_2960 id){
        return class_5321.method_29179(ModRegistryKeys.SKILL_TREE_LAYOUTS, id);
    }

    /**
     * Position data for a skill node in the tree
     *
     * @param x Grid X position
     * @param y Grid Y position
     * @param scale Optional scale multiplier (default 1.0)
     */
    public record NodePosition(int x, int y, float scale) {
        /**
         * x and y are required, and scale defaults to 1.0 when absent.
         */
        public static final Codec<NodePosition> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        Codec.INT.fieldOf("x").forGetter(NodePosition::x),
                        Codec.INT.fieldOf("y").forGetter(NodePosition::y),
                        Codec.FLOAT.optionalFieldOf("scale", 1.0f).forGetter(NodePosition::scale)
                ).apply(instance, NodePosition::new)
        );

        // Factory with default scale
        public static NodePosition of(int x, int y) {
            return new NodePosition(x, y, 1.0f);
        }
    }

    /**
     * "nodes" must be present but may be an empty map. Skills not listed simply have no position.
     */
    public static final Codec<SkillTreeLayoutData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.unboundedMap(class_2960.field_25139, NodePosition.CODEC)
                            .fieldOf("nodes").forGetter(SkillTreeLayoutData::nodes)
            ).apply(instance, SkillTreeLayoutData::new)
    );

    /**
     * Get position for a skill, or null if not defined in this layout
     */
    public NodePosition getPosition(class_2960 skillId) {
        // Returns null for an unknown skill. Call hasPosition first, or check for null.
        return nodes.get(skillId);
    }

    /**
     * Check if this layout contains a skill
     */
    public boolean hasPosition(class_2960 skillId) {
        return nodes.containsKey(skillId);
    }
}
