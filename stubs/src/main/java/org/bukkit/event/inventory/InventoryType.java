// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    ANVIL, CHEST, CRAFTING, ENDER_CHEST, PLAYER, WORKBENCH;

    public enum SlotType { ARMOR, CONTAINER, CRAFTING, OUTSIDE, QUICKBAR, RESULT }
}
