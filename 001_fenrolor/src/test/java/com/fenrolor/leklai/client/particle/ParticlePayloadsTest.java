/*
 * Checks that the server's cube-spark, elemental-damage and text payloads reach the client as
 * particles in Leklai's own particle groups. One test sends each payload to a joined player and
 * counts the particles in each group. It also reads back the damage numbers the damage group
 * submits to a recording frame. It then ticks the particle engine until each kind has run out. The
 * client's particle engine is shared state, so the test clears it at the start and again before
 * checks that need an exact count.
 */
package com.fenrolor.leklai.client.particle;

import static com.fenrolor.leklai.client.renderer.LeklaiParticleRenderTypes.CUBE_SPARK;
import static com.fenrolor.leklai.client.renderer.LeklaiParticleRenderTypes.ELEMENTAL_DAMAGE_PARTICLE;
import static com.fenrolor.leklai.client.renderer.LeklaiParticleRenderTypes.TEXT_PARTICLE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.RecordingLevelRender;
import com.fenrolor.leklai.common.network.client.AddElementalDamagePayloadS2C;
import com.fenrolor.leklai.common.network.client.AddTextParticlePayloadS2C;
import com.fenrolor.leklai.common.network.client.CubeSparkPayloadS2C;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Cube sparks, elemental damage numbers and text particles sent by the server become particles in Leklai's groups. */
class ParticlePayloadsTest {
    /**
     * Counts the live particles of one render type; a type with no group yet counts as zero, so a
     * check can run before any particle of that kind exists.
     */
    private static int count(Minecraft client, Object type) {
        ParticleGroup<?> group = client.particleEngine.groups().get(type);
        return group == null ? 0 : group.size();
    }

    /** The damage numbers Leklai's damage-number group submits this frame. */
    private static List<String> numbers(Minecraft client) {
        // Needs at least one damage particle alive: get returns null for a type with no group, and
        // the chained extractRenderState call would then fail.
        RecordingLevelRender frame = new RecordingLevelRender();
        client.particleEngine.groups().get(ELEMENTAL_DAMAGE_PARTICLE)
                .extractRenderState(null, client.gameRenderer.getMainCamera(), 0F).submit(frame, new CameraRenderState());
        return frame.texts;
    }

    @Test
    void particlePayloadsFillLeklaisParticleGroups() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("SparkAlice");
        Minecraft client = game.client;
        // Starts from an empty engine so the exact counts below do not include particles left by
        // other tests on the same client.
        client.particleEngine.clearParticles();
        // The local player's entity id is the target; self + 1000 below is an id no loaded entity
        // has.
        int self = client.player.getId();

        // Five sparks requested, so five particles are expected in the cube-spark group.
        CubeSparkPayloadS2C.send(alice, new Vec3(1, 65, 1), 5, CubeSparkEffect.burst(0.3F, 0.1F, List.of(0xFFFF0000, 0xFF0000FF)));
        assertEquals(5, count(client, CUBE_SPARK));

        // A breakdown: one number per element, largest on top, equal amounts in element order, at most four lines (the
        // smallest added to the last), none for nothing or next to nothing.
        Map<ElementType, Float> damage = new LinkedHashMap<>();
        damage.put(ElementType.WIND, 1.0F);
        damage.put(ElementType.FIRE, 12.5F);
        damage.put(ElementType.COLD, 5.0F);
        damage.put(ElementType.HOLY, 2.0F);
        damage.put(ElementType.EARTH, 2.0F);
        damage.put(ElementType.POISON, 0.01F);
        damage.put(ElementType.WATER, 0.0F);
        AddElementalDamagePayloadS2C.send(alice, self, damage, true);
        // Traced: the sorted amounts are FIRE 12.5, COLD 5, EARTH 2, HOLY 2 and WIND 1; POISON
        // 0.01 and WATER 0 are dropped. EARTH comes before HOLY by element order even though HOLY
        // was put in first. Five lines exceed four, so WIND's 1 joins the last line, HOLY, giving
        // 3.0.
        assertEquals(List.of(ElementType.FIRE.icon + " 13", ElementType.COLD.icon + " 5.0", ElementType.EARTH.icon + " 2.0", ElementType.HOLY.icon + " 3.0"),
                numbers(client));
        // Cleared so the next check sees only the single number from the send without a breakdown.
        client.particleEngine.clearParticles();
        AddElementalDamagePayloadS2C.send(alice, self, damage, false);
        assertEquals(List.of(ElementType.FIRE.icon + " 13"), numbers(client), "no breakdown: the dominant element only");
        // Goes to an entity id that does not exist, so it must add no particle.
        AddElementalDamagePayloadS2C.send(alice, self + 1000, damage, true);
        LeklaiClientConfig.getInstance().damageNumberIndicator = false;
        try {
            AddElementalDamagePayloadS2C.send(alice, self, damage, true);
        } finally {
            LeklaiClientConfig.getInstance().damageNumberIndicator = true;
        }
        // The one particle left is the dominant-only number from the send without a breakdown; the
        // unknown target and the send made with numbers switched off added nothing.
        assertEquals(1, count(client, ELEMENTAL_DAMAGE_PARTICLE), "unknown target or numbers switched off: none");

        AddTextParticlePayloadS2C.send(alice, self, Component.literal("MISS"), 0xFFFFFFFF, -0.03F, 0.5F);
        AddTextParticlePayloadS2C.send(alice, self + 1000, Component.literal("MISS"), 0xFFFFFFFF, -0.03F, 0.5F);
        assertEquals(1, count(client, TEXT_PARTICLE));

        // Ticked by the particle engine, each goes at the end of its life (text 20 ticks, numbers 24).
        for (int t = 0; t < 21; t++) client.particleEngine.tick();
        assertEquals(List.of(0, 1), List.of(count(client, TEXT_PARTICLE), count(client, ELEMENTAL_DAMAGE_PARTICLE)));
        // Four more ticks make 25 in all, past the number's 24-tick life.
        for (int t = 0; t < 4; t++) client.particleEngine.tick();
        assertEquals(0, count(client, ELEMENTAL_DAMAGE_PARTICLE));
        // Leaves the shared engine empty for later tests.
        client.particleEngine.clearParticles();
    }
}
