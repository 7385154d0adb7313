// Stand-in for Mixin's @Constant (org.spongepowered.asm.mixin.injection.Constant): a constant an injector targets (the type MixinExtras' @WrapOperation names).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface Constant {
    int intValue() default 0;

    float floatValue() default 0.0F;

    String stringValue() default "";

    int ordinal() default -1;
}
