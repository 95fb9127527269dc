/*
 * Registers one shaped crafting recipe that yields a single book from
 * SilkTouchBookUtil.createBook(1), built from leather and paper.
 */
package de.branotor.progressionenchant.silktouch.recipe;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.silktouch.book.SilkTouchBookUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;

public class SilkTouchBookRecipe {

    public static void register(Main plugin) {

        NamespacedKey key = new NamespacedKey(plugin, "silktouch_book");

        // damit keine doppelte Registrierung passiert
        Bukkit.removeRecipe(key);

        // Platzhalter-Ergebnis
        ShapedRecipe recipe = new ShapedRecipe(
                key,
                SilkTouchBookUtil.createBook(1)
        );

        // Each row is one leather then two paper, so the full grid needs 3 leather and 6 paper.
        recipe.shape("LPP", "LPP", "LPP");
        recipe.setIngredient('L', Material.LEATHER);
        recipe.setIngredient('P', Material.PAPER);

        Bukkit.addRecipe(recipe);

        plugin.getLogger().info("Registered SilkTouchBook recipe (placeholder result).");
    }
}
