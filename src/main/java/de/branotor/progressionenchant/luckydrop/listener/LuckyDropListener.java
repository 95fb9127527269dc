package de.branotor.progressionenchant.luckydrop.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.luckydrop.LuckyDropKeys;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Lucky Drop: an ore mined with a Lucky Drop tool may drop its drops once more.
 */
public class LuckyDropListener implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        if (p.getGameMode() == GameMode.CREATIVE) return;

        ItemStack tool = p.getInventory().getItemInMainHand();
        int level = LuckyDropKeys.getLevel(tool);
        if (level <= 0) return;

        Block block = e.getBlock();
        if (!block.getType().name().endsWith("_ORE")) return;

        // Chance pro Stufe, z. B. luckydrop.chance.5 = 0.5
        double chance = Main.INSTANCE.luckydropCfg().getDouble("luckydrop.chance." + level, 0.0);
        if (ThreadLocalRandom.current().nextDouble() >= chance) return;

        // Die normalen Drops bleiben, dieselben Drops fallen ein zweites Mal
        for (ItemStack drop : block.getDrops(tool)) {
            block.getWorld().dropItemNaturally(block.getLocation(), drop);
        }
    }
}
