// Stand-in for Mixin's @Invoker (org.spongepowered.asm.mixin.gen.Invoker): marks an interface method that calls a target method.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Invoker {
    String value() default "";

    boolean remap() default true;
}
