package de.branotor.progressionenchant.nachwuchs.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.nachwuchs.enchant.NachwuchsKeys;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Nachwuchs: Wer eine ausgewachsene Pflanze mit einer Nachwuchs-Hacke erntet, bekommt sie mit
 * der Chance "nachwuchs.chance.<level>" (0.0 - 1.0) einen Tick später neu gepflanzt (Alter 0).
 */
public class NachwuchsListener implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        if (p.getGameMode() == GameMode.CREATIVE) return;

        ItemStack tool = p.getInventory().getItemInMainHand();
        if (tool == null || !tool.getType().name().endsWith("_HOE")) return;
        int level = NachwuchsKeys.getLevel(tool);
        if (level <= 0) return;

        Block block = e.getBlock();
        // Nur ausgewachsene Pflanzen
        if (!(block.getBlockData() instanceof Ageable age) || age.getAge() < age.getMaximumAge()) return;

        double chance = Main.INSTANCE.nachwuchsCfg().getDouble("nachwuchs.chance." + level, 0.0);
        if (chance <= 0 || ThreadLocalRandom.current().nextDouble() >= chance) return;

        Material type = block.getType();
        // Nach dem Abbau ist der Block Luft; setType pflanzt die Pflanze mit Alter 0 neu.
        Bukkit.getScheduler().runTask(Main.INSTANCE, () -> {
            if (block.getType().isAir()) block.setType(type);
        });
    }
}
