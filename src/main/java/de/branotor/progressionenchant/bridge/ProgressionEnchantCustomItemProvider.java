/*
 * Turns text ids into ProgressionEnchant books and pages and lists the ids it knows. create strips
 * an optional namespace, then tries each id pattern in a fixed order. Fixed-enchant books come
 * first, then fixed-enchant pages, then armor-enchant books and pages checked against the
 * registry. The first factory that returns an item wins, and a factory that throws counts as no
 * match. getKnownIds builds the namespaced list from fixed ranges and the registry.
 */
package de.branotor.progressionenchant.bridge;

import de.branotor.progressionapi.item.CustomItemProvider;
import de.branotor.progressionenchant.armorenchant.ArmorEnchant;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantRegistry;
import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantBookUtil;
import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantPageUtil;
import de.branotor.progressionenchant.luckydrop.book.LuckyDropBookUtil;
import de.branotor.progressionenchant.luckydrop.book.LuckyDropPageUtil;
import de.branotor.progressionenchant.mending.book.BookPageUtil;
import de.branotor.progressionenchant.mending.book.EnchantBookUtil;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsBookUtil;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsPageUtil;
import de.branotor.progressionenchant.silktouch.book.SilkTouchBookUtil;
import de.branotor.progressionenchant.silktouch.book.SilkTouchPageUtil;
import de.branotor.progressionenchant.timber.book.TimberBookUtil;
import de.branotor.progressionenchant.timber.book.TimberPageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/**
 * Resolves stable custom-items for ProgressionEnchant (books + pages).
 *
 * Namespace: progressionenchant  (alias: pe)
 */
public final class ProgressionEnchantCustomItemProvider implements CustomItemProvider {

    private static final String PROVIDER_ID = "progressionenchant";

    @Override
    public String getProviderId() {
        return PROVIDER_ID;
    }

    @Override
    public Optional<ItemStack> create(String id, int amount) {
        if (id == null) return Optional.empty();
        String raw = id.trim();
        if (raw.isEmpty()) return Optional.empty();

        String namespace = null;
        String key = raw;
        int colon = raw.indexOf(':');
        if (colon >= 0) {
            namespace = raw.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            key = raw.substring(colon + 1).trim();
            if (!namespace.isEmpty() && !namespace.equals(PROVIDER_ID) && !namespace.equals("pe")) {
                return Optional.empty();
            }
        }
        // "pe:" leaves an empty key, which names no item.
        if (key.isEmpty()) return Optional.empty();

        // The amount is not applied here; items are returned as the factories create them.
        ItemStack out;

        // ---- LuckyDrop books: luckydrop_book_1..5 ----
        out = tryBook(key, "luckydrop_book_", LuckyDropBookUtil::createBook);
        if (out != null) return Optional.of(out);

        // ---- Mending books: mending_book_1..6 ----
        out = tryBook(key, "mending_book_", EnchantBookUtil::createMendingBook);
        if (out != null) return Optional.of(out);

        // ---- SilkTouch books: silktouch_book_1..3 ----
        out = tryBook(key, "silktouch_book_", SilkTouchBookUtil::createBook);
        if (out != null) return Optional.of(out);

        // ---- Timber books: timber_book_1..5 ----
        out = tryBook(key, "timber_book_", TimberBookUtil::createBook);
        if (out != null) return Optional.of(out);

        // ---- Nachwuchs books: nachwuchs_book_1..5 ----
        out = tryBook(key, "nachwuchs_book_", NachwuchsBookUtil::createBook);
        if (out != null) return Optional.of(out);

        // ---- Pages: <ench>_page_fragment_1..6 ----
        out = tryPage(key, "luckydrop_page_", LuckyDropPageUtil::create);
        if (out != null) return Optional.of(out);

        out = tryPage(key, "mending_page_", BookPageUtil::create);
        if (out != null) return Optional.of(out);

        out = tryPage(key, "silktouch_page_", SilkTouchPageUtil::create);
        if (out != null) return Optional.of(out);

        out = tryPage(key, "timber_page_", TimberPageUtil::create);
        if (out != null) return Optional.of(out);

        out = tryPage(key, "nachwuchs_page_", NachwuchsPageUtil::create);
        if (out != null) return Optional.of(out);

        // ---- Armor enchants: <enchKey>_book_1..5 and <enchKey>_page_fragment_1..6 ----
        out = tryArmorEnchantBook(key);
        if (out != null) return Optional.of(out);

        out = tryArmorEnchantPage(key);
        if (out != null) return Optional.of(out);

        return Optional.empty();
    }

