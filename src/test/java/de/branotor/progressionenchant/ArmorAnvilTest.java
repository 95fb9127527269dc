/*
 * Checks that the anvil takes armour enchant books only on armour carrying the progressiontools
 * marker and of the enchant's slot, merges equal books, and raises an armour piece one level at a
 * time. Each case goes through the shared prepared/result helpers: fill both slots, fire the
 * prepare step, wait one tick, then read the result. A null result means the anvil refuses the
 * pair.
 */
package de.branotor.progressionenchant;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.branotor.progressionenchant.armorenchant.ArmorEnchant;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantKeys;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantRegistry;
import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantBookUtil;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ArmorAnvilTest extends ServerTest {

    /**
     * Resolved once by key and used in every level check, so it must be the same enchant that the
     * "hexenbann" books name.
     */
    static final ArmorEnchant HEXENBANN = ArmorEnchantRegistry.byKey("hexenbann"); // helmet

    static ItemStack book(String key, int level) {
        return ArmorEnchantBookUtil.createBook(key, level);
    }

    @Test
    void bookOnPtHelmetIsTakenWithItsLevel() {
        AnvilInventory a = prepared(ptTool(DIAMOND_HELMET, 0), book("hexenbann", 1));
        assertEquals(1, ArmorEnchantKeys.getLevel(a.getResult(), HEXENBANN));
        // Taking the result must also empty both input slots, as the two checks below require.
        assertEquals(1, ArmorEnchantKeys.getLevel(server.takeAnvilResult(player, a), HEXENBANN));
        assertNull(a.getItem(0));
        assertNull(a.getItem(1));
    }

    @Test
    void booksMergeUpToFiveAndApplyOneLevelAtATimeToTheirSlot() {
        // Two level 4 books give one level 5 book. Two level 5 books are refused because nothing
        // lies above 5. Unequal levels and different keys are refused as well.
        ItemStack merged = result(book("hexenbann", 4), book("hexenbann", 4));
        assertEquals("hexenbann", ArmorEnchantBookUtil.getBookKey(merged));
        assertEquals(5, ArmorEnchantBookUtil.getBookLevel(merged));
        assertNull(result(book("hexenbann", 5), book("hexenbann", 5)));
        assertNull(result(book("hexenbann", 1), book("hexenbann", 2)));
        assertNull(result(book("hexenbann", 1), book("fluchbrecher", 1)));

        // The helmet starts at level 1, so only a level 2 book is the next step. Level 3 skips a
        // step and level 1 is already present.
        ItemStack helmet = ptTool(IRON_HELMET, 0);
        ArmorEnchantKeys.applyToArmor(helmet, HEXENBANN, 1);
        assertEquals(2, ArmorEnchantKeys.getLevel(result(helmet, book("hexenbann", 2)), HEXENBANN));
        assertNull(result(helmet, book("hexenbann", 3)));                  // skipped level
        assertNull(result(helmet, book("hexenbann", 1)));                  // already has it
        assertNull(result(ptTool(DIAMOND_CHESTPLATE, 0), book("hexenbann", 1))); // wrong slot
        assertNull(result(new ItemStack(DIAMOND_HELMET), book("hexenbann", 1)));  // not PT
    }
}
