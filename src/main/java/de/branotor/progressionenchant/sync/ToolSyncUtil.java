/*
 * Restores four enchants on one item from the ProgressionTools backup keys in its persistent data:
 * mending, Lucky Drop, careful harvest (silk) and timber. For each one, a positive backup triggers
 * the matching apply method when the plugin's own level key is absent or zero, or when no lore
 * line names the enchant. The level applied is the own key if it is positive, otherwise the
 * backup. The sync listeners call syncOne on inventory, hotbar and held items.
 */
package de.branotor.progressionenchant.sync;

import de.branotor.progressionenchant.luckydrop.LuckyDropKeys;
import de.branotor.progressionenchant.mending.MendingKeys;
import de.branotor.progressionenchant.mending.listener.MendingAnvilApplyListener;
import de.branotor.progressionenchant.silktouch.enchant.SilkTouchKeys;
import de.branotor.progressionenchant.timber.enchant.TimberKeys;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ToolSyncUtil {

    public static void syncOne(ItemStack item) {
        // An item without meta has no persistent data, so there is nothing to restore.
        if (item == null || !item.hasItemMeta()) return;
        // The meta is fetched once, so every section below reads the item as it was before any
        // apply call made in this method.
        ItemMeta meta = item.getItemMeta();

        // --- MENDING ---
        Integer mendingBackup = meta.getPersistentDataContainer().get(
                MendingKeys.PT_BACKUP_MENDING,
                PersistentDataType.INTEGER
        );
        if (mendingBackup != null && mendingBackup > 0) {
            Integer cur = meta.getPersistentDataContainer().get(
                    MendingAnvilApplyListener.TOOL_MENDING_LEVEL_KEY,
                    PersistentDataType.INTEGER
            );
            // Example: a backup of 3 with an own level of 2 and a missing lore line re-applies
            // level 2, while a backup of 3 with no own key re-applies level 3.
            int lvl = (cur != null && cur > 0) ? cur : mendingBackup;
            boolean loreMissing = isLoreMissing(meta, "mending");
            // A negative own level passes neither number check, so it is only re-applied when the
            // lore line is missing, and then with the backup level.
            if (cur == null || cur == 0 || loreMissing) {
                MendingAnvilApplyListener.applyMendingToToolStatic(item, lvl);
            }
        }

        // --- LUCKY DROP ---
        Integer luckyBackup = meta.getPersistentDataContainer().get(
                LuckyDropKeys.PT_BACKUP_LUCKYDROP,
                PersistentDataType.INTEGER
        );
        if (luckyBackup != null && luckyBackup > 0) {
            Integer cur = meta.getPersistentDataContainer().get(
                    LuckyDropKeys.TOOL_LUCKYDROP_LEVEL_KEY,
                    PersistentDataType.INTEGER
            );
            int lvl = (cur != null && cur > 0) ? cur : luckyBackup;
            boolean loreMissing = isLoreMissing(meta, "lucky drop");
            if (cur == null || cur == 0 || loreMissing) {
                LuckyDropKeys.applyLuckyDropToToolStatic(item, lvl);
            }
        }

        // --- CAREFUL HARVEST (Silk) ---
        Integer silkBackup = meta.getPersistentDataContainer().get(
                SilkTouchKeys.PT_BACKUP_SILK,
                PersistentDataType.INTEGER
        );
        if (silkBackup != null && silkBackup > 0) {
            Integer cur = meta.getPersistentDataContainer().get(
                    SilkTouchKeys.TOOL_SILK_LEVEL_KEY,
                    PersistentDataType.INTEGER
            );
            int lvl = (cur != null && cur > 0) ? cur : silkBackup;
            boolean loreMissing = isLoreMissing(meta, "careful harvest");
            if (cur == null || cur == 0 || loreMissing) {
                SilkTouchKeys.applySilkToToolStatic(item, lvl);
            }
        }

        // --- TIMBER ---
        Integer timberBackup = meta.getPersistentDataContainer().get(
                TimberKeys.PT_BACKUP_TIMBER,
                PersistentDataType.INTEGER
        );
        if (timberBackup != null && timberBackup > 0) {
            Integer cur = meta.getPersistentDataContainer().get(
                    TimberKeys.TOOL_TIMBER_LEVEL_KEY,
                    PersistentDataType.INTEGER
            );
            int lvl = (cur != null && cur > 0) ? cur : timberBackup;
            boolean loreMissing = isLoreMissing(meta, "timber");
            if (cur == null || cur == 0 || loreMissing) {
                TimberKeys.applyTimberToToolStatic(item, lvl);
            }
        }
    }

    /**
     * The section sign is stripped and the text lowercased, so contains must be passed in
     * lowercase. No lore, an empty list, or lines that are all null count as missing.
     */
    private static boolean isLoreMissing(ItemMeta meta, String contains) {
        if (!meta.hasLore()) return true;
        List<String> lore = meta.getLore();
        if (lore == null || lore.isEmpty()) return true;
        for (String l : lore) {
            if (l == null) continue;
            String plain = l.replace("\u00a7", "").toLowerCase();
            if (plain.contains(contains)) {
                return false;
            }
        }
        return true;
    }
}
