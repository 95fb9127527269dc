// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

// A dropped item lying in the world.
final class StandInItem extends StandInEntity implements Item {
    private ItemStack stack;

    StandInItem(Location location, ItemStack stack) {
        super("Item", UUID.randomUUID(), location);
        this.stack = stack;
    }

    @Override public ItemStack getItemStack() { return stack; }
    @Override public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }

    @Override
    public String toString() { return "StandInItem{" + stack + "}"; }
}
