// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.inventory;

// Slots 0 and 1 are the inputs, 2 the result.
public interface AnvilInventory extends Inventory {
    ItemStack getResult();
    void setResult(ItemStack result);
}
