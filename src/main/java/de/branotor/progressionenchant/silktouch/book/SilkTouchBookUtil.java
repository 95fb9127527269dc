package de.branotor.progressionenchant.silktouch.book;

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
 * Utilitaries for the Silk Touch book.
 *
 * - Display name + lore with configured colors; {level} in the name becomes a Roman numeral.
 * - CustomModelData: supports
 *   - "&lt;..._book&gt;.custom_model_data" (base value)
 *   - "&lt;..._book&gt;.custom_model_data_by_level.N" (e.g. 1..10)
 *   - "&lt;..._book&gt;.custom-model-data" (legacy fallback)
 *   - "&lt;..._book&gt;.custom-model-data-by-level.N" (legacy fallback)
 *   - Legacy robustness:
 *     - If a path ends with ".book", we also try without ".book" (e.g. "silktouch.custom_model_data").
 * - Persists internal level in PersistentDataContainer.
 * - refresh(item): rebuilds content from YAML and re-applies CMD.
 */
public final class SilkTouchBookUtil {

    private SilkTouchBookUtil() {}

    /** Persistent key for storing the book level on the item. */
    public static final NamespacedKey BOOK_LEVEL_KEY =
            new NamespacedKey("progressionenchant", "silktouch_book_level");

    /**
     * Creates the Silk Touch book with the given internal level [1..max].
     * Applies name, lore, CMD (by level), and PDC level.
     */
    public static ItemStack createBook(int level) {
        YamlConfiguration cfg = Main.INSTANCE.silktouchCfg();
        // Clamp example: with max-level 3, level 5 becomes 3 and level 0 becomes 1. The upper
        // clamp runs last, so a max-level below 1 wins over the lower bound.
        int max = cfg.getInt("silktouch.max-level", 3);
        if (level < 1) level = 1;
        if (level > max) level = max;

        String nameTpl = cfg.getString("silktouch.book.name", "&9Zauberbuch &7[&dSilkTouch {level}&7]");
        List<String> loreTpl = cfg.getStringList("silktouch.book.lore");

        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();
        // Without meta the book carries no PDC level, so isSilkTouchBook returns false for it.
        if (meta == null) return book;

        // Display name with {level} replaced by Roman numeral
        meta.setDisplayName(color(nameTpl.replace("{level}", toRoman(level))));

        // Lore
        if (loreTpl != null && !loreTpl.isEmpty()) {
            List<String> lore = new ArrayList<>();
            for (String l : loreTpl) {
                lore.add(color(l));
            }
            meta.setLore(lore);
        }

        // CustomModelData, level-sensitive (supports legacy fallback ending with ".book")
        Integer cmd = resolveBookCustomModelData(cfg, "silktouch.book", level);
        // With null the item ends up with no CustomModelData.
        meta.setCustomModelData(cmd); // may be null

        // Persist internal level (numeric)
        meta.getPersistentDataContainer().set(BOOK_LEVEL_KEY, PersistentDataType.INTEGER, level);

        book.setItemMeta(meta);
        return book;
    }

    /** Returns true if the item is our Silk Touch book (enchanted book + persisted level). */
    public static boolean isSilkTouchBook(ItemStack item) {
        // Both checks are required: an enchanted book without the key, or another item with the
        // key, is not a Silk Touch book.
        if (item == null || item.getType() != Material.ENCHANTED_BOOK) return false;
        if (!item.hasItemMeta()) return false;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.has(BOOK_LEVEL_KEY, PersistentDataType.INTEGER);
    }

    /** Returns the internal level [1..max] or 0 if not a Silk Touch book. */
    public static int getBookLevel(ItemStack item) {
        if (!isSilkTouchBook(item)) return 0;
        return item.getItemMeta().getPersistentDataContainer()
                .getOrDefault(BOOK_LEVEL_KEY, PersistentDataType.INTEGER, 0);
    }

