package de.branotor.progressionenchant.timber.recipe;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.timber.book.TimberPageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;

/**
 * Rezept-Registrierung für Timber-Fragmente.
 * Grid:
 *  - Zuckerrohr
 *  - Eisen
 *
 * Muster:
 * - Fragment 1: ZZI / ZIZ / ZZI
 * - Fragment 2: IZZ / ZIZ / ZZZ
 * - Fragment 3: ZZZ / ZIZ / IZZ
 * - Fragment 4: ZIZ / ZZZ / IZZ
 * - Fragment 5: ZZZ / IZZ / ZIZ
 * - Fragment 6: IZZ / ZZZ / ZIZ
 */
public class TimberPageRecipe {

    /**
     * No pattern equals another or its horizontal mirror, so each grid yields only one fragment.
     */
    public static void register(Main plugin) {
        add(plugin, "fragment_1", "ZZI", "ZIZ", "ZZI");
        add(plugin, "fragment_2", "IZZ", "ZIZ", "ZZZ");
        add(plugin, "fragment_3", "ZZZ", "ZIZ", "IZZ");
        add(plugin, "fragment_4", "ZIZ", "ZZZ", "IZZ");
        add(plugin, "fragment_5", "ZZZ", "IZZ", "ZIZ");
        add(plugin, "fragment_6", "IZZ", "ZZZ", "ZIZ");
        plugin.getLogger().info("Registered 6 Timber-Page recipes (sugar_cane + iron_ingot).");
    }

    private static void add(Main plugin, String id, String r1, String r2, String r3) {
        // For example, "fragment_3" becomes "timber_page_fragment_3". Ids must keep to the
        // characters NamespacedKey allows.
        NamespacedKey key = new NamespacedKey(plugin, "timber_page_" + id);
        // Removing first lets register run again without a duplicate key.
        Bukkit.removeRecipe(key);

        // The same id goes into the result, tying each page to its pattern.
        ShapedRecipe recipe = new ShapedRecipe(key, TimberPageUtil.create(id));
        recipe.shape(r1, r2, r3);

        recipe.setIngredient('Z', Material.SUGAR_CANE);
        recipe.setIngredient('I', Material.IRON_INGOT);

        Bukkit.addRecipe(recipe);
    }
}
