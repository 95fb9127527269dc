/*
 * Reads and writes a tool's Lucky Drop level, which is stored as an integer under two
 * persistent-data keys and shown as one lore line. getLevel prefers the first key and falls back
 * to the second, while the apply method always writes both. transferLuckyDropData combines the two
 * to copy a level from one item onto another.
 */
package de.branotor.progressionenchant.luckydrop;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class LuckyDropKeys {

    /**
     * Primary key. getLevel checks it before the backup key, and only a stored value above 0
     * counts.
     */
    public static final NamespacedKey TOOL_LUCKYDROP_LEVEL_KEY =
            new NamespacedKey("progressionenchant", "tool_luckydrop_level");

    // Kompatibilität mit ProgressionTools backup
    public static final NamespacedKey PT_BACKUP_LUCKYDROP =
            new NamespacedKey("progressiontools", "pe_luckydrop_level");

    /**
     * Returns 0 only when the tool has no meta, or when neither key yields a value. A primary
     * value of 0 or less falls through to the backup key, and any value found is clamped into
     * 1..5.
     */
    public static int getLevel(ItemStack tool) {
        if (tool == null || !tool.hasItemMeta()) return 0;
        var meta = tool.getItemMeta();
        var pdc = meta.getPersistentDataContainer();

        Integer v = pdc.get(TOOL_LUCKYDROP_LEVEL_KEY, PersistentDataType.INTEGER);
        if (v != null && v > 0) return clamp(v);

        Integer b = pdc.get(PT_BACKUP_LUCKYDROP, PersistentDataType.INTEGER);
        return b == null ? 0 : clamp(b);
    }

    /**
     * Both keys receive the same clamped level, so getLevel agrees whichever key it reads. A tool
     * without item meta yet gets it from getItemMeta.
     */
    public static void applyLuckyDropToToolStatic(ItemStack tool, int level) {
        if (tool == null || tool.getType().isAir()) return;
        int lvl = clamp(level);

        ItemMeta meta = tool.getItemMeta();
        meta.getPersistentDataContainer().set(TOOL_LUCKYDROP_LEVEL_KEY, PersistentDataType.INTEGER, lvl);
        meta.getPersistentDataContainer().set(PT_BACKUP_LUCKYDROP, PersistentDataType.INTEGER, lvl);

        // The lore can be null even when hasLore is true, so an empty list is used in that case
        // and a line can still be added.
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        // alte Lucky Drop Zeilen entfernen
        lore.removeIf(l -> l != null && l.replace("§", "").toLowerCase().contains("lucky drop"));
        lore.add("§6Lucky Drop §7" + toRoman(lvl));
        meta.setLore(lore);

        tool.setItemMeta(meta);
    }

    public static void transferLuckyDropData(ItemStack from, ItemStack to) {
        // Both items must already have meta, so a plain target item is left untouched.
        if (from == null || to == null || !from.hasItemMeta() || !to.hasItemMeta()) return;
        int lvl = getLevel(from);
        // getLevel returns 0 when the source carries no level, and in that case nothing is written
        // to the target.
        if (lvl > 0) applyLuckyDropToToolStatic(to, lvl);
    }

    /**
     * Keeps levels in 1..5. For example, 0 becomes 1 and 7 becomes 5.
     */
    private static int clamp(int lvl) {
        if (lvl < 1) return 1;
        return Math.min(lvl, 5);
    }

    /**
     * The default branch only matters for callers passing values outside 1..5, since every caller
     * here clamps first.
     */
    private static String toRoman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(n);
        };
    }
}
