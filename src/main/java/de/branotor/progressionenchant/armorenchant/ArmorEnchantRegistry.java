/*
 * Defines the fixed list of armor enchantments and derives from it the lookup maps and the
 * CustomModelData numbers for their fragment and book items. An entry's position in the list is
 * its index, and that index alone decides its model numbers, so the list order is part of the item
 * format. Lookups trim and lowercase the given key before searching maps that are filled once at
 * class load. toRoman formats levels for names and lore.
 */
package de.branotor.progressionenchant.armorenchant;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ArmorEnchantRegistry {

    /** Erste CustomModelData-ID für Armor-Enchant-Items */
    public static final int CMD_START = 100_000;

    /** 6 Seiten pro Verzauberung */
    public static final int FRAGMENTS_PER_ENCHANT = 6;

    /** 5 Bücher pro Verzauberung (Level I..V) */
    public static final int BOOK_LEVELS = 5;

    /** Schrittweite: 6 Seiten + 5 Bücher = 11 CMDs pro Verzauberung */
    public static final int CMD_STRIDE = FRAGMENTS_PER_ENCHANT + BOOK_LEVELS; // 11

    /**
     * Order matters: each entry's position is its index for indexOf and the CMD layout, so
     * inserting or moving an entry shifts the model numbers of every entry after it. The list
     * holds 30 entries (7 helmet, 7 chest, 7 leggings, 9 boots), so indices run 0..29.
     */
    private static final List<ArmorEnchant> ALL = List.of(
            // === HELM ===
            new ArmorEnchant("hexenbann", "Hexenbann", ArmorEnchantSlot.HELMET,
                    "Reduziert magischen Schaden."),
            new ArmorEnchant("fluchbrecher", "Fluchbrecher", ArmorEnchantSlot.HELMET,
                    "Schwächt negative Effekte."),
            new ArmorEnchant("beutegier", "Beutegier", ArmorEnchantSlot.HELMET,
                    "Mehr Beute/Fragmente bei Kills."),
            new ArmorEnchant("staubmantel", "Staubmantel", ArmorEnchantSlot.HELMET,
                    "Schützt vor Dunkelheit/Blendung."),
            new ArmorEnchant("eisenlunge", "Eisenlunge", ArmorEnchantSlot.HELMET,
                    "Länger Luft, weniger Ertrinken."),
            new ArmorEnchant("sandsturmkrone", "Sandsturmkrone", ArmorEnchantSlot.HELMET,
                    "Sprint-Boost in Gefahr."),
            new ArmorEnchant("stumme_glocke", "Stumme Glocke", ArmorEnchantSlot.HELMET,
                    "Dämpft Finsternis & Schall."),

            // === BRUST ===
            new ArmorEnchant("stahlhaut", "Stahlhaut", ArmorEnchantSlot.CHESTPLATE,
                    "Reduziert Explosionsschaden."),
            new ArmorEnchant("kugelweste", "Kugelweste", ArmorEnchantSlot.CHESTPLATE,
                    "Reduziert Projektilschaden."),
            new ArmorEnchant("blutpakt", "Blutpakt", ArmorEnchantSlot.CHESTPLATE,
                    "Wandelt Schaden in Absorption."),
            new ArmorEnchant("schmerzverzoegerung", "Schmerzverzögerung", ArmorEnchantSlot.CHESTPLATE,
                    "Ein Teil des Schadens kommt später."),
            new ArmorEnchant("waechtergeist", "Wächtergeist", ArmorEnchantSlot.CHESTPLATE,
                    "Schützt stärker in der Nähe von Verbündeten."),
            new ArmorEnchant("eid_des_sheriffs", "Eid des Sheriffs", ArmorEnchantSlot.CHESTPLATE,
                    "Rettet Verbündete in Not."),
            new ArmorEnchant("pulverfass", "Pulverfass", ArmorEnchantSlot.CHESTPLATE,
                    "Notfall-Schockwelle bei wenig Leben."),

            // === HOSE ===
            new ArmorEnchant("frostschild", "Frostschild", ArmorEnchantSlot.LEGGINGS,
                    "Chance, Angreifer zu verlangsamen."),
            new ArmorEnchant("letzte_chance", "Letzte Chance", ArmorEnchantSlot.LEGGINGS,
                    "Überlebt einen tödlichen Treffer (Cooldown)."),
            new ArmorEnchant("ritterschwur", "Ritterschwur", ArmorEnchantSlot.LEGGINGS,
                    "Schwächt Angreifer durch Ehre."),
            new ArmorEnchant("adrenalin", "Adrenalin", ArmorEnchantSlot.LEGGINGS,
                    "Kill-/Low-HP-Boost."),
            new ArmorEnchant("kaelteschutz", "Kälteschutz", ArmorEnchantSlot.LEGGINGS,
                    "Reduziert Freeze-Schaden & Freeze-Ticks."),
            new ArmorEnchant("spiegelfluch", "Spiegelfluch", ArmorEnchantSlot.LEGGINGS,
                    "Spiegelt Debuffs auf Angreifer."),
            new ArmorEnchant("staub_der_zeit", "Staub der Zeit", ArmorEnchantSlot.LEGGINGS,
                    "Zeitstaub verlangsamt Angreifer."),

            // === BOOTS ===
            new ArmorEnchant("schattenschritt", "Schattenschritt", ArmorEnchantSlot.BOOTS,
                    "Kurzer Speed-Schub nach Treffern."),
            new ArmorEnchant("dornenkranz", "Dornenkranz", ArmorEnchantSlot.BOOTS,
                    "Reflektiert Nahkampfschaden."),
            new ArmorEnchant("stossdaempfer", "Stoßdämpfer", ArmorEnchantSlot.BOOTS,
                    "Weniger Fallschaden & Knockback."),
            new ArmorEnchant("hitzeschutz", "Hitzeschutz", ArmorEnchantSlot.BOOTS,
                    "Reduziert Feuer-/Lavaschaden."),
            new ArmorEnchant("pluendererfluch", "Plündererfluch", ArmorEnchantSlot.BOOTS,
                    "Saubere Kills geben Extra-Fragment."),
            new ArmorEnchant("nebeltritt", "Nebeltritt", ArmorEnchantSlot.BOOTS,
                    "Chance Projektil-Schaden zu negieren (schleichend)."),
            new ArmorEnchant("schattendouble", "Schattendouble", ArmorEnchantSlot.BOOTS,
                    "Chance, harte Treffer stark zu dämpfen."),
            new ArmorEnchant("grabraeuber_siegel", "Grabräuber-Siegel", ArmorEnchantSlot.BOOTS,
                    "Fragmente, wenn dich Mobs treffen (Cooldown)."),
            new ArmorEnchant("knochennaehte", "Knochennähte", ArmorEnchantSlot.BOOTS,
                    "Weniger Gift/Wither/DoT.")
    );

    /**
     * Both maps are keyed by the lowercased enchantment key and are built together in the static
     * block below.
     */
    private static final Map<String, ArmorEnchant> BY_KEY;
    private static final Map<String, Integer> INDEX_BY_KEY;

    static {
        Map<String, ArmorEnchant> m = new HashMap<>();
        Map<String, Integer> idx = new HashMap<>();
        // If two entries shared a key, the later one would overwrite the earlier one in both maps.
        for (int i = 0; i < ALL.size(); i++) {
            ArmorEnchant e = ALL.get(i);
            m.put(e.key().toLowerCase(Locale.ROOT), e);
            idx.put(e.key().toLowerCase(Locale.ROOT), i);
        }
        // Wrapped read-only so callers cannot change the lookups after class load.
        BY_KEY = Collections.unmodifiableMap(m);
        INDEX_BY_KEY = Collections.unmodifiableMap(idx);
    }

    private ArmorEnchantRegistry() {}

    /**
     * Returns the list itself; List.of makes it unmodifiable, and its order is the index order.
     */
    public static List<ArmorEnchant> all() { return ALL; }

    public static ArmorEnchant byKey(String key) {
        if (key == null) return null;
        // Example: " HexenBann " is trimmed and lowercased to "hexenbann" and found; an unknown
        // key gives null.
        return BY_KEY.get(key.trim().toLowerCase(Locale.ROOT));
    }

    /** 0-basierter Index in ALL */
    public static int indexOf(String key) {
        if (key == null) return -1;
        Integer i = INDEX_BY_KEY.get(key.trim().toLowerCase(Locale.ROOT));
        // An unknown key gives -1, which the CMD methods below turn into null.
        return i == null ? -1 : i;
    }

    /**
     * CMD Layout pro Verzauberung (stable):
     * base = CMD_START + idx*11
     *
     * Fragmente: base + (n-1)        => 1..6
     * Bücher:    base + 6 + (level-1) => 7..11
     */
    public static Integer cmdForFragment(String key, int fragmentIndex1to6) {
        int idx = indexOf(key);
        if (idx < 0) return null;
        // An out-of-range fragment number returns null rather than spilling into the book range or
        // into the next enchantment.
        if (fragmentIndex1to6 < 1 || fragmentIndex1to6 > FRAGMENTS_PER_ENCHANT) return null;
        // Example: "staubmantel" has index 3, so its base is 100000 + 3*11 = 100033 and fragment 2
        // maps to 100034; fragments 1..6 of any enchantment fill base..base+5.
        return CMD_START + (idx * CMD_STRIDE) + (fragmentIndex1to6 - 1);
    }

    /** level1to5 => 1..5 (I..V) */
    public static Integer cmdForBook(String key, int level1to5) {
        int idx = indexOf(key);
        if (idx < 0) return null;
        if (level1to5 < 1 || level1to5 > BOOK_LEVELS) return null;
        // Books sit after the six fragments: "staubmantel" level III is 100033 + 6 + 2 = 100041.
        // The last entry (index 29) ends at book V = 100319 + 10 = 100329, and because the stride
        // equals the 11 numbers used, the ranges of different enchantments never overlap.
        return CMD_START + (idx * CMD_STRIDE) + FRAGMENTS_PER_ENCHANT + (level1to5 - 1);
    }

    public static String toRoman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            // Only 1..5 get numerals; anything else, such as 0 or 6, is returned as plain digits.
            default -> String.valueOf(n);
        };
    }
}
