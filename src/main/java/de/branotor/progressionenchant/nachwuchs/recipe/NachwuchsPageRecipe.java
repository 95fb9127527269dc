/*
 * Registers six shaped recipes, one for each page id from fragment_1 to fragment_6, with
 * NachwuchsPageUtil.create(id) as each result. register passes each id and three grid rows to add,
 * which removes any recipe under the id's key, binds Z to sugar cane and A to apple, and adds the
 * recipe. Every pattern fills all nine slots; page 1 uses three apples and the others two, at
 * different positions.
 */
package de.branotor.progressionenchant.nachwuchs.recipe;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsPageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;

/**
 * Shaped Recipes für die 6 Nachwuchs-Page IDs.
 * Ingredients: SUGAR_CANE (Z) und APPLE (A).
 */
public class NachwuchsPageRecipe {

    public static void register(final Main plugin) {
        // Page 1
        add(plugin, "fragment_1",
                "ZZA",
                "ZAZ",
                "ZZA");
        // Page 2
        add(plugin, "fragment_2",
                "AZZ",
                "ZAZ",
                "ZZZ");
        // Page 3
        add(plugin, "fragment_3",
                "ZZZ",
                "ZAZ",
                "AZZ");
        // Page 4
        add(plugin, "fragment_4",
                "ZAZ",
                "ZZZ",
                "AZZ");
        // Page 5
        add(plugin, "fragment_5",
                "ZZZ",
                "AZZ",
                "ZAZ");
        // Page 6
        add(plugin, "fragment_6",
                "AZZ",
                "ZZZ",
                "ZAZ");

        // The count of 6 here is fixed text and must be kept in step with the add calls above.
        plugin.getLogger().info("Registered 6 Nachwuchs-Page recipes (sugar_cane + apple).");
    }

    private static void add(final Main plugin, final String id, final String r1, final String r2, final String r3) {
        // For example, "fragment_3" becomes "nachwuchs_page_fragment_3" in the plugin's namespace.
        final NamespacedKey key = new NamespacedKey(plugin, "nachwuchs_page_" + id);
        Bukkit.removeRecipe(key);

        final ShapedRecipe rec = new ShapedRecipe(key, NachwuchsPageUtil.create(id));
        rec.shape(r1, r2, r3);
        // setIngredient is called after shape because Bukkit only accepts characters that already
        // appear in the shape.
        rec.setIngredient('Z', Material.SUGAR_CANE);
        rec.setIngredient('A', Material.APPLE);

        Bukkit.addRecipe(rec);
    }
}
