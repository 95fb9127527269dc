/*
 * Builds and recognizes paper items that stand for numbered book pages, identified by a string id
 * in persistent data. create and refresh both go through applyMeta. It reads the page's number,
 * name, display template and model data from the mending config, and writes the id under a current
 * and a legacy key. Reads accept either key and prefer the current one, so a page tagged only with
 * the legacy key is still recognized, and refresh rewrites it with both keys.
 */
package de.branotor.progressionenchant.mending.book;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.util.ColorUtil;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class BookPageUtil {

    // neuer Key
    private static final NamespacedKey PAGE_KEY =
            new NamespacedKey("progressionenchant", "mending_book_page");

    // alter/kompatibler Key
    private static final NamespacedKey LEGACY_PAGE_KEY =
            new NamespacedKey("progressionenchant", "book_page");

    /**
     * Looked up once when the class loads; if the lookup yields null, pages are built without the
     * glint enchantment.
     */
    private static final Enchantment GLOW_ENCHANT =
            Enchantment.getByKey(NamespacedKey.minecraft("unbreaking"));

    private BookPageUtil() {}

    public static ItemStack create(String id) {
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();
        // Without meta the plain, untagged paper is returned, which isBookPage does not recognize.
        if (meta == null) return paper;

        applyMeta(meta, id);

        paper.setItemMeta(meta);
        return paper;
    }

    public static boolean isBookPage(ItemStack item) {
        if (item == null || item.getType() != Material.PAPER) return false;
        if (!item.hasItemMeta()) return false;

        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        // Only paper counts; any other material carrying the same keys is rejected by the type
        // check above.
        return pdc.has(PAGE_KEY, PersistentDataType.STRING)
                || pdc.has(LEGACY_PAGE_KEY, PersistentDataType.STRING);
    }

    public static String getId(ItemStack item) {
        if (!isBookPage(item)) return null;

        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        String id = pdc.get(PAGE_KEY, PersistentDataType.STRING);
        if (id == null) id = pdc.get(LEGACY_PAGE_KEY, PersistentDataType.STRING);
        return id;
    }

    /**
     * Reapplies the current config to an existing page and reports whether its display name or
     * model data changed; lore and enchantments are not compared.
     */
    public static boolean refresh(ItemStack item) {
        if (!isBookPage(item)) return false;
        String id = getId(item);
        if (id == null) return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        // A missing name is compared as an empty string and missing model data as null, so a page
        // that gains or loses either counts as changed.
        final String before = meta.hasDisplayName() ? meta.getDisplayName() : "";
        final Integer beforeCmd = meta.hasCustomModelData() ? meta.getCustomModelData() : null;

        applyMeta(meta, id);

        final String after = meta.hasDisplayName() ? meta.getDisplayName() : "";
        final Integer afterCmd = meta.hasCustomModelData() ? meta.getCustomModelData() : null;

        item.setItemMeta(meta);

        // The model data comparison is null-aware: null to 5 or 5 to null is a change, 5 to 5 is
        // not.
        return !before.equals(after) || (beforeCmd == null ? afterCmd != null : !beforeCmd.equals(afterCmd));
    }

    private static void applyMeta(ItemMeta meta, String id) {
        YamlConfiguration cfg = Main.INSTANCE.mendingCfg();
        String base = "book-page." + id;

        // Missing entries give page number 0 and the name Unknown. With number 3 and name Fire,
        // the default template becomes &fBook-Page &73 &8{&bFire&8} before color translation.
        int number = cfg.getInt(base + ".id", 0);
        String name = cfg.getString(base + ".name", "Unknown");

        // book-page uses "paper-name:"
        String displayTpl = cfg.getString(base + ".paper-name", "&fBook-Page &7{number} &8{&b{name}&8}");
        String display = displayTpl
                .replace("{number}", String.valueOf(number))
                .replace("{name}", name);

        meta.setDisplayName(ColorUtil.c(display));

        // CustomModelData: support both key styles (snake_case vs kebab-case)
        Integer cmd = resolvePageCustomModelData(cfg, "book-page", id);
        // A null result removes any model data previously set on the item.
        meta.setCustomModelData(cmd);

        // PersistentDataContainer
        meta.getPersistentDataContainer().set(PAGE_KEY, PersistentDataType.STRING, id);
        meta.getPersistentDataContainer().set(LEGACY_PAGE_KEY, PersistentDataType.STRING, id);

        if (GLOW_ENCHANT != null) {
            // The level restriction is ignored and the enchantment list hidden, so the paper shows
            // only the glint.
            meta.addEnchant(GLOW_ENCHANT, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
    }

    /**
     * Per-id keys are checked before section-wide keys, and snake_case before kebab-case; the
     * first key present decides.
     */
    private static Integer resolvePageCustomModelData(YamlConfiguration cfg, String sectionPrefix, String id) {
        if (cfg == null || sectionPrefix == null || id == null) return null;

        // per-id
        String perA = sectionPrefix + "." + id + ".custom_model_data";
        String perB = sectionPrefix + "." + id + ".custom-model-data";

        // global
        String globalA = sectionPrefix + ".custom_model_data";
        String globalB = sectionPrefix + ".custom-model-data";

        // A present key with a value of 0 or less ends the search with null. For example, a per-id
        // value of 0 hides a global value of 5.
        if (cfg.contains(perA)) {
            int v = cfg.getInt(perA);
            return v > 0 ? v : null;
        }
        if (cfg.contains(perB)) {
            int v = cfg.getInt(perB);
            return v > 0 ? v : null;
        }
        if (cfg.contains(globalA)) {
            int v = cfg.getInt(globalA);
            return v > 0 ? v : null;
        }
        if (cfg.contains(globalB)) {
            int v = cfg.getInt(globalB);
            return v > 0 ? v : null;
        }

        return null;
    }
}
