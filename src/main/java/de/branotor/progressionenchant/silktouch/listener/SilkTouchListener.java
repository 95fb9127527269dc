/*
 * On every block break by a player who is not in creative mode, the main-hand item's Careful
 * Harvest level picks a chance from the silktouch config. When the broken block's material is
 * whitelisted and the roll succeeds, the normal drops are switched off and one item of the block's
 * own material drops in their place. The whitelist and the chance are read from config on each
 * break.
 */
package de.branotor.progressionenchant.silktouch.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.silktouch.enchant.SilkTouchKeys;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Careful Harvest: a whitelisted block may drop itself instead of its normal drops.
 */
public class SilkTouchListener implements Listener {

    /**
     * With ignoreCancelled, a break that another handler already cancelled is skipped, so no extra
     * item drops for a block that stays in place.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        if (p.getGameMode() == GameMode.CREATIVE) return;

        ItemStack tool = p.getInventory().getItemInMainHand();
        int level = SilkTouchKeys.getLevel(tool);
        // A level of zero or below means the held item has no effect here.
        if (level <= 0) return;

        Block block = e.getBlock();
        Material type = block.getType();
        if (!isWhitelisted(type)) return;

        // Chance pro Stufe, z. B. silktouch.chance.3 = 1.0 (immer)
        double chance = Main.INSTANCE.silktouchCfg().getDouble("silktouch.chance." + level, 0.0);
        // nextDouble gives a value in [0, 1), so a chance of 0.0 or a missing key never succeeds
        // and 1.0 always does. With 0.25, a roll of 0.3 returns early and a roll of 0.1 goes on.
        if (ThreadLocalRandom.current().nextDouble() >= chance) return;

        // normale Drops aus, stattdessen der Block selbst
        e.setDropItems(false);
        // The drop is a fresh stack of one item with no meta, so block state such as contents is
        // not carried over.
        block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(type));
    }

    // Einträge aus carefulharvestwhitelist.yml, Groß-/Kleinschreibung egal
    private boolean isWhitelisted(Material type) {
        // An empty or missing whitelist matches nothing.
        for (String name : Main.INSTANCE.carefulHarvestWhitelistCfg().getStringList("whitelist")) {
            if (type.name().equalsIgnoreCase(name)) return true;
        }
        return false;
    }
}
