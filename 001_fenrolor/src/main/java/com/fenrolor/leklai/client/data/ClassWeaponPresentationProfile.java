/*
 * Describes how one class weapon is shown on the client: its mount point, render transform, sway
 * preset, item display context, draw and sheath animation ids, and an optional dissolve config and
 * stance category. CODEC treats every JSON field as optional and fills in defaults. The style id
 * does not come from the JSON, so decoding stores a placeholder id, and callers attach the real
 * one through withId. Display context names are matched loosely so that data files can spell them
 * in several ways.
 */
package com.fenrolor.leklai.client.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.Leklai;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

import org.jspecify.annotations.Nullable;

/**
 * dissolveConfig and stanceCategory are null when absent, and the codec also turns a blank
 * stance_category string into null.
 */
public record ClassWeaponPresentationProfile(
        Identifier styleId,
        ClassWeaponMountPoint mountPoint,
        ClassWeaponTransform renderTransform,
        ClassWeaponSwayPreset swayPreset,
        ItemDisplayContext itemDisplayContext,
        Identifier drawAnimation,
        Identifier sheathAnimation,
        @Nullable DissolveConfig dissolveConfig,
        @Nullable String stanceCategory
) {
    /**
     * These ids are what CODEC fills in when draw_animation or sheath_animation is left out of the
     * JSON.
     */
    public static final Identifier DEFAULT_DRAW_ANIMATION = Leklai.id("combat_stance/draw_sword_back");
    public static final Identifier DEFAULT_SHEATH_ANIMATION = Leklai.id("combat_stance/sheath_sword_back");

    /** Accepts both camelCase ("firstPersonRightHand") and snake_case ("first_person_right_hand"). */
    private static final Codec<ItemDisplayContext> DISPLAY_CONTEXT_CODEC = Codec.STRING.comapFlatMap(
            s -> {
                // The input is trimmed, lower-cased and stripped of underscores, hyphens and
                // spaces. For example, " First_Person-Right Hand" becomes "firstpersonrighthand",
                // which equals FIRST_PERSON_RIGHT_HAND once that name is lower-cased and its
                // underscores are removed.
                String normalised = s.trim().toLowerCase(Locale.ROOT)
                        .replace("_", "").replace("-", "").replace(" ", "");
                // Each decode scans every enum constant in turn and returns the first whose
                // normalised name matches.
                for (ItemDisplayContext ctx : ItemDisplayContext.values()) {
                    String ctxNorm = ctx.name().toLowerCase(Locale.ROOT).replace("_", "");
                    if (ctxNorm.equals(normalised)) return DataResult.success(ctx);
                }
                // Unmatched names make decoding fail with the raw input in the message. Encoding
                // writes the lower-cased constant name with its underscores kept, and that form
                // decodes back to the same constant.
                return DataResult.error(() -> "Unknown display context: " + s);
            },
            ctx -> ctx.name().toLowerCase(Locale.ROOT)
    );

    /**
     * Returns a copy with only styleId replaced and every other component carried over; this is
     * how the placeholder id from CODEC gets swapped for the real one.
     */
    public ClassWeaponPresentationProfile withId(Identifier id) {
        return new ClassWeaponPresentationProfile(id, mountPoint, renderTransform, swayPreset, itemDisplayContext, drawAnimation, sheathAnimation, dissolveConfig, stanceCategory);
    }

    // All fields optional; the style id is a placeholder until withId is applied.
    public static final Codec<ClassWeaponPresentationProfile> CODEC = RecordCodecBuilder.create(i -> i.group(
            ClassWeaponMountPoint.CODEC
                    .optionalFieldOf("mount_point", ClassWeaponMountPoint.BODY)
                    .forGetter(ClassWeaponPresentationProfile::mountPoint),
            ClassWeaponTransform.CODEC
                    .optionalFieldOf("transform", ClassWeaponTransform.DEFAULT)
                    .forGetter(ClassWeaponPresentationProfile::renderTransform),
            ClassWeaponSwayPreset.CODEC
                    .optionalFieldOf("sway_preset", ClassWeaponSwayPreset.DEFAULT)
                    .forGetter(ClassWeaponPresentationProfile::swayPreset),
            DISPLAY_CONTEXT_CODEC
                    .optionalFieldOf("item_display_context", ItemDisplayContext.FIXED)
                    .forGetter(ClassWeaponPresentationProfile::itemDisplayContext),
            Identifier.CODEC
                    .optionalFieldOf("draw_animation", DEFAULT_DRAW_ANIMATION)
                    .forGetter(ClassWeaponPresentationProfile::drawAnimation),
            Identifier.CODEC
                    .optionalFieldOf("sheath_animation", DEFAULT_SHEATH_ANIMATION)
                    .forGetter(ClassWeaponPresentationProfile::sheathAnimation),
            DissolveConfig.CODEC
                    .optionalFieldOf("dissolve")
                    .forGetter(p -> Optional.ofNullable(p.dissolveConfig())),
            Codec.STRING
                    .optionalFieldOf("stance_category")
                    .forGetter(p -> Optional.ofNullable(p.stanceCategory()))
    ).apply(i, (mount, transform, sway, ctx, draw, sheath, dissolve, stance) ->
            new ClassWeaponPresentationProfile(
                    Leklai.id("unknown"),
                    mount, transform, sway, ctx, draw, sheath,
                    dissolve.orElse(null),
                    stance.map(s -> s.isBlank() ? null : s).orElse(null)
            )
    ));
}
