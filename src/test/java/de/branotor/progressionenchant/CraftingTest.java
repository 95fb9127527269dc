/*
 * Checks, through the test server's crafting grid, that each enchant family's page recipes give
 * fragments 1 to 6. It also checks that six pages of one family plus three leather assemble that
 * family's level 1 book, and that mixed or repeated fragments give no result. Five families are
 * described by the Family record and looped over. The armour family is handled separately because
 * its pages also carry an enchant key.
 */
package de.branotor.progressionenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantBookUtil;
import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantPageUtil;
import de.branotor.progressionenchant.luckydrop.book.LuckyDropBookUtil;
import de.branotor.progressionenchant.luckydrop.book.LuckyDropPageUtil;
import de.branotor.progressionenchant.mending.book.BookPageUtil;
import de.branotor.progressionenchant.mending.book.EnchantBookUtil;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsBookUtil;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsPageUtil;
import de.branotor.progressionenchant.silktouch.book.SilkTouchBookUtil;
import de.branotor.progressionenchant.silktouch.book.SilkTouchPageUtil;
import de.branotor.progressionenchant.timber.book.TimberBookUtil;
import de.branotor.progressionenchant.timber.book.TimberPageUtil;

import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CraftingTest extends ServerTest {

    /** One family: its page ingredient, page factory, page id reader and level 1 book. */
    record Family(Material ingredient, Function<String, ItemStack> page, Function<ItemStack, String> id, ItemStack book) {}

    /**
     * The five tool-enchant families. The ingredient tells their page recipes apart, and the
     * getter reads a page's fragment id.
     */
    private List<Family> families() {
        return List.of(
                new Family(Material.EXPERIENCE_BOTTLE, BookPageUtil::create, BookPageUtil::getId, EnchantBookUtil.createMendingBook(1)),
                new Family(Material.GOLD_INGOT, LuckyDropPageUtil::create, LuckyDropPageUtil::getId, LuckyDropBookUtil.createBook(1)),
                new Family(Material.DIAMOND, SilkTouchPageUtil::create, SilkTouchPageUtil::getId, SilkTouchBookUtil.createBook(1)),
                new Family(Material.IRON_INGOT, TimberPageUtil::create, TimberPageUtil::getId, TimberBookUtil.createBook(1)),
                new Family(Material.APPLE, NachwuchsPageUtil::create, NachwuchsPageUtil::getId, NachwuchsBookUtil.createBook(1)));
    }

    // Shapes of fragment_1..6, X = the family's ingredient, Z = sugar cane.
    private static final String[] SHAPES = {"ZZXZXZZZX", "XZZZXZZZZ", "ZZZZXZXZZ", "ZXZZZZXZZ", "ZZZXZZZXZ", "XZZZZZZXZ"};

    @Test
    void pageRecipesGiveEachFamilysFragments() {
        for (Family f : families()) {
            for (int n = 1; n <= 6; n++) {
                ItemStack[] grid = new ItemStack[9];
                for (int i = 0; i < 9; i++) {
                    // Every one of the nine slots is filled, so only the layout of X and Z tells
                    // the recipes apart.
                    grid[i] = new ItemStack(SHAPES[n - 1].charAt(i) == 'X' ? f.ingredient() : Material.SUGAR_CANE);
                }
                ItemStack result = server.craft(player, grid).getResult();
                // On a failure, the message names the ingredient and the shape number.
                assertEquals("fragment_" + n, f.id().apply(result), f.ingredient() + " shape " + n);
            }
        }
    }

    /**
     * Fragment n goes to pageSlots[n − 1], so fragment 3 lands in slot 4. Leather fills slots 0, 3
     * and 6 (the left column), and the pages fill the other two columns.
     */
    private CraftingInventory assemble(IntFunction<ItemStack> pageOfFragment) {
        ItemStack[] grid = new ItemStack[9];
        int[] pageSlots = {1, 2, 4, 5, 7, 8};
        for (int i = 0; i < 6; i++) grid[pageSlots[i]] = pageOfFragment.apply(i + 1);
        for (int slot : new int[]{0, 3, 6}) grid[slot] = new ItemStack(Material.LEATHER);
        CraftingInventory inv = server.craft(player, grid);
        server.tick(1); // the result is set again a tick later
        return inv;
    }

    @Test
    void sixPagesOfOneFamilyAssembleItsBook() {
        for (Family f : families()) {
            // isSimilar ignores stack size, so the result has to match the level 1 book in
            // everything else.
            ItemStack result = assemble(n -> f.page().apply("fragment_" + n)).getResult();
            assertTrue(f.book().isSimilar(result), f.ingredient() + " book");
        }
        // Armour pages carry their enchant key, and six stahlhaut fragments give a level 1
        // stahlhaut book.
        ItemStack armour = assemble(n -> ArmorEnchantPageUtil.create("stahlhaut", "fragment_" + n)).getResult();
        assertTrue(ArmorEnchantBookUtil.createBook("stahlhaut", 1).isSimilar(armour));
    }

    @Test
    void mixedFamiliesOrRepeatedFragmentGiveNothing() {
        // Five Lucky Drop pages with a Timber fragment 6 mix two families.
        assertNull(assemble(n -> n == 6 ? TimberPageUtil.create("fragment_6") : LuckyDropPageUtil.create("fragment_" + n)).getResult());
        // Two armour keys within the same armour family are refused as well.
        assertNull(assemble(n -> n == 6 ? ArmorEnchantPageUtil.create("hexenbann", "fragment_6")
                : ArmorEnchantPageUtil.create("stahlhaut", "fragment_" + n)).getResult());
        for (Family f : families()) {
            // Math.min(n, 5) gives fragments 1, 2, 3, 4, 5, 5: fragment 5 twice and no fragment 6.
            assertNull(assemble(n -> f.page().apply("fragment_" + Math.min(n, 5))).getResult(), f.ingredient() + " repeated");
        }
        // Math.max(n, 2) gives 2, 2, 3, 4, 5, 6: fragment 2 twice and no fragment 1.
        assertNull(assemble(n -> ArmorEnchantPageUtil.create("stahlhaut", "fragment_" + Math.max(n, 2))).getResult());
    }

    @Test
    void placeholderBookRecipesAreRegistered() {
        // Only checks that these six keys are registered, not what they craft.
        for (String key : new String[]{"mending_book", "luckydrop_book", "silktouch_book", "timber_book", "nachwuchs_book", "armor_enchant_book"}) {
            assertNotNull(server.getRecipe(new NamespacedKey("progressionenchant", key)), key);
        }
    }
}
