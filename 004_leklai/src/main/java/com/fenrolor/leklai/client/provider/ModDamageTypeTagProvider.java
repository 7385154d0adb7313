/*
 * Fills damage type tags in the class_7924.field_42534 registry through Fabric's
 * FabricTagProvider. In method_10514 every tag is opened with builder(), and even a call with
 * nothing chained declares that tag. Some vanilla tags gain individual class_8111 damage types
 * through method_71554. Most of the mod's own tags from LeklaiTags.DamageTags get nothing here;
 * FIRE, ELECTRIC, PROJECTILE and COLD instead include a whole vanilla tag through method_71559.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.init.LeklaiTags;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricTagProvider;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_8103;
import net.minecraft.class_8110;
import net.minecraft.class_8111;

import org.jspecify.annotations.NonNull;

public class ModDamageTypeTagProvider extends FabricTagProvider<class_8110> {
    public ModDamageTypeTagProvider(FabricDataOutput output, CompletableFuture<class_7225.class_7874> registriesFuture) {
        super(output, class_7924.field_42534, registriesFuture);
    }

    @Override
    protected void method_10514(class_7225.@NonNull class_7874 wrapperLookup) {
        // Vanilla damage tags
        builder(class_8103.field_42241);
        builder(class_8103.field_56242);
        builder(class_8103.field_42245);
        // Four damage types are added one by one here. field_42321 and field_42323 are added again
        // at the next builder, which shows that one type may sit in several tags.
        builder(class_8103.field_42969)
                .method_71554(class_8111.field_42360)
                .method_71554(class_8111.field_42323)
                .method_71554(class_8111.field_42319)
                .method_71554(class_8111.field_42321);
        builder(class_8103.field_42255);
        builder(class_8103.field_45065)
                .method_71554(class_8111.field_42321)
                .method_71554(class_8111.field_42323);

        // Because method_71559 nests the vanilla tag instead of copying its members, any later
        // change to that tag also flows into FIRE_DAMAGE. The same holds for the three other tags
        // built this way below.
        builder(LeklaiTags.DamageTags.FIRE_DAMAGE).method_71559(class_8103.field_42246);
        builder(LeklaiTags.DamageTags.ELECTRIC_DAMAGE).method_71559(class_8103.field_42253);
        builder(LeklaiTags.DamageTags.PROJECTILE_DAMAGE).method_71559(class_8103.field_42247);
        // WATER_DAMAGE and the tags that follow without chained calls are created here with no
        // entries from this provider.
        builder(LeklaiTags.DamageTags.WATER_DAMAGE);
        builder(LeklaiTags.DamageTags.COLD_DAMAGE).method_71559(class_8103.field_42252);
        builder(LeklaiTags.DamageTags.WIND_DAMAGE);
        builder(LeklaiTags.DamageTags.MELEE_DAMAGE);
        builder(LeklaiTags.DamageTags.HOLY_DAMAGE);
        builder(LeklaiTags.DamageTags.MAGIC_DAMAGE);
        builder(LeklaiTags.DamageTags.EARTH_DAMAGE);
        builder(LeklaiTags.DamageTags.POISON_DAMAGE);
        builder(LeklaiTags.DamageTags.SHADOW_DAMAGE);
        builder(LeklaiTags.DamageTags.GHOST_DAMAGE);
        builder(LeklaiTags.DamageTags.UNDEAD_DAMAGE);
    }
}
