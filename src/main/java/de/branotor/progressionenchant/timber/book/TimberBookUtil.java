/*
 * Builds Timber enchanted books from the timber config and recognises them later by an integer
 * level stored in the item's persistent data. createBook reads the max level, name template, lore
 * and CustomModelData from Main.INSTANCE.timberCfg() on every call, so config edits show on each
 * newly built book. refresh reuses createBook to bring an existing book in line with the current
 * config. isTimberBook and getBookLevel both rest on the BOOK_LEVEL_KEY tag that createBook
 * writes.
 */
package de.branotor.progressionenchant.timber.book;

import de.branotor.progressionenchant.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds Timber books (ENCHANTED_BOOK) with a level, lore and a CustomModelData.
 */
public final class TimberBookUtil {
    private TimberBookUtil() {}

    /**
     * Built from a literal namespace string, so creating the key does not depend on the plugin
     * instance.
     */
    public static final NamespacedKey BOOK_LEVEL_KEY =
            new NamespacedKey("progressionenchant", "timber_book_level");

    /**
     * The level is clamped into 1..max before use, e.g. createBook(7) with the default max of 3
     * yields a level III book whose stored level is 3.
     */
    public static ItemStack createBook(int level) {
        var cfg = Main.INSTANCE.timberCfg();

        int max = cfg.getInt("timber.max-level", 3);
        if (level < 1) level = 1;
        if (level > max) level = max;

        String nameTpl = cfg.getString("timber.book.name", "&9Zauberbuch &7[&2Timber {level}&7]");
        List<String> loreTpl = cfg.getStringList("timber.book.lore");

        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();
        // Without meta the plain book comes back with no name, lore or level tag, so isTimberBook
        // reports false for it.
        if (meta == null) return book;

        // Replace {level} with roman numerals (I, II, III, ...)
        meta.setDisplayName(color(nameTpl.replace("{level}", toRoman(level))));

        // A missing or empty lore list in the config leaves the new book without any lore.
        if (loreTpl != null && !loreTpl.isEmpty()) {
            List<String> colored = new ArrayList<>();
            for (String l : loreTpl) colored.add(color(l));
            meta.setLore(colored);
        }

        // Optional CustomModelData (resource-pack support). Supports per-level values:
        //   - <base>.custom_model_data_by_level.<LEVEL>
        //   - <base>.custom-model-data-by-level.<LEVEL>
        //   - <base>.<LEVEL>
        //   - <base>.custom_model_data / <base>.custom-model-data (and fallback without ".book" suffix)
        Integer cmd = resolveBookCustomModelData(cfg, "timber.book", level);
        // A null result leaves the book without CustomModelData.
        meta.setCustomModelData(cmd);

        // Persist book level so we can identify/refresh cleanly later
        meta.getPersistentDataContainer().set(BOOK_LEVEL_KEY, PersistentDataType.INTEGER, level);

        book.setItemMeta(meta);
        return book;
    }

    /**
     * Only the tag decides: a renamed book still counts, while an ENCHANTED_BOOK lacking the
     * INTEGER tag does not.
     */
    public static boolean isTimberBook(ItemStack item) {
        if (item == null || item.getType() != Material.ENCHANTED_BOOK) return false;
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        return pdc.has(BOOK_LEVEL_KEY, PersistentDataType.INTEGER);
    }

    /**
     * Returns 0 for anything that is not a tagged Timber book, so callers can treat 0 as "not a
     * book".
     */
    public static int getBookLevel(ItemStack item) {
        if (!isTimberBook(item)) return 0;
        ItemMeta meta = item.getItemMeta();
        return meta.getPersistentDataContainer().getOrDefault(BOOK_LEVEL_KEY, PersistentDataType.INTEGER, 0);
    }

