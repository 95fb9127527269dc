/*
 * Creates, recognizes, refreshes and migrates enchanted books that carry a mending level in
 * persistent data. createMendingBook is the single builder: it clamps the level, fills name, lore
 * and model data from the mending config, and tags the level. Both refresh and the legacy
 * migration replace an item's meta with the meta of a newly built book. A book counts as a mending
 * book through that level tag alone; its name is read only to migrate untagged books.
 */
package de.branotor.progressionenchant.mending.book;

import de.branotor.progressionenchant.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class EnchantBookUtil {

    public static final NamespacedKey MENDING_BOOK_LEVEL_KEY =
            new NamespacedKey("progressionenchant", "mending_book_level");

    private EnchantBookUtil() {}

    public static ItemStack createMendingBook(int level) {
        YamlConfiguration cfg = Main.INSTANCE.mendingCfg();

        // Levels are clamped to 1..max, with max defaulting to 6. A request for 0 builds level 1,
        // a request for 9 with max 6 builds level 6, and the clamped value is the one stored.
        int max = cfg.getInt("mending.max-level", 6);
        if (level < 1) level = 1;
        if (level > max) level = max;

        String nameTpl = cfg.getString("mending.book.name", "&9Zauberbuch &7[&bMending {level}&7]");
        List<String> loreTpl = cfg.getStringList("mending.book.lore");

        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();
        if (meta == null) return book;

        // The {level} placeholder becomes a Roman numeral for 1 to 6, and color() turns each &
        // into §.
        meta.setDisplayName(color(nameTpl.replace("{level}", toRoman(level))));

        // Lore is set only from a non-empty config list; otherwise the new book has no lore.
        if (loreTpl != null && !loreTpl.isEmpty()) {
            List<String> lore = new ArrayList<>();
            for (String l : loreTpl) lore.add(color(l));
            meta.setLore(lore);
        }

        // CustomModelData: snake_case or kebab-case + per-level overrides
        Integer cmd = resolveBookCustomModelData(cfg, "mending.book", level);
        meta.setCustomModelData(cmd);

        meta.getPersistentDataContainer().set(MENDING_BOOK_LEVEL_KEY, PersistentDataType.INTEGER, level);

        book.setItemMeta(meta);
        return book;
    }

    public static boolean isMendingBook(ItemStack item) {
        if (item == null || item.getType() != Material.ENCHANTED_BOOK) return false;
        if (!item.hasItemMeta()) return false;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.has(MENDING_BOOK_LEVEL_KEY, PersistentDataType.INTEGER);
    }

    public static int getMendingBookLevel(ItemStack item) {
        // Items that are not tagged books yield 0, which refresh treats as nothing to do.
        if (!isMendingBook(item)) return 0;
        return item.getItemMeta().getPersistentDataContainer()
                .getOrDefault(MENDING_BOOK_LEVEL_KEY, PersistentDataType.INTEGER, 0);
    }

    /**
     * Recomputes the book's visuals (name/lore/CMD) from current config (so config changes apply)
     * @return true if something changed
     */
    public static boolean refresh(ItemStack item) {
        if (!isMendingBook(item)) return false;
        int lvl = getMendingBookLevel(item);
        if (lvl <= 0) return false;

        ItemMeta before = item.getItemMeta();
        String beforeName = before != null && before.hasDisplayName() ? before.getDisplayName() : "";
        List<String> beforeLore = (before != null) ? before.getLore() : null;
        Integer beforeCmd = (before != null && before.hasCustomModelData()) ? before.getCustomModelData() : null;

        // The rebuilt meta replaces the item's meta entirely, so anything else on it is discarded.
        // Because the level is clamped again, a stored 6 becomes 5 once max-level is lowered to 5.
        ItemStack rebuilt = createMendingBook(lvl);
        ItemMeta after = rebuilt.getItemMeta();

        // Übernehme neue Meta
        item.setItemMeta(after);

        String afterName = after != null && after.hasDisplayName() ? after.getDisplayName() : "";
        List<String> afterLore = (after != null) ? after.getLore() : null;
        Integer afterCmd = (after != null && after.hasCustomModelData()) ? after.getCustomModelData() : null;

        // Only name, lore and model data decide the result.
        return !Objects.equals(beforeName, afterName)
                || !Objects.equals(beforeLore, afterLore)
                || !Objects.equals(beforeCmd, afterCmd);
    }

    /**
     * Migration for old "plain books":
     * - IST ein Enchanted Book, aber hat keinen Mending-Book-PDC
     * - und im Namen steht "Mending" + Roman (I..VI)
     * -> wir upgraden sie zu echten Mending-Books und markieren sie im PDC
     */
    public static boolean tryFixLegacyMendingBook(ItemStack item) {
        if (item == null || item.getType() != Material.ENCHANTED_BOOK) return false;
        if (!item.hasItemMeta()) return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Schon echtes Mending-Book
        if (pdc.has(MENDING_BOOK_LEVEL_KEY, PersistentDataType.INTEGER)) return false;

        // Heuristik: Name muss "mending" enthalten
        if (!meta.hasDisplayName()) return false;
        // Color markers are removed and the whole lowercased name is scanned, both for the word
        // and for the numeral.
        String plain = meta.getDisplayName().replace("§", "").toLowerCase(Locale.ROOT);
        if (!plain.contains("mending")) return false;

        // For example, a plain name of Mending III becomes mending iii, which parses to 3.
        int lvl = parseRomanLevel(plain);
        if (lvl <= 0) return false;

        // Level über config max-level wird nicht migriert
        int max = Main.INSTANCE.mendingCfg().getInt("mending.max-level", 6);
        // Books above max-level are left untagged and unchanged rather than downgraded.
        if (lvl > max) return false;

        // Upgrade:
        ItemStack fixed = createMendingBook(lvl);
        // As in refresh, the migrated book takes the full meta of a newly built book, so its old
        // name and lore are replaced.
        item.setItemMeta(fixed.getItemMeta());
        return true;
    }

    // --- CMD Resolve (key-value aware + per-level) ---

    private static Integer resolveBookCustomModelData(YamlConfiguration cfg, String base, int level) {
        // Lookup order for a level is: the per-level map in snake_case, then in kebab-case, then a
        // bare level key directly under base, then the base-wide value in both spellings. For a
        // base ending in .book, the same five keys are then tried one level up.
        if (cfg == null || base == null) return null;

        // For base mending.book and level 3, this is mending.book.custom_model_data_by_level.3;
        // the next key is its kebab-case twin.
        String byLevelA = base + ".custom_model_data_by_level." + level;
        String byLevelB = base + ".custom-model-data-by-level." + level;

        if (cfg.contains(byLevelA)) {
            int v = cfg.getInt(byLevelA);
            // As in every branch here, a present key with a value of 0 or less stops the search
            // and returns null, without trying later keys.
            return v > 0 ? v : null;
        }
        if (cfg.contains(byLevelB)) {
            int v = cfg.getInt(byLevelB);
            return v > 0 ? v : null;
        }

        // Fallback: base.<level>: <cmd>
        String broken = base + "." + level;
        if (cfg.contains(broken)) {
            int v = cfg.getInt(broken);
            return v > 0 ? v : null;
        }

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

        // Fallback fuer Enchanting-Book:
        // wenn "mending.book" keine CMD hat, versuch "mending"
        if (base.endsWith(".book")) {
            // Cutting the last five characters drops the .book suffix, so mending.book becomes
            // mending.
            String alt = base.substring(0, base.length() - 5);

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

        // null leaves the book without custom model data.
        return null;
    }

    // --- tiny helpers ---

    private static int parseRomanLevel(String s) {
        // Returns 0 for null or when no space-prefixed numeral is found.
        if (s == null) return 0;
        // wir suchen nach " " + römischer Zahl
        s = s.toLowerCase(Locale.ROOT);

        // reihenfolge wichtig (vi vor v etc.)
        if (s.contains(" vi")) return 6;
        // This test is reached only when no " vi" matched, so mending v gives 5. Likewise iii is
        // tried before ii and i, so mending iii yields 3 rather than 1.
        if (s.contains(" v")) return 5;
        if (s.contains(" iv")) return 4;
        if (s.contains(" iii")) return 3;
        if (s.contains(" ii")) return 2;
        if (s.contains(" i")) return 1;

        return 0;
    }

    /**
     * Same mapping as for tools: 1 to 6 become Roman numerals, and other values become plain
     * digits, so 7 stays 7.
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

    private static String color(String s) {
        // Null templates become empty strings, which keeps later replace calls from failing.
        return s == null ? "" : s.replace("&", "§");
    }
}
