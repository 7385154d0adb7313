// Stand-in for Mixin's @ModifyArg (org.spongepowered.asm.mixin.injection.ModifyArg): marks a handler that replaces an argument of a call in target methods.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModifyArg {
    String[] method() default {};

    At at();
}
