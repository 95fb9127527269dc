// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new HashMap<>();

    public static final PotionEffectType SPEED = of("speed"), SLOWNESS = of("slowness"),
            MINING_FATIGUE = of("mining_fatigue"), REGENERATION = of("regeneration"), RESISTANCE = of("resistance"),
            INVISIBILITY = of("invisibility"), BLINDNESS = of("blindness"), HUNGER = of("hunger"),
            WEAKNESS = of("weakness"), POISON = of("poison"), WITHER = of("wither"), DARKNESS = of("darkness");

    private static PotionEffectType of(String name) {
        NamespacedKey key = NamespacedKey.minecraft(name);
        PotionEffectType t = new PotionEffectType() {
            @Override public NamespacedKey getKey() { return key; }
        };
        BY_KEY.put(key, t);
        return t;
    }

    /**
     * Only the twelve keys made above resolve; other vanilla effect keys, which Bukkit finds in
     * its registry, give null.
     */
    public static PotionEffectType getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    @Override
    public String toString() { return "PotionEffectType[" + getKey() + "]"; }
}