    @Override
    public Collection<String> getKnownIds() {
        // Every listed id uses the full provider id, never the "pe" alias. The list is built fresh
        // on each call, in the order the loops add ids.
        List<String> ids = new ArrayList<>();

        // Mending books
        for (int i = 1; i <= 6; i++) ids.add(PROVIDER_ID + ":mending_book_" + i);
        // LuckyDrop books
        for (int i = 1; i <= 5; i++) ids.add(PROVIDER_ID + ":luckydrop_book_" + i);
        // Timber/Nachwuchs
        for (int i = 1; i <= 5; i++) {
            ids.add(PROVIDER_ID + ":timber_book_" + i);
            ids.add(PROVIDER_ID + ":nachwuchs_book_" + i);
        }
        // SilkTouch
        for (int i = 1; i <= 3; i++) ids.add(PROVIDER_ID + ":silktouch_book_" + i);

        // Page tiers
        for (int i = 1; i <= 6; i++) {
            String f = "fragment_" + i;
            ids.add(PROVIDER_ID + ":mending_page_" + f);
            ids.add(PROVIDER_ID + ":luckydrop_page_" + f);
            ids.add(PROVIDER_ID + ":silktouch_page_" + f);
            ids.add(PROVIDER_ID + ":timber_page_" + f);
            ids.add(PROVIDER_ID + ":nachwuchs_page_" + f);
        }

        // Armor enchants (dynamisch aus Registry)
        for (ArmorEnchant e : ArmorEnchantRegistry.all()) {
            for (int i = 1; i <= ArmorEnchantRegistry.FRAGMENTS_PER_ENCHANT; i++) {
                ids.add(PROVIDER_ID + ":" + e.key() + "_page_fragment_" + i);
            }
            for (int lvl = 1; lvl <= ArmorEnchantRegistry.BOOK_LEVELS; lvl++) {
                ids.add(PROVIDER_ID + ":" + e.key() + "_book_" + lvl);
            }
        }

        return ids;
    }

    // ----------------- parsing helpers -----------------

    private interface BookFactory {
        ItemStack create(int level);
    }

    private interface PageFactory {
        ItemStack create(String pageId);
    }

    /**
     * The prefix match ignores case, so "Timber_Book_3" matches "timber_book_". The rest is
     * trimmed before parsing, so "timber_book_ 3" gives level 3. Only positivity is checked here;
     * any level range is left to the factory.
     */
    private static ItemStack tryBook(String key, String prefix, BookFactory factory) {
        String k = key.trim();
        if (k.isEmpty()) return null;
        if (!k.regionMatches(true, 0, prefix, 0, prefix.length())) return null;

        String lvlStr = k.substring(prefix.length()).trim();
        Integer lvl = parsePositiveInt(lvlStr);
        if (lvl == null) return null;

        try {
            return factory.create(lvl);
        } catch (Throwable ignored) {
            // Wenn eine Factory wegen Edge-Cases schief geht, lieber sauber null.
            return null;
        }
    }

    private static ItemStack tryPage(String key, String prefix, PageFactory factory) {
        String k = key.trim();
        if (k.isEmpty()) return null;
        if (!k.regionMatches(true, 0, prefix, 0, prefix.length())) return null;

        String pageId = k.substring(prefix.length()).trim();
        if (pageId.isEmpty()) return null;

        try {
            return factory.create(pageId);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * "07" gives 7. "0", "-2", "abc" and values beyond int range such as "99999999999" all give
     * null.
     */
    private static Integer parsePositiveInt(String s) {
        if (s == null) return null;
        String t = s.trim();
        if (t.isEmpty()) return null;
        try {
            int v = Integer.parseInt(t);
            return v > 0 ? v : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * "foo_book_3" splits at the last "_book_" into enchant key "foo" and level 3. An index of 0
     * means nothing precedes "_book_", so it is rejected.
     */
    private static ItemStack tryArmorEnchantBook(String key) {
        String k = key.trim();
        int idx = k.toLowerCase(Locale.ROOT).lastIndexOf("_book_");
        if (idx <= 0) return null;

        String enchKey = k.substring(0, idx);
        String lvlStr = k.substring(idx + "_book_".length());
        Integer lvl = parsePositiveInt(lvlStr);
        if (lvl == null) return null;

        // The enchant key must be registered and keeps the caller's casing when passed to
        // createBook.
        if (ArmorEnchantRegistry.byKey(enchKey) == null) return null;
        try {
            return ArmorEnchantBookUtil.createBook(enchKey, lvl);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static ItemStack tryArmorEnchantPage(String key) {
        String k = key.trim();
        int idx = k.toLowerCase(Locale.ROOT).lastIndexOf("_page_fragment_");
        if (idx <= 0) return null;

        String enchKey = k.substring(0, idx);
        String nStr = k.substring(idx + "_page_fragment_".length());
        Integer n = parsePositiveInt(nStr);
        // The fragment number must lie between 1 and FRAGMENTS_PER_ENCHANT. The page id is rebuilt
        // from the parsed number, so "x_page_fragment_03" passes "fragment_3".
        if (n == null || n < 1 || n > ArmorEnchantRegistry.FRAGMENTS_PER_ENCHANT) return null;

        if (ArmorEnchantRegistry.byKey(enchKey) == null) return null;
        try {
            return ArmorEnchantPageUtil.create(enchKey, "fragment_" + n);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
