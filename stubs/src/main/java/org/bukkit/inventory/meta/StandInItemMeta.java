// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
// Not part of the real API: the one meta class behind every stand-in ItemStack, so casts to
// Damageable and BookMeta work for any item (the real server's metas are all Damageable too).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class StandInItemMeta implements Damageable, BookMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Pdc pdc = new Pdc();
    private int damage;
    private String title, author;
    private List<String> pages = new ArrayList<>();

    // true when nothing is set, so the stack counts as having no meta
    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && enchants.isEmpty()
                && flags.isEmpty() && pdc.isEmpty() && damage == 0 && title == null && author == null
                && pages.isEmpty();
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name == null || name.isEmpty() ? null : name; }

    @Override public boolean hasLore() { return lore != null; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> l) { lore = l == null || l.isEmpty() ? null : new ArrayList<>(l); }

    @Override public boolean hasCustomModelData() { return customModelData != null; }
    @Override public void setCustomModelData(Integer data) { customModelData = data; }
    @Override public int getCustomModelData() {
        if (customModelData == null) throw new IllegalStateException("No CustomModelData; check hasCustomModelData first");
        return customModelData;
    }

    // Level limits are not modelled: every enchant is stored as given.
    @Override public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // With ignoreLevelRestriction false and a level above the enchantment's maximum, this
        // still stores the level and returns true, where Bukkit leaves the meta unchanged and
        // returns false.
        Integer old = enchants.put(Objects.requireNonNull(ench), level);
        return old == null || old != level;
    }

    @Override public void addItemFlags(ItemFlag... itemFlags) { Collections.addAll(flags, itemFlags); }

    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override public boolean hasDamage() { return damage > 0; }
    @Override public int getDamage() { return damage; }
    @Override public void setDamage(int d) { damage = d; }

    @Override public String getTitle() { return title; }
    /**
     * Always accepts the title and returns true; Bukkit returns false and keeps the old title when
     * the new one is longer than its title limit.
     */
    @Override public boolean setTitle(String t) { title = t; return true; }
    @Override public String getAuthor() { return author; }
    @Override public void setAuthor(String a) { author = a; }
    @Override public List<String> getPages() { return new ArrayList<>(pages); }
    /**
     * Adds every page as given; Bukkit stops adding once the book reaches its page maximum and
     * cuts pages that are too long.
     */
    @Override public void addPage(String... p) { Collections.addAll(pages, p); }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta c = (StandInItemMeta) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.enchants = new LinkedHashMap<>(enchants);
            c.flags = EnumSet.copyOf(flags);
            c.pdc = new Pdc();
            c.pdc.values.putAll(pdc.values);
            c.pages = new ArrayList<>(pages);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData)
                && enchants.equals(m.enchants) && flags.equals(m.flags) && pdc.values.equals(m.pdc.values)
                && damage == m.damage && Objects.equals(title, m.title) && Objects.equals(author, m.author)
                && pages.equals(m.pages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, enchants, flags, pdc.values, damage, title, author, pages);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("meta{");
        if (displayName != null) sb.append("name=").append(displayName).append(' ');
        if (lore != null) sb.append("lore=").append(lore).append(' ');
        if (customModelData != null) sb.append("cmd=").append(customModelData).append(' ');
        if (damage > 0) sb.append("damage=").append(damage).append(' ');
        if (!pdc.isEmpty()) sb.append("pdc=").append(pdc.values).append(' ');
        if (title != null) sb.append("title=").append(title).append(' ');
        return sb.toString().trim() + "}";
    }

    // The item's PersistentDataContainer: values are kept as their Java objects, in insertion order.
    private static final class Pdc implements PersistentDataContainer {
        private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            values.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getComplexType().isInstance(values.get(key));
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object v = values.get(key);
            if (v == null) return null;
            if (!type.getComplexType().isInstance(v)) {
                throw new IllegalArgumentException("The found value (" + v.getClass().getSimpleName()
                        + ") under " + key + " cannot be read as " + type.getComplexType().getSimpleName());
            }
            return type.getComplexType().cast(v);
        }

        @Override
        public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
            C v = get(key, type);
            return v != null ? v : defaultValue;
        }

        @Override public Set<NamespacedKey> getKeys() { return new LinkedHashSet<>(values.keySet()); }
        @Override public void remove(NamespacedKey key) { values.remove(key); }
        boolean isEmpty() { return values.isEmpty(); }
    }
}
