// Stand-in for Mixin's @Redirect (org.spongepowered.asm.mixin.injection.Redirect): marks a handler that replaces a call in target methods.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Redirect {
    String[] method() default {};

    At at();
}
