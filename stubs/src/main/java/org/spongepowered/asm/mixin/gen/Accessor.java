// Stand-in for Mixin's @Accessor (org.spongepowered.asm.mixin.gen.Accessor): marks an interface method that reads or writes a target field.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Accessor {
    String value() default "";

    boolean remap() default true;
}
