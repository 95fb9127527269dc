package de.branotor.progressionenchant.timber.enchant;

import de.branotor.progressionenchant.Main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Central keys for PersistentDataContainer on tools + helpers.
 */
public class TimberKeys {

    /**
     * The key uses the plugin's namespace, so Main.INSTANCE must be set before this class is first
     * loaded.
     */
    public static final NamespacedKey TOOL_TIMBER_LEVEL_KEY =
            new NamespacedKey(Main.INSTANCE, "tool_timber_level");

    // Backup key in the progressiontools namespace
    public static final NamespacedKey PT_BACKUP_TIMBER =
            new NamespacedKey("progressiontools", "pe_timber_level");

    public static int getLevel(ItemStack tool) {
        if (tool == null || !tool.hasItemMeta()) return 0;

        var meta = tool.getItemMeta();

        // Prefer main key
        var pdc = meta.getPersistentDataContainer();
        Integer v = pdc.get(TOOL_TIMBER_LEVEL_KEY, PersistentDataType.INTEGER);
        // The main key only wins when positive. 0 or negative falls through to the backup.
        if (v != null && v > 0) return clamp(v);

        // Fallback: backup key
        Integer b = pdc.get(PT_BACKUP_TIMBER, PersistentDataType.INTEGER);
        // A present backup is clamped upward, so a stored 0 or -2 reads as 1. Only a missing
        // backup gives 0.
        return (b == null) ? 0 : clamp(b);
    }

    /**
     * Writes the PDC keys and adds/updates the lore line.
     */
    public static void applyTimberToToolStatic(ItemStack tool, int level) {
        // A fresh tool gets its meta from getItemMeta; only AIR has none.
        if (tool == null || tool.getType().isAir()) return;

        // The level is forced into 1..5, so 9 becomes 5 and 0 becomes 1.
        int lvl = clamp(level);

        ItemMeta meta = tool.getItemMeta();

        // write both (main + backup)
        meta.getPersistentDataContainer().set(TOOL_TIMBER_LEVEL_KEY, PersistentDataType.INTEGER, lvl);
        // Both keys hold the same value, so either read path agrees.
        meta.getPersistentDataContainer().set(PT_BACKUP_TIMBER, PersistentDataType.INTEGER, lvl);

        // Lore update (remove old timber line)
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        // This removes every line containing "timber" in any case once '§' is stripped, including
        // unrelated lines, so exactly one Timber line remains.
        lore.removeIf(l -> {
            if (l == null) return false;
            String clean = l.replace("§", "");
            return clean.toLowerCase().contains("timber");
        });

        // The new line is always appended at the end of the lore.
        lore.add("§aTimber §7" + toRoman(lvl));
        meta.setLore(lore);

        tool.setItemMeta(meta);
    }

    /**
     * Copies Timber level from one tool item to another.
     */
    public static void transferTimberData(ItemStack from, ItemStack to) {
        if (from == null || to == null) return;
        if (!from.hasItemMeta() || !to.hasItemMeta()) return;

        int lvl = getLevel(from);
        // A source without Timber leaves the target's existing data untouched rather than clearing
        // it.
        if (lvl <= 0) return;

        applyTimberToToolStatic(to, lvl);
    }

    // ===== helpers =====
    private static int clamp(int lvl) {
        return (lvl < 1) ? 1 : Math.min(lvl, 5);
    }

    private static String toRoman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            // Callers here only pass clamped levels 1..5, so this branch is never reached.
            default -> String.valueOf(n);
        };
    }
}
