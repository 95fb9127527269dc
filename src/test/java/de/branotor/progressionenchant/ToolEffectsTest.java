/*
 * Exercises each tool effect by breaking blocks as the test player with a PT tool in the main
 * hand. Mending repairs durability, Lucky Drop drops an ore's drops again, Careful Harvest swaps a
 * whitelisted block's drops for the block itself, Timber fells connected logs, and Nachwuchs
 * replants ripe crops. Each test first sets a per-level value such as the chance in the live
 * config through Main.INSTANCE. It then applies the enchant level with that effect's static key
 * helper and reads drops back as item entities in the test world.
 */
package de.branotor.progressionenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.branotor.progressionenchant.luckydrop.LuckyDropKeys;
import de.branotor.progressionenchant.mending.MendingKeys;
import de.branotor.progressionenchant.nachwuchs.enchant.NachwuchsKeys;
import de.branotor.progressionenchant.silktouch.enchant.SilkTouchKeys;
import de.branotor.progressionenchant.timber.enchant.TimberKeys;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class ToolEffectsTest extends ServerTest {

    private Block place(Material type, int x, int y, int z) {
        Block b = server.world().getBlockAt(x, y, z);
        b.setType(type);
        return b;
    }

    private void hold(ItemStack tool) {
        player.getInventory().setItemInMainHand(tool);
    }

    private ItemStack held() {
        return player.getInventory().getItemInMainHand();
    }

    /**
     * Lists the types of all item entities in the world, so it accumulates over a whole test; the
     * Lucky Drop test expects STONE from the first break still listed before the ore's items.
     */
    private List<Material> drops() {
        return server.world().getEntitiesByClass(Item.class).stream().map(i -> i.getItemStack().getType()).toList();
    }

    /**
     * Damage is used-up durability, so a repair shows as a lower number.
     */
    private static int damage(ItemStack it) {
        return ((Damageable) it.getItemMeta()).getDamage();
    }

    private static ItemStack damaged(ItemStack it, int damage) {
        Damageable d = (Damageable) it.getItemMeta();
        d.setDamage(damage);
        it.setItemMeta(d);
        return it;
    }

    @Test
    void toolMendingRepairsByTheConfiguredAmountAndCountsNotInCreativeOrWithoutMending() {
        // Config paths are indexed by enchant level, here 3, and a chance of 1.0 makes every break
        // trigger.
        Main.INSTANCE.mendingCfg().set("mending.trigger-chance.3", 1.0);
        Main.INSTANCE.mendingCfg().set("mending.repair-per-trigger.3", 7);
        ItemStack tool = damaged(ptTool(Material.DIAMOND_PICKAXE, 10), 100);
        MendingKeys.applyToToolStatic(tool, 3);
        hold(tool);
        player.breakBlock(place(Material.STONE, 0, 64, 0));
        // A damage of 100 repaired by the configured 7 gives 93, and the first trigger sets the
        // mending count to 1.
        assertEquals(93, damage(held()));
        assertEquals(1, held().getItemMeta().getPersistentDataContainer().get(MendingKeys.TOOL_MENDING_COUNT_KEY, PersistentDataType.INTEGER));

        // More than max-repair-per-trigger (12) is capped.
        Main.INSTANCE.mendingCfg().set("mending.repair-per-trigger.3", 20);
        player.breakBlock(place(Material.STONE, 0, 64, 0));
        // The configured 20 exceeds the cap, so only 12 is repaired: 93 − 12 = 81 rather than 73.
        // The count still rises to 2.
        assertEquals(81, damage(held()));
        assertEquals(2, held().getItemMeta().getPersistentDataContainer().get(MendingKeys.TOOL_MENDING_COUNT_KEY, PersistentDataType.INTEGER));

        player.setGameMode(GameMode.CREATIVE);
        player.breakBlock(place(Material.STONE, 0, 64, 0));
        // In creative mode a break repairs nothing, so the damage stays at 81.
        assertEquals(81, damage(held()));

        player.setGameMode(GameMode.SURVIVAL);
        // This fresh tool never had Mending applied, so the same break leaves its damage at 100.
        hold(damaged(ptTool(Material.DIAMOND_PICKAXE, 10), 100));
        player.breakBlock(place(Material.STONE, 0, 64, 0));
        assertEquals(100, damage(held()));
    }

    @Test
    void luckyDropDropsAnOresDropsAgainButNothingExtraForOtherBlocks() {
        Main.INSTANCE.luckydropCfg().set("luckydrop.chance.2", 1.0);
        ItemStack pick = ptTool(Material.IRON_PICKAXE, 5);
        LuckyDropKeys.applyLuckyDropToToolStatic(pick, 2);
        hold(pick);
        player.breakBlock(place(Material.STONE, 1, 64, 0));
        // Stone is not an ore, so it yields only its single usual drop.
        assertEquals(List.of(Material.STONE), drops());
        player.breakBlock(place(Material.IRON_ORE, 0, 64, 0));
        // The iron ore gives two IRON_ORE items, its usual drop and one more, after the earlier
        // STONE.
        assertEquals(List.of(Material.STONE, Material.IRON_ORE, Material.IRON_ORE), drops());
    }

    @Test
    void carefulHarvestDropsAWhitelistedBlockItselfInsteadOfItsDrops() {
        // The stand-in's usual drop is the block itself, so whether the usual drops were switched off is watched.
        boolean[] usualDrops = new boolean[1];
        // A MONITOR listener runs after the other handlers, so it records the final drop flag of
        // each break. The one-element array lets the anonymous class write a value the test reads.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.MONITOR)
            public void watch(BlockBreakEvent e) { usualDrops[0] = e.isDropItems(); }
        }, server.plugin());
        Main.INSTANCE.silktouchCfg().set("silktouch.chance.3", 1.0);
        ItemStack tool = ptTool(Material.DIAMOND_PICKAXE, 10);
        SilkTouchKeys.applySilkToToolStatic(tool, 3);
        hold(tool);

        player.breakBlock(place(Material.GLASS, 0, 64, 0));
        // Glass counts as whitelisted here: the usual drops end up off, yet one GLASS item
        // appears, so the plugin dropped the block itself.
        assertFalse(usualDrops[0]);
        assertEquals(List.of(Material.GLASS), drops());

        player.breakBlock(place(Material.STONE, 1, 64, 0));
        // Stone is not whitelisted, so the usual drops stay on and Careful Harvest adds nothing.
        assertTrue(usualDrops[0]);
        assertEquals(List.of(Material.GLASS, Material.STONE), drops());
    }

    @Test
    void timberFellsConnectedLogsDiagonalsIncludedUpToTheLevelsMaxLogs() {
        Main.INSTANCE.timberCfg().set("timber.max-logs.1", 6);
        ItemStack axe = ptTool(Material.IRON_AXE, 5);
        TimberKeys.applyTimberToToolStatic(axe, 1);
        hold(axe);
        // A column of four logs from y 64 to 67. The branch at (1, 68, 1) touches the top log only
        // diagonally, offset by one on every axis. The log at x 3 has a gap at x 1 and 2, so it is
        // not connected.
        for (int y = 64; y < 68; y++) place(Material.OAK_LOG, 0, y, 0);
        Block branch = place(Material.OAK_LOG, 1, 68, 1);
        Block apart = place(Material.OAK_LOG, 3, 64, 0);
        player.breakBlock(server.world().getBlockAt(0, 64, 0));
        for (int y = 64; y < 68; y++) assertEquals(Material.AIR, server.world().getBlockAt(0, y, 0).getType());
        assertEquals(Material.AIR, branch.getType());
        assertEquals(Material.OAK_LOG, apart.getType());
        // Four column logs plus the branch give five drops, and the four logs beyond the broken
        // one stay within max-logs 6.
        assertEquals(5, drops().size());

        // A taller tree: only max-logs connected logs fall with the broken one.
        Main.INSTANCE.timberCfg().set("timber.max-logs.1", 3);
        for (int y = 64; y < 70; y++) place(Material.OAK_LOG, 10, y, 0);
        player.breakBlock(server.world().getBlockAt(10, 64, 0));
        int left = 0;
        for (int y = 64; y < 70; y++) if (server.world().getBlockAt(10, y, 0).getType() == Material.OAK_LOG) left++;
        // With max-logs 3 the broken log and three connected logs fall from the six: 6 − (1 + 3) =
        // 2 remain.
        assertEquals(2, left);
    }

    /**
     * Sets the wheat's growth stage through its Ageable block data; 7 is wheat's highest age.
     */
    private Block crop(int x, int age) {
        Block b = place(Material.WHEAT, x, 64, 0);
        Ageable a = (Ageable) b.getBlockData();
        a.setAge(age);
        b.setBlockData(a);
        return b;
    }

    @Test
    void nachwuchsReplantsARipeCropATickLaterButNotAnUnripeOne() {
        Main.INSTANCE.nachwuchsCfg().set("nachwuchs.chance.1", 1.0);
        ItemStack hoe = ptTool(Material.IRON_HOE, 5);
        NachwuchsKeys.applyNachwuchsToToolStatic(hoe, 1);
        hold(hoe);
        Block ripe = crop(0, 7);
        Block unripe = crop(1, 6);
        player.breakBlock(ripe);
        player.breakBlock(unripe);
        // Right after the break the ripe crop is gone; replanting waits for the next tick.
        assertEquals(Material.AIR, ripe.getType());

        server.tick(1);
        assertEquals(Material.WHEAT, ripe.getType());
        // The replanted wheat starts again at age 0. The unripe crop at age 6 stays air, so only a
        // ripe crop is replanted.
        assertEquals(0, ((Ageable) ripe.getBlockData()).getAge());
        assertEquals(Material.AIR, unripe.getType());
    }
}
