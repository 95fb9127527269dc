/*
 * Runs anvil combinations for the five enchantment families through the test server and checks the
 * result of each. One shared routine applies a level 1 book to a fresh tool and takes the output.
 * The other tests fuse equal books, climb one level at a time, and expect null wherever tool type,
 * tier, tier maximum, tool level or level order rules a combination out. The expected numbers
 * follow the test configuration, not the code defaults.
 */
package de.branotor.progressionenchant;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.branotor.progressionenchant.luckydrop.LuckyDropKeys;
import de.branotor.progressionenchant.luckydrop.book.LuckyDropBookUtil;
import de.branotor.progressionenchant.mending.MendingKeys;
import de.branotor.progressionenchant.mending.book.EnchantBookUtil;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsBookUtil;
import de.branotor.progressionenchant.nachwuchs.enchant.NachwuchsKeys;
import de.branotor.progressionenchant.silktouch.book.SilkTouchBookUtil;
import de.branotor.progressionenchant.silktouch.enchant.SilkTouchKeys;
import de.branotor.progressionenchant.timber.book.TimberBookUtil;
import de.branotor.progressionenchant.timber.enchant.TimberKeys;

import java.util.List;
import java.util.function.IntFunction;
import java.util.function.ObjIntConsumer;
import java.util.function.ToIntFunction;

