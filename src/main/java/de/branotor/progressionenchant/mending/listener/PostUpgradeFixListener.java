/*
 * Carries PE mending over when an anvil turns a progression tool into one of a different material
 * without an enchanted book. onAnvilTake checks a click on the output slot and remembers the input
 * tool, its tool type and a copy of the output. It then schedules fixOne one and five ticks later.
 * fixOne finds the taken item on the cursor or in the inventory, transfers the mending data onto
 * it and syncs it.
 */
package de.branotor.progressionenchant.mending.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.bridge.ProgressionToolBridge;
import de.branotor.progressionenchant.mending.MendingKeys;
import de.branotor.progressionenchant.sync.ToolSyncUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class PostUpgradeFixListener implements Listener {

    private static final NamespacedKey PT_TOOL_TYPE_KEY = new NamespacedKey("progressiontools", "tool_type");

    @EventHandler
    public void onAnvilTake(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (!(e.getInventory() instanceof AnvilInventory inv)) return;
        if (e.getRawSlot() != 2) return;

        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        ItemStack out = e.getCurrentItem();
        

        if (!ProgressionToolBridge.isProgressionTool(left) || !ProgressionToolBridge.isProgressionTool(out)) return;
        // Enchanted books on the right are left to the book-based anvil handling.
        if (right != null && right.getType() == Material.ENCHANTED_BOOK) return;
        // An unchanged material means no tier upgrade happened, so nothing is carried over.
        if (left.getType() == out.getType()) return;

        int lvl = MendingKeys.getLevel(left);
        if (lvl <= 0) return;

        String toolType = getToolType(left);
        if (toolType == null) return;

        // carry mending over to the taken tool on the cursor or in the inventory
        ItemStack taken = out.clone();
        // Two delayed attempts, at one and five ticks, give the taken item time to land on the
        // cursor or in the inventory.
        Main.INSTANCE.getServer().getScheduler().runTaskLater(Main.INSTANCE, () -> fixOne(p, left, toolType, taken), 1L);
        Main.INSTANCE.getServer().getScheduler().runTaskLater(Main.INSTANCE, () -> fixOne(p, left, toolType, taken), 5L);
    }

    private void fixOne(Player p, ItemStack before, String toolType, ItemStack taken) {
        // The taken result receives the transfer: on the cursor, else the first inventory item
        // equal to it. Only that one item is changed.
        List<ItemStack> items = new ArrayList<>(Arrays.asList(p.getInventory().getContents()));
        // The cursor is placed first, so it is checked before any inventory slot.
        items.add(0, p.getItemOnCursor());
        for (ItemStack it : items) {
            if (!ProgressionToolBridge.isProgressionTool(it)) continue;
            String t = getToolType(it);
            // isSimilar ignores stack size, so the match rests on the same tool type and otherwise
            // equal item data.
            if (t == null || !t.equals(toolType) || !taken.isSimilar(it)) continue;

            MendingKeys.transfer(before, it);
            ToolSyncUtil.syncOne(it);
            p.updateInventory();
            return;
        }
    }

    private String getToolType(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        return meta.getPersistentDataContainer().get(PT_TOOL_TYPE_KEY, PersistentDataType.STRING);
    }
}
