/*
 * Counts an item as a progression tool when its persistent data container holds any key in the
 * "progressiontools" namespace, ignoring case. The values behind those keys are never read, and
 * items without meta never qualify.
 */
package de.branotor.progressionenchant.bridge;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class ProgressionToolBridge {

    public static boolean isProgressionTool(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        for (NamespacedKey key : pdc.getKeys()) {
            if ("progressiontools".equalsIgnoreCase(key.getNamespace())) {
                return true;
            }
        }

        return false;
    }
}
