// Stand-in for Minecraft's ItemDisplayContext (net.minecraft.world.item.ItemDisplayContext): where an item model is shown.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE(0, "none"),
    THIRD_PERSON_LEFT_HAND(1, "thirdperson_lefthand"),
    THIRD_PERSON_RIGHT_HAND(2, "thirdperson_righthand"),
    FIRST_PERSON_LEFT_HAND(3, "firstperson_lefthand"),
    FIRST_PERSON_RIGHT_HAND(4, "firstperson_righthand"),
    HEAD(5, "head"),
    GUI(6, "gui"),
    GROUND(7, "ground"),
    FIXED(8, "fixed"),
    ON_SHELF(9, "on_shelf");

    private final int id;
    private final String name;

    ItemDisplayContext(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public String getSerializedName() { return name; }
    public boolean firstPerson() { return this == FIRST_PERSON_LEFT_HAND || this == FIRST_PERSON_RIGHT_HAND; }
}
