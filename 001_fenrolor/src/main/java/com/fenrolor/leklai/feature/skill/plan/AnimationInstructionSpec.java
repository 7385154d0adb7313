/*
 * Maps animation instruction strings to skill actions, so an instruction named by an animation can
 * run code. Keys are normalized by stripping semicolons and trimming whitespace, both when the map
 * is built and when execute looks one up, so "hit;" and " hit " reach the same action. The
 * canonical constructor rejects keys that are empty or repeated after normalization and stores an
 * immutable copy. Entry and of() offer a list-based way to build the same map.
 */
package com.fenrolor.leklai.feature.skill.plan;

import com.fenrolor.leklai.feature.skill.context.CastActionContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public record AnimationInstructionSpec(Map<String, SkillAction> actionsByInstruction) {

    /**
     * Duplicates are checked after normalization, so keys "hit" and "hit;" that are distinct in
     * the input map collide here and throw. A null action throws NullPointerException. Map.copyOf
     * does not keep the LinkedHashMap insertion order.
     */
    public AnimationInstructionSpec {
        Map<String, SkillAction> normalized = new LinkedHashMap<>();
        for (var entry : actionsByInstruction.entrySet()) {
            String instruction = normalize(entry.getKey());
            if (instruction.isEmpty()) {
                throw new IllegalArgumentException("instruction cannot be empty");
            }
            SkillAction previous = normalized.put(instruction, Objects.requireNonNull(entry.getValue(), "action"));
            if (previous != null) {
                throw new IllegalArgumentException("duplicate instruction: " + instruction);
            }
        }
        actionsByInstruction = Map.copyOf(normalized);
    }

    public static AnimationInstructionSpec none() {
        return new AnimationInstructionSpec(Map.of());
    }

    /**
     * Each Entry has already normalized and validated its instruction, so this only checks for
     * repeats across the list; the canonical constructor then repeats its own checks.
     */
    public static AnimationInstructionSpec of(List<Entry> actions) {
        Map<String, SkillAction> mapped = new LinkedHashMap<>();
        for (var action : actions) {
            SkillAction previous = mapped.put(action.instruction(), action.action());
            if (previous != null) {
                throw new IllegalArgumentException("duplicate instruction: " + action.instruction());
            }
        }
        return new AnimationInstructionSpec(mapped);
    }

    /**
     * Null becomes the empty string, which every caller here rejects. Every semicolon is removed,
     * not just a trailing one: " a;b; " becomes "ab".
     */
    public static String normalize(String instruction) {
        return instruction == null ? "" : instruction.replace(";", "").trim();
    }

    public boolean isEmpty() {
        return actionsByInstruction.isEmpty();
    }

    /**
     * Returns false without running anything when no action matches the normalized instruction,
     * and true after the matched action has run. An exception thrown by the action propagates to
     * the caller.
     */
    public boolean execute(String instruction, CastActionContext context) {
        var action = actionsByInstruction.get(normalize(instruction));
        if (action == null) {
            return false;
        }
        action.execute(context);
        return true;
    }

    public record Entry(String instruction, SkillAction action) {
        public Entry {
            instruction = AnimationInstructionSpec.normalize(instruction);
            if (instruction.isEmpty()) {
                throw new IllegalArgumentException("instruction cannot be empty");
            }
            Objects.requireNonNull(action, "action");
        }

        public static Entry of(String instruction, SkillAction action) {
            return new Entry(instruction, action);
        }
    }
}
