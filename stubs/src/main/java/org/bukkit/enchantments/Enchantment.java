// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();

    public static final Enchantment UNBREAKING = of("unbreaking");

    private static Enchantment of(String name) {
        NamespacedKey key = NamespacedKey.minecraft(name);
        Enchantment e = new Enchantment() {
            @Override public NamespacedKey getKey() { return key; }
        };
        BY_KEY.put(key, e);
        return e;
    }

    /**
     * Only unbreaking is registered in this stub, so any other key gives null here.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    @Override
    public String toString() { return "Enchantment[" + getKey() + "]"; }
}
