package de.branotor.progressionenchant.mending.recipe;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.mending.book.BookPageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;

public class BookPageRecipe {

    /**
     * Same six shapes as the Lucky Drop pages, with experience bottles in place of gold. Shapes
     * must stay distinct so each grid maps to one fragment.
     */
    public static void register(Main plugin) {
        // fragment_1..6
        add(plugin, "fragment_1",
                "ZZX",
                "ZXZ",
                "ZZX");

        add(plugin, "fragment_2",
                "XZZ",
                "ZXZ",
                "ZZZ");

        add(plugin, "fragment_3",
                "ZZZ",
                "ZXZ",
                "XZZ");

        add(plugin, "fragment_4",
                "ZXZ",
                "ZZZ",
                "XZZ");

        add(plugin, "fragment_5",
                "ZZZ",
                "XZZ",
                "ZXZ");

        add(plugin, "fragment_6",
                "XZZ",
                "ZZZ",
                "ZXZ");

        plugin.getLogger().info("Registered 6 Mending-Page recipes.");
    }

    private static void add(Main plugin, String id, String r1, String r2, String r3) {
        // fragment_1 gives mending_page_fragment_1.
        NamespacedKey key = new NamespacedKey(plugin, "mending_page_" + id);
        Bukkit.removeRecipe(key);

        ShapedRecipe recipe = new ShapedRecipe(key, BookPageUtil.create(id));
        recipe.shape(r1, r2, r3);

        recipe.setIngredient('Z', Material.SUGAR_CANE);
        recipe.setIngredient('X', Material.EXPERIENCE_BOTTLE);

        Bukkit.addRecipe(recipe);
    }
}
