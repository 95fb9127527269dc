// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    ItemStack getCursor();
    void setCursor(ItemStack item);
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
}
