/*
 * Stores a tool's mending level in the item's persistent data and keeps a visible lore line in
 * step with it. The level is written under two keys in different namespaces. Reads prefer the
 * first key and fall back to the second, so either key alone recovers the level. Applying or
 * transferring a level also makes sure a repair counter exists, starting at zero, and swaps any
 * earlier mending lore line for a new one.
 */
package de.branotor.progressionenchant.mending;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class MendingKeys {

    public static final NamespacedKey TOOL_MENDING_LEVEL_KEY =
            new NamespacedKey("progressionenchant", "tool_mending_level");

    // Internes Reparatur-Zählfeld
    public static final NamespacedKey TOOL_MENDING_COUNT_KEY =
            new NamespacedKey("progressionenchant", "tool_mending_count");

    // Zweiter Mending-Key im Namespace "progressiontools", wird mitgeschrieben und als Fallback gelesen
    public static final NamespacedKey PT_BACKUP_MENDING =
            new NamespacedKey("progressiontools", "pe_mending_level");

    /**
     * Returns 0 for null items or items without meta. Otherwise it returns the primary key if it
     * is positive, else the backup key, else 0.
     */
    public static int getLevel(ItemStack tool) {
        if (tool == null || !tool.hasItemMeta()) return 0;
        ItemMeta meta = tool.getItemMeta();

        Integer v = meta.getPersistentDataContainer()
                .get(TOOL_MENDING_LEVEL_KEY, PersistentDataType.INTEGER);
        // A stored 0 or negative primary value falls through to the backup key, so primary 0 and
        // backup 3 yields 3.
        if (v != null && v > 0) return v;

        Integer b = meta.getPersistentDataContainer()
                .get(PT_BACKUP_MENDING, PersistentDataType.INTEGER);
        return b == null ? 0 : b;
    }

    /**
     * Overwrites both level keys with the given level unchecked, then rewrites the lore; nothing
     * reaches the item until setItemMeta at the end.
     */
    public static void applyToToolStatic(ItemStack tool, int level) {
        if (tool == null || tool.getType().isAir()) return;
        ItemMeta meta = tool.getItemMeta();

        meta.getPersistentDataContainer().set(TOOL_MENDING_LEVEL_KEY, PersistentDataType.INTEGER, level);
        meta.getPersistentDataContainer().set(PT_BACKUP_MENDING, PersistentDataType.INTEGER, level);

        // init count
        if (!meta.getPersistentDataContainer().has(TOOL_MENDING_COUNT_KEY, PersistentDataType.INTEGER)) {
            // An existing count is kept, so reapplying a level never resets the repair counter.
            meta.getPersistentDataContainer().set(TOOL_MENDING_COUNT_KEY, PersistentDataType.INTEGER, 0);
        }

        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        // Color markers are stripped and the text lowercased before matching, so a line mentioning
        // mending in any color or case is removed, leaving exactly one mending line after the add.
        lore.removeIf(l -> l != null && l.replace("§", "").toLowerCase().contains("mending"));
        lore.add("§bMending §7" + toRoman(level));
        meta.setLore(lore);

        tool.setItemMeta(meta);
    }

    /** Transfer: Mending + COUNT */
    public static void transfer(ItemStack from, ItemStack to) {
        if (from == null || to == null || !from.hasItemMeta() || !to.hasItemMeta()) return;

        int lvl = getLevel(from);
        // Nothing is copied when the source has no positive level, so the target keeps its own
        // data.
        if (lvl <= 0) return;

        ItemMeta fm = from.getItemMeta();
        ItemMeta tm = to.getItemMeta();

        tm.getPersistentDataContainer().set(TOOL_MENDING_LEVEL_KEY, PersistentDataType.INTEGER, lvl);
        tm.getPersistentDataContainer().set(PT_BACKUP_MENDING, PersistentDataType.INTEGER, lvl);

        // count transfer
        Integer count = fm.getPersistentDataContainer().get(TOOL_MENDING_COUNT_KEY, PersistentDataType.INTEGER);
        // A count on the source overwrites the target's. Without one, the target's count survives
        // or is started at 0.
        if (count != null) {
            tm.getPersistentDataContainer().set(TOOL_MENDING_COUNT_KEY, PersistentDataType.INTEGER, count);
        } else if (!tm.getPersistentDataContainer().has(TOOL_MENDING_COUNT_KEY, PersistentDataType.INTEGER)) {
            tm.getPersistentDataContainer().set(TOOL_MENDING_COUNT_KEY, PersistentDataType.INTEGER, 0);
        }

        List<String> lore = tm.hasLore() ? tm.getLore() : new ArrayList<>();
        lore.removeIf(l -> l != null && l.replace("§", "").toLowerCase().contains("mending"));
        lore.add("§bMending §7" + toRoman(lvl));
        tm.setLore(lore);

        to.setItemMeta(tm);
    }

    /**
     * Levels 1 to 6 become Roman numerals; any other value, such as 0 or 7, is shown as plain
     * digits.
     */
    private static String toRoman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            default -> String.valueOf(n);
        };
    }
}
