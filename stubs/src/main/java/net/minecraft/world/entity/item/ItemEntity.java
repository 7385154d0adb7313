// Stand-in for Minecraft's ItemEntity (net.minecraft.world.entity.item.ItemEntity): an item stack lying in the world.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }
    public void setThrower(Entity thrower) { this.thrower = thrower == null ? null : thrower.getUUID(); }

    /** A player touching the item picks it up into the inventory. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay != 0 || item.isEmpty()) return;
        int count = item.getCount();
        if (player.getInventory().add(item)) {
            player.take(this, count);
            discard();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Unlike vanilla, a pickup delay of 32767 still counts down here, and the item never
        // despawns by age (vanilla removes it once age reaches 6000 ticks).
        if (pickupDelay > 0) pickupDelay--;
        age++;
        if (item.isEmpty()) discard();
    }
}
