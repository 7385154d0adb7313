/*
 * Labels the entry path that started a client cast.
 */
package com.fenrolor.leklai.feature.skill.runtime.client;

public enum ClientCastKind {
    CAST,
    HOLD,
    INSTANT
}
