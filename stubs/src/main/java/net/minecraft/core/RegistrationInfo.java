// Stand-in for Minecraft's RegistrationInfo (net.minecraft.core.RegistrationInfo): where a registry entry came from.
package net.minecraft.core;

public record RegistrationInfo(String knownPackInfo) {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo("built-in");
}
