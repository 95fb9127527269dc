/*
 * Registers six shaped recipes that turn sugar cane and diamonds into the page item
 * SilkTouchPageUtil.create returns for each id, with a different diamond placement per id. The add
 * helper builds one recipe under the key silktouch_page_<id>, removing any recipe with that key
 * first so that register can run again.
 */
package de.branotor.progressionenchant.silktouch.recipe;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.silktouch.book.SilkTouchPageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;

public class SilkTouchPageRecipe {

    public static void register(Main plugin) {

        add(plugin, "fragment_1", "ZZD","ZDZ","ZZD");
        add(plugin, "fragment_2", "DZZ","ZDZ","ZZZ");
        add(plugin, "fragment_3", "ZZZ","ZDZ","DZZ");
        add(plugin, "fragment_4", "ZDZ","ZZZ","DZZ");
        add(plugin, "fragment_5", "ZZZ","DZZ","ZDZ");
        add(plugin, "fragment_6", "DZZ","ZZZ","ZDZ");

        plugin.getLogger().info("Registered 6 SilkTouch-Page recipes (sugar_cane + diamond).");
    }

    /**
     * Example: id fragment_1 gives the key silktouch_page_fragment_1 and a grid of 3 diamonds and
     * 6 sugar cane, while the other five ids use 2 diamonds and 7 sugar cane.
     */
    private static void add(Main plugin, String id, String r1, String r2, String r3) {

        NamespacedKey key = new NamespacedKey(plugin, "silktouch_page_" + id);
        Bukkit.removeRecipe(key);

        ShapedRecipe recipe = new ShapedRecipe(key, SilkTouchPageUtil.create(id));
        recipe.shape(r1, r2, r3);

        // Z = SUGAR_CANE
        // D = DIAMOND
        recipe.setIngredient('Z', Material.SUGAR_CANE);
        recipe.setIngredient('D', Material.DIAMOND);

        Bukkit.addRecipe(recipe);
    }
}
