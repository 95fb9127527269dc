package de.branotor.progressionenchant.nachwuchs.book;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.util.ColorUtil;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Nachwuchs-Seiten (Papier). Config unter "nachwuchs-page", die ID steht im PDC.
 */
public final class NachwuchsPageUtil {

    private static final NamespacedKey PAGE_KEY =
            new NamespacedKey("progressionenchant", "nachwuchs_page");

    // Nur für den Glow-Effekt, per HIDE_ENCHANTS versteckt
    private static final Enchantment GLOW_ENCHANT = Enchantment.getByKey(NamespacedKey.minecraft("unbreaking"));

    private NachwuchsPageUtil() {}

    public static ItemStack create(String id) {
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();
        if (meta == null) return paper;

        applyMeta(meta, id);
        paper.setItemMeta(meta);
        return paper;
    }

    public static boolean isNachwuchsPage(ItemStack item) {
        if (item == null || item.getType() != Material.PAPER) return false;
        if (!item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(PAGE_KEY, PersistentDataType.STRING);
    }

    public static String getId(ItemStack item) {
        if (!isNachwuchsPage(item)) return null;
        return item.getItemMeta().getPersistentDataContainer().get(PAGE_KEY, PersistentDataType.STRING);
    }

    /**
     * Wendet Name + CustomModelData aus der aktuellen Config erneut an.
     * Gibt true zurück, wenn sich Name oder CustomModelData geändert haben.
     */
    public static boolean refresh(ItemStack item) {
        String id = getId(item);
        if (id == null) return false;

        ItemMeta meta = item.getItemMeta();
        String before = meta.hasDisplayName() ? meta.getDisplayName() : "";
        Integer beforeCmd = meta.hasCustomModelData() ? meta.getCustomModelData() : null;

        applyMeta(meta, id);

        String after = meta.hasDisplayName() ? meta.getDisplayName() : "";
        Integer afterCmd = meta.hasCustomModelData() ? meta.getCustomModelData() : null;

        item.setItemMeta(meta);
        return !before.equals(after) || (beforeCmd == null ? afterCmd != null : !beforeCmd.equals(afterCmd));
    }

    private static void applyMeta(ItemMeta meta, String id) {
        YamlConfiguration cfg = Main.INSTANCE.nachwuchsCfg();
        String base = "nachwuchs-page." + id;

        int number = cfg.getInt(base + ".id", 0);
        String name = cfg.getString(base + ".name", "Unknown");
        String displayTpl = cfg.getString(base + ".paper-name", "&fNachwuchs-Page &7{number} &8{&e{name}&8}");

        String display = displayTpl.replace("{number}", String.valueOf(number)).replace("{name}", name);
        meta.setDisplayName(ColorUtil.c(display));

        // CustomModelData: erst pro ID, dann global unter "nachwuchs-page"; der erste vorhandene
        // Key entscheidet, 0 oder weniger ergibt null.
        meta.setCustomModelData(resolvePageCustomModelData(cfg, id));

        meta.getPersistentDataContainer().set(PAGE_KEY, PersistentDataType.STRING, id);

        // Visuelles Glow (ohne sichtbare Enchantments)
        if (GLOW_ENCHANT != null) {
            meta.addEnchant(GLOW_ENCHANT, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
    }

    private static Integer resolvePageCustomModelData(YamlConfiguration cfg, String id) {
        String[] keys = {
                "nachwuchs-page." + id + ".custom_model_data",
                "nachwuchs-page." + id + ".custom-model-data",
                "nachwuchs-page.custom_model_data",
                "nachwuchs-page.custom-model-data"
        };
        for (String k : keys) {
            if (cfg.contains(k)) {
                int v = cfg.getInt(k);
                return v > 0 ? v : null;
            }
        }
        return null;
    }
}
