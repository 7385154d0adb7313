/*
 * Registers the client's floating text particle kinds with the shared TextParticleRegister, one
 * builder chain per identifier constant. Each entry pairs a translation key with a size, a
 * vertical offset, a colour supplier and, for most, an enable supplier. Colour and enable are
 * passed as lambdas, not values, so LeklaiClientConfig is read each time the register invokes them
 * rather than once at registration. register() must run before any of these identifiers is used to
 * spawn a text particle.
 */
package com.fenrolor.leklai.client.particle;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.plateau.common.v1.TextParticleRegister;
import com.fenrolor.plateau.common.v1.TextParticleType;

import net.minecraft.resources.Identifier;

/**
 * Holds only constants and the registration routine, and the private constructor blocks
 * instantiation.
 */
public final class LeklaiTextParticleTypes {
    public static final Identifier CRITICAL = Leklai.id("critical");
    public static final Identifier MISSING_PLAYER = Leklai.id("missing_player");
    public static final Identifier MISSING_MOB = Leklai.id("missing_mob");
    public static final Identifier BACK_ATTACK = Leklai.id("back_attack");
    public static final Identifier DOWN_ATTACK = Leklai.id("down_attack");
    public static final Identifier AIR_ATTACK = Leklai.id("air_attack");
    public static final Identifier IMMUNE = Leklai.id("immune");
    public static final Identifier STUN = Leklai.id("stun");
    private static final int WHITE = 0xFFFFFFFF; // opaque white
    private static final int RED = 0xFFFF1C1C; // opaque red
    private LeklaiTextParticleTypes() {
    }
    /**
     * Issues one registerType call per identifier, eight in total; calling it a second time would
     * submit every type again.
     */
    public static void register() {
        // Critical hits take their colour from the configured crit colour and can be switched off
        // by the crit indicator toggle.
        TextParticleRegister.registerType(TextParticleType
                .builder(CRITICAL, "leklai.text.critical")
                .maxSize(-0.055f)
                .yPos(-0.045f)
                .color(() -> LeklaiClientConfig.getInstance().critDamageColor.getRGB())
                .enabled(() -> LeklaiClientConfig.getInstance().damageCritIndicator)
                .build());
        // Player and mob misses share one translation key, size and offset, and the missing
        // indicator toggle; only the colour differs, white here and red below.
        TextParticleRegister.registerType(TextParticleType
                .builder(MISSING_PLAYER, "leklai.text.missing")
                .maxSize(-0.045f)
                .yPos(-0.085f)
                .color(() -> WHITE)
                .enabled(() -> LeklaiClientConfig.getInstance().missingIndicator)
                .build());
        TextParticleRegister.registerType(TextParticleType
                .builder(MISSING_MOB, "leklai.text.missing")
                .maxSize(-0.045f)
                .yPos(-0.085f)
                .color(() -> RED)
                .enabled(() -> LeklaiClientConfig.getInstance().missingIndicator)
                .build());
        // Back, down and air attacks share size -0.035, offset 0.30 and the damageIndicator
        // toggle, and differ only in translation key.
        TextParticleRegister.registerType(TextParticleType
                .builder(BACK_ATTACK, "leklai.text.back")
                .maxSize(-0.035f)
                .yPos(0.30f)
                .color(() -> WHITE)
                .enabled(() -> LeklaiClientConfig.getInstance().damageIndicator)
                .build());
        TextParticleRegister.registerType(TextParticleType
                .builder(DOWN_ATTACK, "leklai.text.down")
                .maxSize(-0.035f)
                .yPos(0.30f)
                .color(() -> WHITE)
                .enabled(() -> LeklaiClientConfig.getInstance().damageIndicator)
                .build());
        TextParticleRegister.registerType(TextParticleType
                .builder(AIR_ATTACK, "leklai.text.air")
                .maxSize(-0.035f)
                .yPos(0.30f)
                .color(() -> WHITE)
                .enabled(() -> LeklaiClientConfig.getInstance().damageIndicator)
                .build());
        // Immune and stun set no enabled supplier, so no config toggle applies to them.
        TextParticleRegister.registerType(TextParticleType
                .builder(IMMUNE, "leklai.text.immune")
                .maxSize(-0.035f)
                .yPos(-0.1f)
                .color(() -> WHITE)
                .build());
        TextParticleRegister.registerType(TextParticleType
                .builder(STUN, "leklai.text.stun")
                .maxSize(-0.055f)
                .yPos(0.845f)
                .color(() -> WHITE)
                .build());
    }
}
