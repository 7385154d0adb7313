/*
 * Weapon placement: translation in blocks, pitch/yaw/roll angles and per-axis scale.
 */
package com.fenrolor.leklai.client.classweapon.presentation;

public record ClassWeaponTransform(
        float translateX,
        float translateY,
        float translateZ,
        float pitch,
        float yaw,
        float roll,
        float scaleX,
        float scaleY,
        float scaleZ
) {
}
