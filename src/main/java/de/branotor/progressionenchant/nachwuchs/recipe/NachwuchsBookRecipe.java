/*
 * Registers one shaped recipe under the plugin-namespaced key "nachwuchs_book", whose result is
 * the item from NachwuchsBookUtil.createBook(1). register removes any recipe under that key before
 * adding it, so a repeated call replaces the recipe.
 */
package de.branotor.progressionenchant.nachwuchs.recipe;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsBookUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;

/**
 * Shaped Recipe für das NachwuchsBook.
 * Aktuell: PLACEHOLDER (Leder + Papier).
 */
public class NachwuchsBookRecipe {

    public static void register(final Main plugin) {
        final NamespacedKey key = new NamespacedKey(plugin, "nachwuchs_book");
        Bukkit.removeRecipe(key);

        final ShapedRecipe rec = new ShapedRecipe(key, NachwuchsBookUtil.createBook(1));
        // Platzhalter-Rezeptur
        rec.shape("LPP", "LPP", "LPP");
        // The three rows fill all nine slots, so a 3x3 grid is needed: three leather in the left
        // column and six paper.
        rec.setIngredient('L', Material.LEATHER);
        rec.setIngredient('P', Material.PAPER);
        Bukkit.addRecipe(rec);
        plugin.getLogger().info("Registered NachwuchsBook recipe (placeholder result).");
    }
}