import org.bukkit.Material;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class AnvilTest extends ServerTest {

    /**
     * Starts from ptTool and then writes an enchantment level straight onto the stack, so a case
     * can begin from an already enchanted tool. For example, with(DIAMOND_AXE, 4, mend, 2) gives a
     * diamond axe built with tool level 4 that holds Mending 2.
     */
    static ItemStack with(Material type, int toolLevel, ObjIntConsumer<ItemStack> apply, int level) {
        ItemStack tool = ptTool(type, toolLevel);
        apply.accept(tool, level);
        return tool;
    }

    /** Tool + level 1 book shows level 1; taking it puts it on the cursor and consumes both inputs. */
    void takeGivesLevel1(Material tool, ItemStack book, ToIntFunction<ItemStack> level) {
        AnvilInventory a = prepared(ptTool(tool, 2), book);
        assertEquals(1, level.applyAsInt(a.getResult()));
        assertEquals(1, level.applyAsInt(server.takeAnvilResult(player, a)));
        // Both inputs are single items, so taking one from each empties the slots, and the result
        // slot is cleared so the output can't be taken twice.
        assertNull(a.getItem(0));
        assertNull(a.getItem(1));
        assertNull(a.getResult());
    }

    @Test
    void mendingBookOnPtPickaxe() {
        takeGivesLevel1(DIAMOND_PICKAXE, EnchantBookUtil.createMendingBook(1), MendingKeys::getLevel);
    }

    @Test
    void luckyDropBookOnPtPickaxe() {
        takeGivesLevel1(STONE_PICKAXE, LuckyDropBookUtil.createBook(1), LuckyDropKeys::getLevel);
    }

    @Test
    void carefulHarvestBookOnPtHoe() {
        // A wooden hoe qualifies because Careful Harvest accepts axes, pickaxes and hoes of
        // wooden, stone or diamond tier.
        takeGivesLevel1(WOODEN_HOE, SilkTouchBookUtil.createBook(1), SilkTouchKeys::getLevel);
    }

    @Test
    void timberBookOnPtAxe() {
        takeGivesLevel1(DIAMOND_AXE, TimberBookUtil.createBook(1), TimberKeys::getLevel);
    }

    @Test
    void nachwuchsBookOnPtHoe() {
        takeGivesLevel1(DIAMOND_HOE, NachwuchsBookUtil.createBook(1), NachwuchsKeys::getLevel);
    }

    @Test
    void equalBooksFuseToNextLevelBelowMaxOnly() {
        List<IntFunction<ItemStack>> create = List.of(EnchantBookUtil::createMendingBook,
                LuckyDropBookUtil::createBook, SilkTouchBookUtil::createBook, TimberBookUtil::createBook, NachwuchsBookUtil::createBook);
        List<ToIntFunction<ItemStack>> level = List.of(EnchantBookUtil::getMendingBookLevel,
                LuckyDropBookUtil::getBookLevel, SilkTouchBookUtil::getBookLevel, TimberBookUtil::getBookLevel, NachwuchsBookUtil::getBookLevel);
        // Maximum levels under the test configuration, in the same family order as both lists:
        // Mending, Lucky Drop, Careful Harvest, Timber, Nachwuchs.
        int[] max = {6, 5, 3, 5, 5};
        for (int f = 0; f < max.length; f++) {
            IntFunction<ItemStack> book = create.get(f);
            // Two level 1 books give level 2, which lies below every maximum listed.
            assertEquals(2, level.get(f).applyAsInt(result(book.apply(1), book.apply(1))), "family " + f);
            // Books already at the maximum give nothing, since fusing only happens below it.
            assertNull(result(book.apply(max[f]), book.apply(max[f])), "family " + f);
            // Books of unequal level never fuse.
            assertNull(result(book.apply(1), book.apply(2)), "family " + f);
        }
    }

    @Test
    void mendingGoesOneStepWithinTierMaxAndToolLevel() {
        ObjIntConsumer<ItemStack> mend = MendingKeys::applyToToolStatic;
        IntFunction<ItemStack> book = EnchantBookUtil::createMendingBook;
        // level 3 needs tool level 4
        assertEquals(3, MendingKeys.getLevel(result(with(DIAMOND_AXE, 4, mend, 2), book.apply(3))));
        // Tool level 3 falls one short of that requirement, so the same upgrade is refused.
        assertNull(result(with(DIAMOND_AXE, 3, mend, 2), book.apply(3)));
        assertNull(result(ptTool(DIAMOND_AXE, 10), book.apply(2)));          // skipped level
        assertNull(result(with(DIAMOND_AXE, 10, mend, 2), book.apply(2)));   // same level again
        assertNull(result(with(WOODEN_AXE, 10, mend, 2), book.apply(3)));    // wooden max 2
        assertNull(result(with(DIAMOND_HOE, 10, mend, 3), book.apply(4)));   // hoes max 3
        // At tool level 0, Mending takes boots to level 1, unlike the tool-only families tested
        // below.
        assertEquals(1, MendingKeys.getLevel(result(ptTool(LEATHER_BOOTS, 0), book.apply(1))));
        assertNull(result(new ItemStack(DIAMOND_PICKAXE), book.apply(1)));   // not a PT tool
        // The tool type and tier checks reject these even at tool level 10, the sword by type and
        // the golden pickaxe by tier.
        assertNull(result(ptTool(DIAMOND_SWORD, 10), book.apply(1)));
        assertNull(result(ptTool(GOLDEN_PICKAXE, 10), book.apply(1)));
    }

    @Test
    void familiesRejectWrongToolTierAndLevelRules() {
        // wrong tool type, then IRON_ tier
        assertNull(result(ptTool(DIAMOND_AXE, 10), LuckyDropBookUtil.createBook(1)));
        assertNull(result(ptTool(IRON_PICKAXE, 10), LuckyDropBookUtil.createBook(1)));
        assertNull(result(ptTool(DIAMOND_SHOVEL, 10), SilkTouchBookUtil.createBook(1)));
        assertNull(result(ptTool(IRON_AXE, 10), SilkTouchBookUtil.createBook(1)));
        assertNull(result(ptTool(DIAMOND_PICKAXE, 10), TimberBookUtil.createBook(1)));
        assertNull(result(ptTool(IRON_AXE, 10), TimberBookUtil.createBook(1)));
        assertNull(result(ptTool(DIAMOND_PICKAXE, 10), NachwuchsBookUtil.createBook(1)));
        assertNull(result(ptTool(IRON_HOE, 10), NachwuchsBookUtil.createBook(1)));
        // own config: wooden tier max (2, 1, 2, 2), Careful Harvest I needs tool level 2, Lucky Drop II 2
        assertNull(result(with(WOODEN_PICKAXE, 10, LuckyDropKeys::applyLuckyDropToToolStatic, 2), LuckyDropBookUtil.createBook(3)));
        assertNull(result(with(WOODEN_AXE, 10, SilkTouchKeys::applySilkToToolStatic, 1), SilkTouchBookUtil.createBook(2)));
        assertNull(result(with(WOODEN_AXE, 10, TimberKeys::applyTimberToToolStatic, 2), TimberBookUtil.createBook(3)));
        assertNull(result(with(WOODEN_HOE, 10, NachwuchsKeys::applyNachwuchsToToolStatic, 2), NachwuchsBookUtil.createBook(3)));
        assertNull(result(ptTool(DIAMOND_AXE, 0), SilkTouchBookUtil.createBook(1)));
        assertNull(result(with(STONE_PICKAXE, 1, LuckyDropKeys::applyLuckyDropToToolStatic, 1), LuckyDropBookUtil.createBook(2)));
        // one step at a time
        assertNull(result(ptTool(DIAMOND_HOE, 10), NachwuchsBookUtil.createBook(2)));
        // After Nachwuchs 1 is applied, the level 2 book is the exact next step and gives 2.
        assertEquals(2, NachwuchsKeys.getLevel(result(with(DIAMOND_HOE, 10, NachwuchsKeys::applyNachwuchsToToolStatic, 1),
                NachwuchsBookUtil.createBook(2))));
    }
}
