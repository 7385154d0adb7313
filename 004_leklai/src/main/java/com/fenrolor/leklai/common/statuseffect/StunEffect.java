/*
 * On removal, zeroes the x and z parts of the vector from method_18798, keeps y, and sets
 * field_6037.
 */
package com.fenrolor.leklai.common.statuseffect;

import net.minecraft.class_1309;
import net.minecraft.class_4081;

public class StunEffect extends CleanUpEffect{
    public StunEffect() {
        super(class_4081.field_18272, 0);
    }

    @Override
    public void onRemoved(class_1309 entity) {
        entity.method_18799(entity.method_18798().method_18805(0.0, 1.0, 0.0));
        entity.field_6037 = true;
    }
}