    /**
     * Refreshes an existing Timber book item (name/lore/CMD/roman numerals) based on the stored PDC level.
     * Returns true if anything changed.
     */
    public static boolean refresh(ItemStack item) {
        if (!isTimberBook(item)) return false;
        int lvl = getBookLevel(item);
        // Skips books whose stored level is zero or below, which createBook would otherwise raise
        // to 1.
        if (lvl <= 0) return false;

        ItemMeta before = item.getItemMeta();
        String beforeName = before != null && before.hasDisplayName() ? before.getDisplayName() : "";
        List<String> beforeLore = before != null ? before.getLore() : null;
        Integer beforeCmd = before != null && before.hasCustomModelData() ? before.getCustomModelData() : null;

        // The whole meta is replaced by a freshly built one, so anything else on the item's meta
        // is dropped, and a stored level above the current max is rewritten to the max.
        ItemStack rebuilt = createBook(lvl);
        ItemMeta after = rebuilt.getItemMeta();
        item.setItemMeta(after);

        String afterName = after != null && after.hasDisplayName() ? after.getDisplayName() : "";
        List<String> afterLore = after != null ? after.getLore() : null;
        Integer afterCmd = after != null && after.hasCustomModelData() ? after.getCustomModelData() : null;

        // Objects.equals treats two missing lore lists or two absent CMD values as equal; a change
        // to the stored level alone is not compared.
        return !Objects.equals(beforeName, afterName) || !Objects.equals(beforeLore, afterLore) || !Objects.equals(beforeCmd, afterCmd);
    }

    /** Resolve CustomModelData for a Timber book from config (supports per-level keys). */
    private static Integer resolveBookCustomModelData(YamlConfiguration cfg, String base, int level) {
        // Keys are checked in turn and the first one present ends the search, so a present value
        // of zero, a negative value or a non-number (getInt gives 0) yields null without trying
        // later keys.
        if (cfg == null || base == null) return null;

        String byLevelA = base + ".custom_model_data_by_level." + level;
        String byLevelB = base + ".custom-model-data-by-level." + level;
        if (cfg.contains(byLevelA)) {
            int v = cfg.getInt(byLevelA);
            return v > 0 ? v : null;
        }
        if (cfg.contains(byLevelB)) {
            int v = cfg.getInt(byLevelB);
            return v > 0 ? v : null;
        }

        // Also accept broken nesting: timber.book.1
        String broken = base + "." + level;
        if (cfg.contains(broken)) {
            int v = cfg.getInt(broken);
            return v > 0 ? v : null;
        }

        // Global fallback for this item
        String globalA = base + ".custom_model_data";
        String globalB = base + ".custom-model-data";
        if (cfg.contains(globalA)) {
            int v = cfg.getInt(globalA);
            return v > 0 ? v : null;
        }
        if (cfg.contains(globalB)) {
            int v = cfg.getInt(globalB);
            return v > 0 ? v : null;
        }

        // Fallback: same keys on the base without the ".book" suffix
        if (base.endsWith(".book")) {
            // For base "timber.book" and level 2 this gives "timber", so
            // timber.custom_model_data_by_level.2, timber.custom-model-data-by-level.2, timber.2,
            // timber.custom_model_data and timber.custom-model-data are tried last.
            String alt = base.substring(0, base.length() - ".book".length());
            String altByLevelA = alt + ".custom_model_data_by_level." + level;
            String altByLevelB = alt + ".custom-model-data-by-level." + level;
            if (cfg.contains(altByLevelA)) {
                int v = cfg.getInt(altByLevelA);
                return v > 0 ? v : null;
            }
            if (cfg.contains(altByLevelB)) {
                int v = cfg.getInt(altByLevelB);
                return v > 0 ? v : null;
            }

            String altBroken = alt + "." + level;
            if (cfg.contains(altBroken)) {
                int v = cfg.getInt(altBroken);
                return v > 0 ? v : null;
            }

            String altGlobalA = alt + ".custom_model_data";
            String altGlobalB = alt + ".custom-model-data";
            if (cfg.contains(altGlobalA)) {
                int v = cfg.getInt(altGlobalA);
                return v > 0 ? v : null;
            }
            if (cfg.contains(altGlobalB)) {
                int v = cfg.getInt(altGlobalB);
                return v > 0 ? v : null;
            }
        }

        return null;
    }

    /**
     * Only 1 to 10 become numerals; any other value, such as 11 or 0, is shown as plain digits.
     */
    private static String toRoman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> String.valueOf(n);
        };
    }

    /**
     * Turns ampersand colour codes into Minecraft section-sign codes, and null into an empty
     * string.
     */
    private static String color(String s) {
        return s == null ? "" : s.replace("&", "§");
    }
}
