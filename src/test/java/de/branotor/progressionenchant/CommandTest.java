/*
 * Drives the /pe command through player chat, console dispatch and tab completion, and checks the
 * exact colour-coded messages. Reload rereads the config files written on disk and renames books
 * already held in the inventory. It also registers recipes again so their results carry the new
 * names. Permission, missing-item and usage cases each end in a fixed message.
 */
package de.branotor.progressionenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.branotor.progressionenchant.luckydrop.book.LuckyDropBookUtil;
import de.branotor.progressionenchant.mending.book.EnchantBookUtil;
import de.branotor.progressionenchant.silktouch.book.SilkTouchBookUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CommandTest extends ServerTest {

    /**
     * The newest message. It throws on an empty list, so each caller must already expect at least
     * one message.
     */
    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    /**
     * Expects an item with meta in the slot; an empty slot throws.
     */
    private String name(int slot) {
        return player.getInventory().getItem(slot).getItemMeta().getDisplayName();
    }

    @Test
    void reloadRereadsFilesReregistersRecipesAndRefreshesBooks() throws Exception {
        // The books are placed before the files change so that reload has three old items to
        // refresh.
        player.getInventory().setItem(1, EnchantBookUtil.createMendingBook(2));
        player.getInventory().setItem(2, LuckyDropBookUtil.createBook(3));
        player.getInventory().setItem(3, SilkTouchBookUtil.createBook(1));
        // Edits the files on disk, not the loaded configs, so the new names can only come from a
        // real reread. If a searched string is absent, the file stays as it was and the checks
        // below fail.
        for (String f : new String[]{"mending.yml", "luckydrop.yml", "silktouch.yml"}) {
            Path p = server.plugin().getDataFolder().toPath().resolve(f);
            Files.writeString(p, Files.readString(p).replace("&9Zauberbuch", "&9Neues Buch")
                    .replace("name: \"Mending\"", "name: \"Flicken\""));
        }

        player.chat("/pe reload");
        // All three books were renamed, so the count is 3.
        assertEquals("§a[ProgressionEnchant] Reload erfolgreich. §7Updated Items: §f3", last(player.messages()));
        assertEquals("§9Neues Buch §7[§bMending II§7]", name(1));
        assertEquals("§9Neues Buch §7[§bLucky Drop III§7]", name(2));
        assertTrue(name(3).startsWith("§9Neues Buch"), name(3));
        // The page recipe's result now shows the new display name, which proves the recipes were
        // registered again after reading the files.
        ItemStack page = server.getRecipe(new NamespacedKey("progressionenchant", "mending_page_fragment_1")).getResult();
        assertTrue(page.getItemMeta().getDisplayName().contains("Flicken"), page.getItemMeta().getDisplayName());

        // Nothing changed since: no item counts as updated.
        player.chat("/pe reload");
        // Every held item already matches the configs, so the count is 0.
        assertEquals("§a[ProgressionEnchant] Reload erfolgreich. §7Updated Items: §f0", last(player.messages()));

        // Only the first player is made op, so Bob is refused.
        StandInPlayer bob = server.addPlayer("Bob");
        bob.chat("/pe reload");
        assertEquals("§cKeine Rechte.", last(bob.messages()));
    }

    @Test
    void debughandListsKeysOtherCasesGiveTheirMessage() {
        // The tool carries exactly one PDC key, so debughand reports a count of 1 and lists it as
        // namespace:key.
        player.getInventory().setItem(0, ptTool(Material.DIAMOND_PICKAXE, 3));
        player.chat("/pe debughand");
        assertTrue(player.messages().contains("§b[PE Debug] §7Item: §fDIAMOND_PICKAXE"), player.messages().toString());
        assertTrue(player.messages().contains("§b[PE Debug] §7PDC Keys: §f1"));
        assertTrue(player.messages().contains("§7- §fprogressiontools§7:§ftool_level"));

        // A display name gives the stick meta but no PDC keys, which is its own message.
        ItemStack named = new ItemStack(Material.STICK);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("Stock");
        named.setItemMeta(meta);
        player.getInventory().setItem(0, named);
        player.chat("/pe debughand");
        assertTrue(player.messages().contains("§cKeine PDC Keys vorhanden."));

        // An empty hand gives the no-item message.
        player.getInventory().setItem(0, null);
        player.chat("/pe debughand");
        assertEquals("§cKein Item in der Hand (oder keine Meta).", last(player.messages()));

        // The console gets exactly one message, because debughand needs a player.
        server.dispatchCommand(server.console(), "pe debughand");
        assertEquals(List.of("Nur Spieler."), server.console().messages());

        List<String> usage = List.of("§cUsage: /pe debughand", "§cUsage: /pe reload");
        // A bare /pe and an unknown sub-command both print the same two usage lines. The sublist
        // from before keeps only this command's output.
        for (String line : new String[]{"/pe", "/pe foo"}) {
            int before = player.messages().size();
            player.chat(line);
            assertEquals(usage, player.messages().subList(before, player.messages().size()), line);
        }
    }

    @Test
    void tabCompletionOffersSubCommandsOnlyForTheFirstArgument() {
        PluginCommand pe = server.getPluginCommand("pe");
        // An empty prefix offers both sub-commands in this order. "RE" still finds reload, so
        // matching ignores case. "x" matches nothing.
        assertEquals(List.of("debughand", "reload"), pe.tabComplete(player, "pe", new String[]{""}));
        assertEquals(List.of("reload"), pe.tabComplete(player, "pe", new String[]{"RE"}));
        assertEquals(List.of(), pe.tabComplete(player, "pe", new String[]{"x"}));
        // No player names (the server's default) after the sub-command.
        assertEquals(List.of(), pe.tabComplete(player, "pe", new String[]{"reload", "A"}));
    }
}
