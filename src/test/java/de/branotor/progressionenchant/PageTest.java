/*
 * Checks that page items are brought back in line with the current config values. This happens on
 * right-click, which also opens the page's book, and on join, on a change of held slot and on an
 * inventory click. Armour pages and books are restored to their freshly created names on the same
 * triggers. Each Family pairs a loaded config, the section its page names are read from, and the
 * page factory. Config values are changed in memory between item creation and the trigger, so only
 * a refresh can show them.
 */
package de.branotor.progressionenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantBookUtil;
import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantPageUtil;
import de.branotor.progressionenchant.luckydrop.book.LuckyDropPageUtil;
import de.branotor.progressionenchant.mending.book.BookPageUtil;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsPageUtil;
import de.branotor.progressionenchant.silktouch.book.SilkTouchPageUtil;
import de.branotor.progressionenchant.timber.book.TimberPageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class PageTest extends ServerTest {

    /** A page family: its config, config section and page factory. */
    record Family(YamlConfiguration cfg, String section, Function<String, ItemStack> page) {}

    /**
     * The four non-mending families, in a fixed order. The mending family, whose section is
     * "book-page", is added last only when asked for. The second test relies on that order to put
     * family i in slot i + 1.
     */
    private static List<Family> families(boolean withMending) {
        Main m = Main.INSTANCE;
        List<Family> synced = List.of(
                new Family(m.luckydropCfg(), "luckydrop-page", LuckyDropPageUtil::create),
                new Family(m.silktouchCfg(), "silktouch-page", SilkTouchPageUtil::create),
                new Family(m.timberCfg(), "timber-page", TimberPageUtil::create),
                new Family(m.nachwuchsCfg(), "nachwuchs-page", NachwuchsPageUtil::create));
        if (!withMending) return synced;
        List<Family> all = new ArrayList<>(synced);
        all.add(new Family(m.mendingCfg(), "book-page", BookPageUtil::create));
        return all;
    }

    private static String name(ItemStack item) {
        return item.getItemMeta().getDisplayName();
    }

    private static void rename(ItemStack item, String name) {
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
    }

    @Test
    void rightClickWithPageRefreshesItAndOpensItsBook() {
        for (Family f : families(true)) {
            player.getInventory().setItemInMainHand(f.page().apply("fragment_2"));
            // The config is changed after the page was made, so the new name can only come from
            // the refresh on right-click.
            f.cfg().set(f.section() + ".fragment_2.paper-name", "Neu " + f.section());
            f.cfg().set(f.section() + ".fragment_2.book.title", "Titel " + f.section());
            f.cfg().set(f.section() + ".fragment_2.book.pages", List.of("S1", "S2"));

            PlayerInteractEvent e = player.rightClick();

            // The click is cancelled, and the page in hand carries the new name.
            assertTrue(e.isCancelled(), f.section());
            assertEquals("Neu " + f.section(), name(player.getInventory().getItemInMainHand()));
            // The newest opened book belongs to this iteration's family.
            BookMeta book = (BookMeta) player.openedBooks().get(player.openedBooks().size() - 1).getItemMeta();
            assertEquals("Titel " + f.section(), book.getTitle());
            assertEquals(List.of("S1", "S2"), book.getPages());
        }
        // One book per family, five in all.
        assertEquals(5, player.openedBooks().size());
    }

    @Test
    void pagesAndArmourItemsAreRefreshedOnJoinHeldChangeAndClick() {
        List<Family> families = families(false);
        // Slots 1–4 hold the family pages, slot 5 the armour page and slot 6 the armour book.
        // Slots 0, 7 and 8 stay free.
        for (int i = 0; i < families.size(); i++) player.getInventory().setItem(i + 1, families.get(i).page().apply("fragment_1"));
        player.getInventory().setItem(5, ArmorEnchantPageUtil.create("stahlhaut", "fragment_1"));
        player.getInventory().setItem(6, ArmorEnchantBookUtil.createBook("stahlhaut", 2));
        // The expected armour names come from freshly created items, because a refresh should
        // restore exactly those names.
        String armourPage = name(ArmorEnchantPageUtil.create("stahlhaut", "fragment_1"));
        String armourBook = name(ArmorEnchantBookUtil.createBook("stahlhaut", 2));

        for (String trigger : new String[]{"join", "held", "click"}) {
            // Each trigger sets a name of its own, so a name left over from an earlier trigger
            // would fail the checks.
            for (Family f : families) f.cfg().set(f.section() + ".fragment_1.paper-name", trigger + " " + f.section());
            // The armour items are renamed again each round, so every trigger has to restore them
            // by itself.
            rename(player.getInventory().getItem(5), "alt");
            rename(player.getInventory().getItem(6), "alt");

            switch (trigger) {
                case "join" -> server.callEvent(new PlayerJoinEvent(player, "joined"));
                // Moving the selection to slot 8 fires the held-change trigger.
                case "held" -> player.selectSlot(8);
                default -> {
                    // Clicks slots 1 to 6 one at a time, so each item gets its own click.
                    for (int slot = 1; slot <= 6; slot++) {
                        server.callEvent(new InventoryClickEvent(player.getOpenInventory(), InventoryType.SlotType.CONTAINER,
                                slot, ClickType.LEFT, InventoryAction.PICKUP_ALL));
                    }
                }
            }

            for (int i = 0; i < families.size(); i++) {
                assertEquals(trigger + " " + families.get(i).section(), name(player.getInventory().getItem(i + 1)));
            }
            assertEquals(armourPage, name(player.getInventory().getItem(5)), trigger);
            assertEquals(armourBook, name(player.getInventory().getItem(6)), trigger);
        }
    }
}
