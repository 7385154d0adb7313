// Stand-in for Plateau's RequireSync (com.fenrolor.plateau.common.v1.config.RequireSync): marks config fields the server sends to clients.
package com.fenrolor.plateau.common.v1.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RequireSync {
}
