/*
 * Splits a semicolon-separated instruction string into trimmed, non-empty parts.
 */
package com.fenrolor.leklai.common.animation;

import java.util.Arrays;
import java.util.List;

public final class AnimationInstructionParser {
    private AnimationInstructionParser() {
    }

    public static List<String> splitInstructions(String rawInstructions) {
        if (rawInstructions == null || rawInstructions.isBlank()) {
            return List.of();
        }
        // Null or blank input yields an empty list, and " a; ;b " gives [a, b]; the returned list
        // is unmodifiable.
        return Arrays.stream(rawInstructions.split(";"))
                .map(String::trim)
                .filter(instruction -> !instruction.isEmpty())
                .toList();
    }
}
