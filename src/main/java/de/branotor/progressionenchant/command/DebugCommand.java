/*
 * Handles two subcommands: "reload" rereads the main config and the feature YAML files, registers
 * the page and book crafting recipes again, then re-renders the custom enchanted books of every
 * online player, while "debughand" lists the persistent data keys on the item in the sender's main
 * hand. Any other or missing argument prints usage. The reload path relies on Main.INSTANCE being
 * set and walks inventories through refreshAllOnline, which hands each stack to refreshOne.
 */
package de.branotor.progressionenchant.command;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.luckydrop.book.LuckyDropBookUtil;
import de.branotor.progressionenchant.luckydrop.recipe.LuckyDropBookRecipe;
import de.branotor.progressionenchant.luckydrop.recipe.LuckyDropPageRecipe;
import de.branotor.progressionenchant.mending.book.EnchantBookUtil;
import de.branotor.progressionenchant.mending.recipe.BookPageRecipe;
import de.branotor.progressionenchant.mending.recipe.MendingBookRecipe;
import de.branotor.progressionenchant.silktouch.book.SilkTouchBookUtil;
import de.branotor.progressionenchant.silktouch.recipe.SilkTouchPageRecipe;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DebugCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // With no argument there is nothing to dispatch; returning true keeps Bukkit from also
        // printing the command's own usage text.
        if (args.length < 1) {
            sendUsage(sender);
            return true;
        }

        // Lowercasing lets "Reload" or "RELOAD" reach the same branch.
        String sub = args[0].toLowerCase();

        if (sub.equals("reload")) {
            // Only the reload branch checks the admin permission here; debughand has no check of
            // its own.
            if (!sender.hasPermission("progressionenchant.admin")) {
                sender.sendMessage("§cKeine Rechte.");
                return true;
            }

            // Any exception during reload is reported to the sender with its message and stack
            // trace, and the command still returns true; steps finished before the exception stay
            // in effect.
            try {
                // Config neu laden
                Main.INSTANCE.reloadConfig();
                // When configs() is null only the main config is reloaded, and the recipes are
                // still registered.
                if (Main.INSTANCE.configs() != null) {
                    Main.INSTANCE.configs().reloadAll();
                }

                // Recipes neu registrieren & Items neu "rendern"
                BookPageRecipe.register(Main.INSTANCE);
                MendingBookRecipe.register(Main.INSTANCE);

                LuckyDropPageRecipe.register(Main.INSTANCE);
                LuckyDropBookRecipe.register(Main.INSTANCE);

                SilkTouchPageRecipe.register(Main.INSTANCE);

                // Runs after the configs are reloaded, so books are re-rendered from the new
                // values.
                int touched = refreshAllOnline();

                sender.sendMessage("§a[ProgressionEnchant] Reload erfolgreich. §7Updated Items: §f" + touched);
            } catch (Exception ex) {
                sender.sendMessage("§c[ProgressionEnchant] Reload fehlgeschlagen: §7" + ex.getMessage());
                ex.printStackTrace();
            }
            return true;
        }

        if (sub.equals("debughand")) {
            if (!(sender instanceof Player p)) {
                sender.sendMessage("Nur Spieler.");
                return true;
            }

            ItemStack it = p.getInventory().getItemInMainHand();
            // Items without meta have no persistent data container to read, so they are turned
            // away together with empty hands.
            if (it == null || it.getType().isAir() || !it.hasItemMeta()) {
                p.sendMessage("§cKein Item in der Hand (oder keine Meta).");
                return true;
            }

            ItemMeta meta = it.getItemMeta();
            Set<NamespacedKey> keys = meta.getPersistentDataContainer().getKeys();

            p.sendMessage("§8§m------------------------------");
            p.sendMessage("§b[PE Debug] §7Item: §f" + it.getType().name());
            p.sendMessage("§b[PE Debug] §7PDC Keys: §f" + keys.size());

            if (keys.isEmpty()) {
                p.sendMessage("§cKeine PDC Keys vorhanden.");
            } else {
                // Each key is printed as namespace:key.
                for (NamespacedKey k : keys) {
                    String namespace = k.getNamespace();
                    p.sendMessage("§7- §f" + namespace + "§7:§f" + k.getKey());
                }
            }
            p.sendMessage("§8§m------------------------------");

            return true;
        }

        sendUsage(sender);
        return true;
    }

    /**
     * Counts every stack whose refresh reports a change across the main inventory array, both
     * hands and the ender chest. The arrays are written back with setContents, and updateInventory
     * resends the inventory to the client.
     */
    private int refreshAllOnline() {
        int changed = 0;

        for (Player p : Bukkit.getOnlinePlayers()) {
            // Hauptinventar
            ItemStack[] inv = p.getInventory().getContents();
            for (int i = 0; i < inv.length; i++) {
                ItemStack it = inv[i];
                // refreshOne changes the stack in place, so storing it back puts the same object
                // in the array; setContents below commits the array.
                changed += (refreshOne(it) ? 1 : 0);
                inv[i] = it;
            }
            p.getInventory().setContents(inv);

            // MainHand / OffHand
            ItemStack main = p.getInventory().getItemInMainHand();
            // Hands are read and written separately from the contents array.
            if (refreshOne(main)) {
                changed++;
                p.getInventory().setItemInMainHand(main);
            }
            ItemStack off = p.getInventory().getItemInOffHand();
            if (refreshOne(off)) {
                changed++;
                p.getInventory().setItemInOffHand(off);
            }

            // Enderchest
            ItemStack[] ec = p.getEnderChest().getContents();
            for (int i = 0; i < ec.length; i++) {
                ItemStack it = ec[i];
                changed += (refreshOne(it) ? 1 : 0);
                ec[i] = it;
            }
            p.getEnderChest().setContents(ec);

            p.updateInventory();
        }

        return changed;
    }

    /**
     * Only enchanted books with meta go on to the utils. The three checks run in order and stop at
     * the first that reports a change, so a book is counted at most once.
     */
    private boolean refreshOne(ItemStack it) {
        if (it == null || !it.hasItemMeta()) return false;

        // Nur echte Buch-Typen anfassen
        if (it.getType() == Material.ENCHANTED_BOOK) {
            // Mending-Buch
            if (EnchantBookUtil.refresh(it)) return true;

            // LuckyDrop-Buch
            if (LuckyDropBookUtil.refresh(it)) return true;

            // SilkTouch-Buch
            if (SilkTouchBookUtil.refresh(it)) return true;
        }

        return false;
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage("§cUsage: /pe debughand");
        sender.sendMessage("§cUsage: /pe reload");
    }
}