    /**
     * Rebuild visuals from YAML for an existing Silk Touch book.
     * Use after resource reloads so names/lore/CMD update.
     *
     * @return true if something changed (name/lore/CMD), false otherwise.
     */
    public static boolean refresh(ItemStack item) {
        if (!isSilkTouchBook(item)) return false;

        int lvl = getBookLevel(item);
        // Guards against a stored 0 or negative value, which createBook would otherwise silently
        // turn into level 1.
        if (lvl <= 0) return false;

        ItemMeta before = item.getItemMeta();
        // A missing name compares as "", so name removal or addition counts as a change.
        String beforeName = (before != null && before.hasDisplayName()) ? before.getDisplayName() : "";
        List<String> beforeLore = before != null ? before.getLore() : null;

        Integer beforeCmd = null;
        if (before != null) {
            if (before.hasCustomModelData()) beforeCmd = before.getCustomModelData();
        }

        // The whole meta is replaced, so anything else on the item (enchants, other PDC keys) is
        // dropped. If max-level was lowered, the rebuilt book also gets the clamped level, which
        // is not reflected in the return value.
        ItemStack rebuilt = createBook(lvl);
        ItemMeta after = rebuilt.getItemMeta();
        item.setItemMeta(after);

        String afterName = (after != null && after.hasDisplayName()) ? after.getDisplayName() : "";
        List<String> afterLore = after != null ? after.getLore() : null;

        Integer afterCmd = null;
        if (after != null) {
            if (after.hasCustomModelData()) afterCmd = after.getCustomModelData();
        }

        // Objects.equals handles null lore on either side.
        return !Objects.equals(beforeName, afterName)
                || !Objects.equals(beforeLore, afterLore)
                || !Objects.equals(beforeCmd, afterCmd);
    }

    /**
     * Resolve CustomModelData for a book level.
     *
     * Search order for base path "&lt;...&gt;book" (legacy-friendly):
     * 1) "&lt;base&gt;.custom_model_data_by_level.&lt;level&gt;"
     * 2) "&lt;base&gt;.custom-model-data-by-level.&lt;level&gt;"
     * 3) "&lt;base&gt;.&lt;level&gt;" (legacy broken)
     * 4) "&lt;base&gt;.custom_model_data"
     * 5) "&lt;base&gt;.custom-model-data"
     * 6) Legacy fallback if base ends with ".book": same steps without ".book"
     */
    private static Integer resolveBookCustomModelData(YamlConfiguration cfg, String base, int level) {
        // The first key that exists wins, even when its value is 0 or negative. For example,
        // by_level.2: 0 yields null for level 2 even if a global value is set.
        if (cfg == null || base == null) return null;

        // 1) custom_model_data_by_level (snake)
        String byLevelA = base + ".custom_model_data_by_level." + level;
        // 2) custom-model-data-by-level (dash)
        String byLevelB = base + ".custom-model-data-by-level." + level;

        // 3) legacy-broken path without 'by_level'
        String broken = base + "." + level;

        // 4) global
        String globalA = base + ".custom_model_data";
        // 5) global (legacy/dash)
        String globalB = base + ".custom-model-data";

        // 1..2) prefer per-level keys
        if (cfg.contains(byLevelA)) {
            // A non-numeric value reads as 0 and therefore gives null.
            int v = cfg.getInt(byLevelA);
            return v > 0 ? v : null;
        }
        if (cfg.contains(byLevelB)) {
            int v = cfg.getInt(byLevelB);
            return v > 0 ? v : null;
        }

        // 3) fallback to broken path
        if (cfg.contains(broken)) {
            int v = cfg.getInt(broken);
            return v > 0 ? v : null;
        }

        // 4..5) global
        if (cfg.contains(globalA)) {
            int v = cfg.getInt(globalA);
            return v > 0 ? v : null;
        }
        if (cfg.contains(globalB)) {
            int v = cfg.getInt(globalB);
            return v > 0 ? v : null;
        }

        // 6) legacy fallback: if base ends with ".book", also try without the suffix
        if (base.endsWith(".book")) {
            // The 5 characters are ".book", so "silktouch.book" becomes "silktouch".
            String alt = base.substring(0, base.length() - 5); // strip ".book"

            String altByLevelA = alt + ".custom_model_data_by_level." + level;
            String altByLevelB = alt + ".custom-model-data-by-level." + level;
            String altBroken = alt + "." + level;
            String altGlobalA = alt + ".custom_model_data";
            String altGlobalB = alt + ".custom-model-data";

            if (cfg.contains(altByLevelA)) {
                int v = cfg.getInt(altByLevelA); return v > 0 ? v : null;
            }
            if (cfg.contains(altByLevelB)) {
                int v = cfg.getInt(altByLevelB); return v > 0 ? v : null;
            }
            if (cfg.contains(altBroken)) {
                int v = cfg.getInt(altBroken); return v > 0 ? v : null;
            }
            if (cfg.contains(altGlobalA)) {
                int v = cfg.getInt(altGlobalA); return v > 0 ? v : null;
            }
            if (cfg.contains(altGlobalB)) {
                int v = cfg.getInt(altGlobalB); return v > 0 ? v : null;
            }
        }

        return null;
    }

    /**
     * Only 1..10 are mapped; any other value is shown as plain digits, e.g. 11 gives "11".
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

    private static String color(String s) {
        // Every & becomes §, so a literal & cannot appear in names or lore.
        return s == null ? "" : s.replace("&", "§");
    }
}
