// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

// Raw slots: the top inventory first, then the player's storage 9..35 and hotbar 0..8.
// With nothing open the view shows the player's own inventory and raw slots are its slots.
final class StandInView implements InventoryView {
    private final StandInPlayer player;
    private final Inventory top;
    private final Inventory bottom;

    StandInView(StandInPlayer player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return bottom; }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public ItemStack getCursor() { return player.getItemOnCursor(); }
    @Override public void setCursor(ItemStack item) { player.setItemOnCursor(item); }

    @Override
    public ItemStack getItem(int slot) {
        return inventory(slot).getItem(index(slot));
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        inventory(slot).setItem(index(slot), item);
    }

    private Inventory inventory(int raw) { return top == bottom || raw < top.getSize() ? top : bottom; }

    private int index(int raw) {
        if (top == bottom || raw < top.getSize()) return raw;
        int i = raw - top.getSize();
        return i < 27 ? i + 9 : i - 27;
    }
}
