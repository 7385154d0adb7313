// Stand-in for Mixin's @Slice (org.spongepowered.asm.mixin.injection.Slice): limits an injector to a range of the target method (shape used by MixinExtras).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface Slice {
    String id() default "";

    At from() default @At("HEAD");

    At to() default @At("TAIL");
}
