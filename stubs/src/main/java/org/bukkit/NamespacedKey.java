// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    /**
     * Bukkit throws IllegalArgumentException for characters outside a-z, 0-9, '.', '_' and '-'
     * ('/' also allowed in keys). This stub only rejects null.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = Objects.requireNonNull(namespace);
        this.key = Objects.requireNonNull(key);
    }

    // Like the server: the plugin's name, lower-cased, is the namespace.
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && namespace.equals(k.namespace) && key.equals(k.key);
    }

    @Override
    public int hashCode() { return Objects.hash(namespace, key); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
