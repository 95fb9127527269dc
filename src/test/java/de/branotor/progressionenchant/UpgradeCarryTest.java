/*
 * Checks that Progression Enchant levels survive a ProgressionTools anvil upgrade whose result
 * carries no PE data. A listener registered before each test imitates that upgrade. Each test
 * loads the anvil with a stone PT pickaxe holding all five enchants, plus a diamond. Taking the
 * result one tick after preparing yields every level. Taking it at once yields no Mending, which
 * then arrives within five ticks on the taken tool, in the inventory or on the cursor, and not on
 * another PT pickaxe.
 */
package de.branotor.progressionenchant;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.branotor.progressionenchant.luckydrop.LuckyDropKeys;
import de.branotor.progressionenchant.mending.MendingKeys;
import de.branotor.progressionenchant.nachwuchs.enchant.NachwuchsKeys;
import de.branotor.progressionenchant.silktouch.enchant.SilkTouchKeys;
import de.branotor.progressionenchant.timber.enchant.TimberKeys;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UpgradeCarryTest extends ServerTest {

    static ItemStack ptPickaxe(Material type) {
        ItemStack tool = ptTool(type, 5);
        ItemMeta meta = tool.getItemMeta();
        // Marks the tool as a pickaxe in the progressiontools namespace, on top of what ptTool
        // sets.
        meta.getPersistentDataContainer().set(new NamespacedKey("progressiontools", "tool_type"), PersistentDataType.STRING, "pickaxe");
        tool.setItemMeta(meta);
        return tool;
    }

    /** As ProgressionTools would: a diamond on a PT pickaxe shows a new PT diamond pickaxe without PE data. */
    @BeforeEach
    void registerPtUpgrade() {
        Bukkit.getPluginManager().registerEvents(new Listener() {
            // At LOW priority this runs before handlers at later priorities, so they see the bare
            // diamond pickaxe as the anvil result.
            @EventHandler(priority = EventPriority.LOW)
            public void onPrepare(PrepareAnvilEvent e) {
                ItemStack right = e.getInventory().getItem(1);
                // The right slot can be empty, hence the null check; only a diamond there replaces
                // the result.
                if (right != null && right.getType() == DIAMOND) e.setResult(ptPickaxe(DIAMOND_PICKAXE));
            }
        }, server.plugin());
    }

    AnvilInventory preparedUpgrade() {
        ItemStack left = ptPickaxe(STONE_PICKAXE);
        // The levels differ per enchant (Mending 2, Lucky Drop 3, Careful Harvest 1, Timber 2,
        // Nachwuchs 1), so each carried value is checked separately.
        MendingKeys.applyToToolStatic(left, 2);
        LuckyDropKeys.applyLuckyDropToToolStatic(left, 3);
        SilkTouchKeys.applySilkToToolStatic(left, 1);
        TimberKeys.applyTimberToToolStatic(left, 2);
        NachwuchsKeys.applyNachwuchsToToolStatic(left, 1);
        AnvilInventory a = server.openAnvil(player);
        a.setItem(0, left);
        a.setItem(1, new ItemStack(DIAMOND));
        // Fires the prepare step, where the imitated upgrade swaps in the diamond pickaxe without
        // PE data.
        server.prepareAnvil(a);
        return a;
    }

    @Test
    void upgradedResultCarriesPeEnchants() {
        AnvilInventory a = preparedUpgrade();
        // The one tick before taking is what lets the levels reach the result; the next test takes
        // it without this tick.
        server.tick(1);
        ItemStack out = server.takeAnvilResult(player, a);
        assertEquals(DIAMOND_PICKAXE, out.getType());
        assertEquals(2, MendingKeys.getLevel(out));
        assertEquals(3, LuckyDropKeys.getLevel(out));
        assertEquals(1, SilkTouchKeys.getLevel(out));
        assertEquals(2, TimberKeys.getLevel(out));
        assertEquals(1, NachwuchsKeys.getLevel(out));
    }

    @Test
    void resultTakenBeforeTheCarryGetsMendingOnceInTheInventory() {
        AnvilInventory a = preparedUpgrade();
        ItemStack out = server.takeAnvilResult(player, a);
        // Taken in the same tick as preparing, the result has no Mending yet.
        assertEquals(0, MendingKeys.getLevel(out));
        // Clearing the cursor leaves the added tool as the only copy, placed in the first free
        // inventory slot, 0.
        player.setItemOnCursor(null);
        player.getInventory().addItem(out);
        server.tick(5);
        // Five ticks later the inventory copy has received Mending level 2.
        assertEquals(2, MendingKeys.getLevel(player.getInventory().getItem(0)));
    }

    @Test
    void mendingGoesToTheTakenToolOnTheCursorNotToAnotherPickaxe() {
        // Another PT pickaxe in slot 0 could wrongly receive the Mending; here the taken result
        // stays on the cursor.
        player.getInventory().addItem(ptPickaxe(STONE_PICKAXE));
        server.takeAnvilResult(player, preparedUpgrade());
        server.tick(5);
        assertEquals(2, MendingKeys.getLevel(player.getItemOnCursor()));
        // Only the cursor tool gains Mending 2, while the pickaxe in slot 0 stays at 0.
        assertEquals(0, MendingKeys.getLevel(player.getInventory().getItem(0)));
    }
}
