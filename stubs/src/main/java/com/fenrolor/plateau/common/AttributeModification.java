// Stand-in for Plateau's AttributeModification (com.fenrolor.plateau.common.AttributeModification): an attribute modifier whose amount is computed.
package com.fenrolor.plateau.common;

import java.util.function.DoubleUnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * @param effectFunction gives the modifier amount from its input (a level or a base value)
 */
public record AttributeModification(Holder<Attribute> attribute, Identifier modifierId,
                                    AttributeModifier.Operation operation, DoubleUnaryOperator effectFunction,
                                    boolean displayAsPercent) {
}
