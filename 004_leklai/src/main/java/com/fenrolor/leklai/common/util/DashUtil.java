package com.fenrolor.leklai.common.util;

import com.fenrolor.leklai.client.renderer.DebugBoxRenderer;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;

public final class DashUtil {

    private DashUtil() {}

    /**
     * @param caster the entity dashing
     * @param speed  horizontal speed added in blocks/tick (e.g. 2.2f = 44 blocks/sec)
     */
    public static void applyLookDash(class_1309 caster, float speed) {
        class_243 look = caster.method_5720();
        // Dropping the y part before normalizing means pitch never shortens or lifts the dash, so
        // only yaw decides the direction.
        class_243 horizontal = look.method_18805(1.0, 0.0, 1.0).method_1029().method_1021(speed);
        // Adds to the current velocity instead of replacing it, so repeated calls stack.
        caster.method_45319(horizontal);
        caster.field_6037 = true;
    }

    /**
     * @param caster      the entity dashing
     * @param velocity    pre-computed velocity vector to add
     */
    public static void applyDash(class_1309 caster, class_243 velocity) {
        caster.method_45319(velocity);
        caster.field_6037 = true;
    }

    /**
     * @param caster        the entity dashing
     * @param forwardRange  how far ahead to predict position
     * @param boxInflation  AABB inflation in blocks, added on each side
     */
    public static List<class_1309> checkCollision(class_1309 caster, double forwardRange, double boxInflation) {
        class_243 mov = caster.method_18798();
        // Like applyLookDash, the offset ignores pitch and has length forwardRange along the
        // facing.
        class_243 offset = caster.method_5720().method_18805(1.0, 0.0, 1.0).method_1029().method_1021(forwardRange);
        // The box is stretched by current horizontal motion and then by the facing offset, then
        // grown on every side. For example, forwardRange 2 and inflation 0.5 reach about 2.5
        // blocks ahead plus this tick's movement.
        class_238 box = caster.method_5829()
                .method_1012(mov.field_1352, 0.0, mov.field_1350)
                .method_1012(offset.field_1352, 0.0, offset.field_1350)
                .method_1014(boxInflation);
        DebugBoxRenderer.addBox(box, 1.0f, 0.0f, 0.0f, 1.0f, 20);
        // The caster itself is always excluded, along with any entity that fails method_5805.
        return caster.method_73183().method_8390(class_1309.class, box, (entity) -> entity != caster && entity.method_5805());
    }

    /**
     * @param caster   the entity stopping dash
     * @param friction horizontal velocity multiplier applied when stopping (0 = full stop, 1 = no change)
     */
    public static void stopDash(class_1309 caster, double friction) {
        // Vertical velocity is zeroed, not scaled. With friction 0.1, (2, -0.5, 1) becomes (0.2,
        // 0, 0.1).
        caster.method_18799(caster.method_18798().method_18805(friction, 0.0, friction));
        caster.field_6037 = true;
    }

    public static void stopDash(class_1309 caster) {
        // The default keeps a tenth of horizontal speed.
        stopDash(caster, 0.1);
    }
}
