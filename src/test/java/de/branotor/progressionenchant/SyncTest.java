/*
 * Checks that Progression Enchant restores its own tool levels and lore lines from the backup
 * values that ProgressionTools keeps under the progressiontools namespace. The first test places
 * backed-up tools and drives three triggers: join, held-slot change and an inventory click. It
 * asserts right after each event with no tick in between. The second test covers the delayed path:
 * a typed /pt toollevel command leads to inventory syncs one tick and five ticks later, while /pt
 * info leads to none within five ticks.
 */
package de.branotor.progressionenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.branotor.progressionenchant.luckydrop.LuckyDropKeys;
import de.branotor.progressionenchant.mending.MendingKeys;
import de.branotor.progressionenchant.silktouch.enchant.SilkTouchKeys;
import de.branotor.progressionenchant.timber.enchant.TimberKeys;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class SyncTest extends ServerTest {

    /** A PT tool that carries only ProgressionTools' backups, e.g. "luckydrop" -> progressiontools:pe_luckydrop_level. */
    private static ItemStack backedUp(Material type, Object... familyLevel) {
        ItemStack it = ptTool(type, 5);
        ItemMeta meta = it.getItemMeta();
        // familyLevel alternates family name and level, so ("timber", 4) writes 4 under
        // progressiontools:pe_timber_level. An odd-length array throws
        // ArrayIndexOutOfBoundsException at its last name, and a level that is not an Integer
        // throws ClassCastException.
        for (int i = 0; i < familyLevel.length; i += 2) {
            meta.getPersistentDataContainer().set(new NamespacedKey("progressiontools", "pe_" + familyLevel[i] + "_level"),
                    PersistentDataType.INTEGER, (Integer) familyLevel[i + 1]);
        }
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Gives null when the key is absent, which the second test uses to show that no restore has
     * happened yet.
     */
    private static Integer level(ItemStack it, NamespacedKey key) {
        return it.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.INTEGER);
    }

    private ItemStack slot(int i) {
        return player.getInventory().getItem(i);
    }

    @Test
    void peLevelsAndLoreAreRestoredFromBackupsOnJoinHeldChangeAndClick() {
        // Slot 20 holds backups for all four families and no PE level of its own, so every level
        // and lore line here must come from the backups.
        player.getInventory().setItem(20, backedUp(Material.DIAMOND_AXE, "mending", 3, "luckydrop", 2, "silk", 1, "timber", 4));
        // An own positive level wins over the backup; only its missing lore line comes back.
        ItemStack own = backedUp(Material.IRON_AXE, "timber", 4);
        ItemMeta meta = own.getItemMeta();
        meta.getPersistentDataContainer().set(TimberKeys.TOOL_TIMBER_LEVEL_KEY, PersistentDataType.INTEGER, 2);
        own.setItemMeta(meta);
        player.getInventory().setItem(21, own);

        // Nothing ticks between the event and the assertions, so the restore has to finish inside
        // the join handling itself.
        server.callEvent(new PlayerJoinEvent(player, null));
        ItemStack all = slot(20);
        assertEquals(List.of(3, 2, 1, 4), Arrays.asList(level(all, MendingKeys.TOOL_MENDING_LEVEL_KEY),
                level(all, LuckyDropKeys.TOOL_LUCKYDROP_LEVEL_KEY), level(all, SilkTouchKeys.TOOL_SILK_LEVEL_KEY),
                level(all, TimberKeys.TOOL_TIMBER_LEVEL_KEY)));
        // Lore lines follow the order Mending, Lucky Drop, Careful Harvest, Timber, each with a
        // Roman numeral, and the "silk" backup family shows as Careful Harvest.
        assertEquals(List.of("§bMending §7III", "§6Lucky Drop §7II", "§dCareful Harvest §7I", "§aTimber §7IV"),
                all.getItemMeta().getLore());
        // The lore matches the kept level 2, not the backup's IV.
        assertEquals(2, level(slot(21), TimberKeys.TOOL_TIMBER_LEVEL_KEY));
        assertEquals(List.of("§aTimber §7II"), slot(21).getItemMeta().getLore());

        player.getInventory().setItem(3, backedUp(Material.IRON_PICKAXE, "luckydrop", 2));
        // Changing the held slot to 3 is the second trigger, again checked without a tick.
        player.selectSlot(3);
        assertEquals(2, level(slot(3), LuckyDropKeys.TOOL_LUCKYDROP_LEVEL_KEY));
        assertEquals(List.of("§6Lucky Drop §7II"), slot(3).getItemMeta().getLore());

        player.getInventory().setItem(22, backedUp(Material.IRON_PICKAXE, "silk", 2));
        // A left click on slot 22 is the third trigger; the clicked item itself is restored.
        server.callEvent(new InventoryClickEvent(player.getOpenInventory(), InventoryType.SlotType.CONTAINER, 22,
                ClickType.LEFT, InventoryAction.PICKUP_ALL));
        assertEquals(2, level(slot(22), SilkTouchKeys.TOOL_SILK_LEVEL_KEY));
        assertEquals(List.of("§dCareful Harvest §7II"), slot(22).getItemMeta().getLore());
    }

    @Test
    void ptToolLevelTypedByAPlayerSyncsTheInventoryATickAndFiveTicksLater() {
        player.getInventory().setItem(5, backedUp(Material.IRON_PICKAXE, "luckydrop", 2));
        // Any other /pt subcommand followed by five ticks must leave the backed-up tool untouched.
        player.chat("/pt info");
        server.tick(5);
        assertNull(level(slot(5), LuckyDropKeys.TOOL_LUCKYDROP_LEVEL_KEY));

        player.chat("/pt toollevel Alex 5");
        // Right after the command the level is still missing, so this sync runs in a later tick
        // rather than during the command.
        assertNull(level(slot(5), LuckyDropKeys.TOOL_LUCKYDROP_LEVEL_KEY));
        server.tick(1);
        assertEquals(2, level(slot(5), LuckyDropKeys.TOOL_LUCKYDROP_LEVEL_KEY));

        // This tool is added after the first sync, so only the second one can restore it. Counting
        // from the command, 1 + 3 = 4 ticks still show null, and tick 5 shows level 3.
        player.getInventory().setItem(6, backedUp(Material.IRON_AXE, "timber", 3));
        server.tick(3);
        assertNull(level(slot(6), TimberKeys.TOOL_TIMBER_LEVEL_KEY));
        server.tick(1);
        assertEquals(3, level(slot(6), TimberKeys.TOOL_TIMBER_LEVEL_KEY));
    }
}
