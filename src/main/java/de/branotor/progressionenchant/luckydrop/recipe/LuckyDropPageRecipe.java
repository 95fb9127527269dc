/*
 * Registers six shaped recipes, one for each page id from fragment_1 to fragment_6, that turn
 * sugar cane (Z) and gold ingots (G) into the matching lucky-drop page. The patterns differ in
 * where the gold sits, so the layout decides which page is crafted. fragment_1 uses three gold
 * ingots, and the other five use two.
 */
package de.branotor.progressionenchant.luckydrop.recipe;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.luckydrop.book.LuckyDropPageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;

public class LuckyDropPageRecipe {

    public static void register(Main plugin) {
        // fragment_1..6
        add(plugin, "fragment_1",
                "ZZG",
                "ZGZ",
                "ZZG");

        add(plugin, "fragment_2",
                "GZZ",
                "ZGZ",
                "ZZZ");

        add(plugin, "fragment_3",
                "ZZZ",
                "ZGZ",
                "GZZ");

        add(plugin, "fragment_4",
                "ZGZ",
                "ZZZ",
                "GZZ");

        add(plugin, "fragment_5",
                "ZZZ",
                "GZZ",
                "ZGZ");

        add(plugin, "fragment_6",
                "GZZ",
                "ZZZ",
                "ZGZ");

        plugin.getLogger().info("Registered 6 LuckyDrop-Page recipes.");
    }

    /**
     * Each page id gets its own key, luckydrop_page_<id>. Any recipe already under that key is
     * removed first, so registering again replaces it.
     */
    private static void add(Main plugin, String id, String r1, String r2, String r3) {
        NamespacedKey key = new NamespacedKey(plugin, "luckydrop_page_" + id);
        Bukkit.removeRecipe(key);

        ShapedRecipe recipe = new ShapedRecipe(key, LuckyDropPageUtil.create(id));
        // Each row is a full three-character string, so every recipe fills the whole 3x3 grid.
        recipe.shape(r1, r2, r3);

        recipe.setIngredient('Z', Material.SUGAR_CANE);
        recipe.setIngredient('G', Material.GOLD_INGOT);

        Bukkit.addRecipe(recipe);
    }
}
