package com.fenrolor.leklai.feature.skill.context;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.init.core.LeklaiTags;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Weapon-style identifiers for damage specs and melee movesets.
 *
 * <p>{@link #resolve(ItemStack)} maps the held item to its style through the
 * weapon-style item tags; an item in none of them falls back to {@link #DEFAULT}.
 * {@link #CONTEXT_KEY} stores the style in a {@link SkillCastContext}.</p>
 */
public final class WeaponStyle {

    public static final Identifier SWORD = Leklai.id("sword");
    public static final Identifier AXE = Leklai.id("axe");
    public static final Identifier SPEAR = Leklai.id("spear");
    public static final Identifier KATANA = Leklai.id("katana");
    public static final Identifier GREATSWORD = Leklai.id("greatsword");
    public static final Identifier DAGGER = Leklai.id("dagger");
    public static final Identifier MACE = Leklai.id("mace");
    public static final Identifier STAFF = Leklai.id("staff");
    /** Style used when the held item matches no weapon-style tag. */
    public static final Identifier DEFAULT = SWORD;

    /** Weapon-style context key. */
    public static final SkillCastContext.ContextKey<Identifier> CONTEXT_KEY =
            SkillCastContext.ContextKey.of("weapon_style", Identifier.class);

    /**
     * Map.of has unspecified iteration order, so an item in several style tags can resolve to any
     * of them, and which one may differ between runs.
     */
    private static final Map<TagKey<Item>, Identifier> STYLE_TAGS = Map.of(
            LeklaiTags.Items.WEAPON_STYLE_SWORD, SWORD,
            LeklaiTags.Items.WEAPON_STYLE_AXE, AXE,
            LeklaiTags.Items.WEAPON_STYLE_SPEAR, SPEAR,
            LeklaiTags.Items.WEAPON_STYLE_KATANA, KATANA,
            LeklaiTags.Items.WEAPON_STYLE_GREATSWORD, GREATSWORD,
            LeklaiTags.Items.WEAPON_STYLE_DAGGER, DAGGER,
            LeklaiTags.Items.WEAPON_STYLE_MACE, MACE,
            LeklaiTags.Items.WEAPON_STYLE_STAFF, STAFF);

    private WeaponStyle() {
    }

    /**
     * Resolve the weapon style for the held item.
     *
     * @param mainHand the player's held item
     * @return the weapon style, or {@link #DEFAULT} when the item matches no style tag
     */
    public static Identifier resolve(ItemStack mainHand) {
        // Each call scans all eight tags until the first match.
        for (var entry : STYLE_TAGS.entrySet()) {
            if (mainHand.is(entry.getKey())) return entry.getValue();
        }
        return DEFAULT;
    }

}
