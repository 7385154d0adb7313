package com.fenrolor.leklai.client.classweapon.presentation;

public enum ClassWeaponMountPoint {
    BODY
}
