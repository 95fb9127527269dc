/*
 * Checks the services that the plugin registers with Bukkit. ProgressionEnchantAPI sets and clears
 * tool levels, makes and reads books, and rebuilds an item from its progressiontools backup. The
 * tutorial provider builds its entries from the tutorial config, filling in placeholders and
 * colours and leaving out disabled entries. The custom item provider makes books and pages from
 * string ids and sits in the provider list by priority. Each part is reached only through the
 * services manager or the server's item registry.
 */
package de.branotor.progressionenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.branotor.progressionapi.enchant.EnchantType;
import de.branotor.progressionapi.enchant.ProgressionEnchantAPI;
import de.branotor.progressionapi.item.CustomItemProvider;
import de.branotor.progressionapi.tutorial.TutorialEntry;
import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantBookUtil;
import de.branotor.progressionenchant.mending.book.BookPageUtil;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class ServicesTest extends ServerTest {

    /**
     * Loaded from the Bukkit services manager on each call; it is null if the service was never
     * registered.
     */
    private ProgressionEnchantAPI api() {
        return Bukkit.getServicesManager().load(ProgressionEnchantAPI.class);
    }

    @Test
    void apiSetsGetsAndClearsToolLevelsAndMakesBooksOfEveryType() {
        ProgressionEnchantAPI api = api();
        assertEquals("1.0.0", api.getApiVersion());
        // A plain hoe has no progressiontools key, so it is not a progression tool.
        assertFalse(api.isProgressionTool(new ItemStack(Material.DIAMOND_HOE)));
        for (EnchantType type : EnchantType.values()) {
            ItemStack tool = ptTool(Material.DIAMOND_HOE, 5);
            assertTrue(api.isProgressionTool(tool));
            api.setToolEnchantLevel(tool, type, 2);
            assertEquals(2, api.getToolEnchantLevel(tool, type), type.name());
            // One enchant gives exactly one lore line.
            assertEquals(1, tool.getItemMeta().getLore().size(), type.name());
            // Level 0 clears the level, its progressiontools backup and the lore line.
            api.setToolEnchantLevel(tool, type, 0);
            assertEquals(0, api.getToolEnchantLevel(tool, type), type.name());
            assertFalse(tool.getItemMeta().hasLore(), type.name());

            ItemStack book = api.createEnchantBook(type, 2);
            assertEquals(2, api.getEnchantBookLevel(book, type), type.name());
            // The next type in enum order, wrapping from the last back to the first. With at least
            // two types it always differs from the book's own type.
            EnchantType other = EnchantType.values()[(type.ordinal() + 1) % EnchantType.values().length];
            assertFalse(api.isEnchantBook(book, other), type.name());
        }
        // A fresh tool without meta gets the enchant too.
        ItemStack plain = new ItemStack(Material.DIAMOND_PICKAXE);
        // Two enchants on one item are stored apart, and each reads back its own level.
        api.setToolEnchantLevel(plain, EnchantType.MENDING, 3);
        api.setToolEnchantLevel(plain, EnchantType.TIMBER, 2);
        assertEquals(3, api.getToolEnchantLevel(plain, EnchantType.MENDING));
        assertEquals(2, api.getToolEnchantLevel(plain, EnchantType.TIMBER));
        // A null type gives a null book rather than throwing.
        assertNull(api.createEnchantBook(null, 1));
    }

    @Test
    void apiRecognisesLegacyMendingBookAndSyncRestoresFromBackup() {
        ProgressionEnchantAPI api = api();
        // The old form is an enchanted book with only a display name. The level is read from the
        // name's numeral, so "III" gives 3.
        ItemStack legacy = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = legacy.getItemMeta();
        meta.setDisplayName("§bMending III");
        legacy.setItemMeta(meta);
        assertEquals(3, api.getEnchantBookLevel(legacy, EnchantType.MENDING));

        ItemStack tool = ptTool(Material.DIAMOND_AXE, 5);
        meta = tool.getItemMeta();
        // Only the progressiontools backup keys are set. sync has to rebuild the lore, Mending
        // before Timber, and write the level under the progressionenchant key.
        meta.getPersistentDataContainer().set(new NamespacedKey("progressiontools", "pe_mending_level"), PersistentDataType.INTEGER, 3);
        meta.getPersistentDataContainer().set(new NamespacedKey("progressiontools", "pe_timber_level"), PersistentDataType.INTEGER, 2);
        tool.setItemMeta(meta);
        api.sync(tool);
        assertEquals(List.of("§bMending §7III", "§aTimber §7II"), tool.getItemMeta().getLore());
        assertEquals(3, tool.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey("progressionenchant", "tool_mending_level"), PersistentDataType.INTEGER));
    }

    @Test
    void tutorialResolvesPlaceholdersColoursAndLeavesDisabledOut() {
        TutorialProvider tp = Bukkit.getServicesManager().load(TutorialProvider.class);
        List<TutorialEntry> entries = tp.getEntries();
        // The six default entries, in config order.
        assertEquals(List.of("Mending", "Lucky Drop", "Vorsichtige Ernte", "Timber", "Nachwuchs", "Rüstungs-Verzauberungen"),
                entries.stream().map(TutorialEntry::getTitle).toList());
        // The fourth line of the Mending entry shows the highest level, 6.
        assertEquals("§7Höchste Stufe: §b6", entries.get(0).getLines().get(3));
        assertEquals("ProgressionEnchant", entries.get(0).getProviderName());

        // Timber is switched off in its section. entries_list adds entries after the defaults:
        // "&a" becomes §a, {silktouch:silktouch.max-level} resolves to 3, an unknown placeholder
        // stays as text, the number 5 becomes "5", "false" given as a string still leaves "Aus"
        // out, and an entry with no title is named "Entry".
        Main.INSTANCE.tutorialCfg().set("entries.timber.enabled", false);
        Main.INSTANCE.tutorialCfg().set("entries_list", List.of(
                Map.of("title", "Extra", "lines", List.of("&a{silktouch:silktouch.max-level} {foo:bar}", 5)),
                Map.of("title", "Aus", "enabled", "false"),
                Map.of("lines", List.of())));
        entries = tp.getEntries();
        assertEquals(List.of("Mending", "Lucky Drop", "Vorsichtige Ernte", "Nachwuchs", "Rüstungs-Verzauberungen", "Extra", "Entry"),
                entries.stream().map(TutorialEntry::getTitle).toList());
        // Index 5 is "Extra", which comes after the five remaining defaults.
        assertEquals(List.of("§a3 {foo:bar}", "5"), entries.get(5).getLines());
    }

    @Test
    void customItemProviderMakesBooksAndPagesFromIds() {
        var items = server.customItems();
        ProgressionEnchantAPI api = api();
        // The "pe:" prefix is accepted, and "timber_book_2" gives a level 2 Timber book.
        assertEquals(2, api.getEnchantBookLevel(items.create("pe:timber_book_2", 1).orElseThrow(), EnchantType.TIMBER));
        ItemStack page = items.create("progressionenchant:mending_page_fragment_3", 1).orElseThrow();
        assertEquals("fragment_3", BookPageUtil.getId(page));
        // An id with no namespace is accepted too.
        ItemStack armour = items.create("hexenbann_book_2", 1).orElseThrow();
        assertEquals("hexenbann", ArmorEnchantBookUtil.getBookKey(armour));
        assertEquals(2, ArmorEnchantBookUtil.getBookLevel(armour));
        // Refused ids: an unknown family, a foreign namespace, level 0, fragment 7 and the empty
        // string.
        for (String id : new String[]{"pe:unknown_book_2", "other:timber_book_2", "timber_book_0", "hexenbann_page_fragment_7", ""}) {
            assertTrue(items.create(id, 1).isEmpty(), id);
        }

        // Priority 50: between a provider of 51 and one of 49.
        CustomItemProvider pe = items.getProviders().get(0);
        CustomItemProvider high = stub(), low = stub();
        items.registerProvider(high, 51);
        items.registerProvider(low, 49);
        assertEquals(List.of(high, pe, low), items.getProviders());

        assertEquals("progressionenchant", pe.getProviderId());
        // Known ids carry the full namespace, and every one of them must create an item.
        assertTrue(pe.getKnownIds().contains("progressionenchant:hexenbann_book_5"));
        for (String id : pe.getKnownIds()) {
            assertTrue(pe.create(id, 1).isPresent(), id);
        }
    }

    /**
     * Knows no ids and creates nothing; it exists only to give the priority check something to
     * order.
     */
    private static CustomItemProvider stub() {
        return new CustomItemProvider() {
            public String getProviderId() { return "stub"; }
            public java.util.Optional<ItemStack> create(String id, int amount) { return java.util.Optional.empty(); }
            public java.util.Collection<String> getKnownIds() { return List.of(); }
        };
    }
}
