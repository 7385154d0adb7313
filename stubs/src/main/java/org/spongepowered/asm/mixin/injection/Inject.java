// Stand-in for Mixin's @Inject (org.spongepowered.asm.mixin.injection.Inject): marks a callback injected into target methods.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
    String id() default "";

    String[] method() default {};

    Slice[] slice() default {};

    At[] at();

    boolean cancellable() default false;

    boolean remap() default true;

    int require() default -1;

    int expect() default 1;

    int allow() default -1;
}
