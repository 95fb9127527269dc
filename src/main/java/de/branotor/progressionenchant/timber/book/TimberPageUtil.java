/*
 * Builds and recognises Timber page items: PAPER tagged with a page id in persistent data, named
 * and modelled from the timber-page section of the timber config. create and refresh both go
 * through applyMeta, which reads the config on each call, so refreshed pages pick up edited names
 * and CustomModelData. isTimberPage and getId rely on the id string that applyMeta writes.
 */
package de.branotor.progressionenchant.timber.book;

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

public final class TimberPageUtil {

    /**
     * The stored STRING value is the config id under timber-page, and its presence is what marks a
     * paper item as a Timber page.
     */
    private static final NamespacedKey PAGE_KEY =
            new NamespacedKey("progressionenchant", "timber_page");

    // Enchant used only for the glow effect; hidden via HIDE_ENCHANTS.
    private static final Enchantment GLOW_ENCHANT = Enchantment.getByKey(NamespacedKey.minecraft("unbreaking"));

    private TimberPageUtil() {}

    /**
     * The id is not checked against the config; an unknown id still gives a tagged page named with
     * number 0 and "Unknown".
     */
    public static ItemStack create(String id) {
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();
        if (meta == null) return paper;

        applyMeta(meta, id);
        paper.setItemMeta(meta);
        return paper;
    }

    public static boolean isTimberPage(ItemStack item) {
        if (item == null || item.getType() != Material.PAPER) return false;
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        return pdc.has(PAGE_KEY, PersistentDataType.STRING);
    }

    public static String getId(ItemStack item) {
        if (!isTimberPage(item)) return null;
        ItemMeta meta = item.getItemMeta();
        return meta.getPersistentDataContainer().get(PAGE_KEY, PersistentDataType.STRING);
    }

    /**
     * Re-applies current config name + CustomModelData to an already existing page item.
     * Returns true if anything changed.
     */
    public static boolean refresh(ItemStack item) {
        if (!isTimberPage(item)) return false;

        String id = getId(item);
        if (id == null) return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        String before = meta.hasDisplayName() ? meta.getDisplayName() : "";
        Integer beforeCmd = meta.hasCustomModelData() ? meta.getCustomModelData() : null;

        // The before values must be read first, since applyMeta overwrites them on this same meta
        // object.
        applyMeta(meta, id);

        String after = meta.hasDisplayName() ? meta.getDisplayName() : "";
        Integer afterCmd = meta.hasCustomModelData() ? meta.getCustomModelData() : null;

        item.setItemMeta(meta);

        // Only the display name and CustomModelData are compared; the glow enchant and id tag are
        // re-applied each time but never count as a change.
        return !before.equals(after) || (beforeCmd == null ? afterCmd != null : !beforeCmd.equals(afterCmd));
    }

    private static void applyMeta(ItemMeta meta, String id) {
        YamlConfiguration cfg = Main.INSTANCE.timberCfg();
        String base = "timber-page." + id;

        // Missing entries fall back to number 0 and name "Unknown", so an id absent from the
        // config still gets a name.
        int number = cfg.getInt(base + ".id", 0);
        String name = cfg.getString(base + ".name", "Unknown");
        String displayTpl = cfg.getString(base + ".paper-name", "&fTimber-Page &7{number} &8{&2{name}&8}");

        // Example: number 3, name "Oak" and the default template give "&fTimber-Page &73
        // &8{&2Oak&8}" before colouring.
        String display = displayTpl.replace("{number}", String.valueOf(number)).replace("{name}", name);
        meta.setDisplayName(ColorUtil.c(display));

        // CustomModelData support
        // Supported keys (checked in this order):
        //   - timber-page.<id>.custom_model_data
        //   - timber-page.<id>.custom-model-data
        //   - timber-page.custom_model_data
        //   - timber-page.custom-model-data
        Integer cmd = resolvePageCustomModelData(cfg, "timber-page", id);
        meta.setCustomModelData(cmd);

        meta.getPersistentDataContainer().set(PAGE_KEY, PersistentDataType.STRING, id);

        // Visuelles Glow (ohne sichtbare Enchantments)
        if (GLOW_ENCHANT != null) {
            // The true flag ignores the enchant's level limit, and HIDE_ENCHANTS keeps it out of
            // the tooltip so only the glow shows.
            meta.addEnchant(GLOW_ENCHANT, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
    }

    /**
     * Per-id keys are checked before section-wide keys, and the first key present decides, so a
     * present value of zero or below returns null without falling through to later keys.
     */
    private static Integer resolvePageCustomModelData(YamlConfiguration cfg, String sectionPrefix, String id) {
        if (cfg == null || sectionPrefix == null || id == null) return null;

        String perA = sectionPrefix + "." + id + ".custom_model_data";
        String perB = sectionPrefix + "." + id + ".custom-model-data";
        String globalA = sectionPrefix + ".custom_model_data";
        String globalB = sectionPrefix + ".custom-model-data";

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

    private static String color(String s) {
        return s == null ? "" : s.replace("&", "§");
    }
}
