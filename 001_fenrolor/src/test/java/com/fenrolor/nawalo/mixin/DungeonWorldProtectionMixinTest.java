/*
 * Checks two protections woven into vanilla classes for the dungeon world. A landing ender pearl
 * is cancelled and removed there, and an explosion there reports KEEP rather than DESTROY, so no
 * blocks break. Each case builds the vanilla object, weaves the mixin into it and calls the
 * handler directly with a hand-made callback info. Each case is repeated in the overworld to show
 * the handler acts only in the dungeon world.
 */
package com.fenrolor.nawalo.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.nawalo.common.Nawalo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class DungeonWorldProtectionMixinTest {
    /**
     * An entity type built here under the vanilla ender pearl id, so the test can construct pearls
     * directly.
     */
    private static final EntityType<ThrownEnderpearl> PEARL = EntityType.Builder.<ThrownEnderpearl>of(ThrownEnderpearl::new, MobCategory.MISC)
            .sized(0.25f, 0.25f).build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("ender_pearl")));

    /** A pearl thrown in the level lands: the mixin's handler runs at the head of its onHit. */
    private static ThrownEnderpearl landPearl(ServerLevel level, CallbackInfo ci) {
        ThrownEnderpearl pearl = WovenMixin.weave(DungeonEnderPearlMixin.class, new ThrownEnderpearl(PEARL, level));
        pearl.setPos(3, 65, 3);
        level.addFreshEntity(pearl);
        BlockPos hit = new BlockPos(3, 64, 3);
        // The hit is the block under the pearl. The handler receives the caller's callback info,
        // so the caller reads its cancelled flag afterwards.
        WovenMixin.call(pearl, "cancelInDungeon", new BlockHitResult(Vec3.atCenterOf(hit), Direction.UP, hit, false), ci);
        return pearl;
    }

    private static Explosion.BlockInteraction blast(ServerLevel level) {
        ServerExplosion explosion = WovenMixin.weave(DungeonExplosionMixin.class,
                new ServerExplosion(level, null, new Vec3(0, 64, 0), 4, Explosion.BlockInteraction.DESTROY));
        // Marked cancellable, as a handler that replaces the return value needs.
        CallbackInfoReturnable<Explosion.BlockInteraction> cir = new CallbackInfoReturnable<>("getBlockInteraction", true);
        WovenMixin.call(explosion, "keepBlocksInDungeon", cir);
        // If the handler set a value or cancelled, that value is the result. If it left the
        // callback untouched, the explosion's own interaction is returned: DESTROY as constructed,
        // which the overworld case expects.
        return cir.isCancelled() || cir.getReturnValue() != null ? cir.getReturnValue() : explosion.getBlockInteraction();
    }

    @Test
    void enderPearlsAreSwallowedInTheDungeonWorldOnly() {
        TestGame game = new TestGame();
        ServerLevel dungeon = game.server.getLevel(Nawalo.DUNGEON_WORLD);

        // Cancellable, so a cancel inside the handler is recorded instead of throwing.
        CallbackInfo inDungeon = new CallbackInfo("onHit", true);
        ThrownEnderpearl pearl = landPearl(dungeon, inDungeon);
        assertTrue(inDungeon.isCancelled());
        assertTrue(pearl.isRemoved());
        // The pearl is gone from the level's UUID lookup, not only flagged as removed.
        assertNull(dungeon.getEntity(pearl.getUUID()));

        CallbackInfo outside = new CallbackInfo("onHit", true);
        // In the overworld the handler leaves both the pearl and the callback alone.
        assertFalse(landPearl(game.server.overworld(), outside).isRemoved());
        assertFalse(outside.isCancelled());
    }

    @Test
    void explosionsKeepTheDungeonWorldsBlocks() {
        TestGame game = new TestGame();
        assertEquals(Explosion.BlockInteraction.KEEP, blast(game.server.getLevel(Nawalo.DUNGEON_WORLD)));
        assertEquals(Explosion.BlockInteraction.DESTROY, blast(game.server.overworld()));
    }
}
