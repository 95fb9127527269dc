// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

// Paths are dot-separated: "mending.trigger-chance.3".
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    // "" gives this section; sections, lists and maps come back as stored
    Object get(String path);
    Object get(String path, Object def);
    void set(String path, Object value);
    ConfigurationSection createSection(String path);

    String getString(String path);
    String getString(String path, String def);
    int getInt(String path);
    int getInt(String path, int def);
    boolean getBoolean(String path);
    boolean getBoolean(String path, boolean def);
    double getDouble(String path);
    double getDouble(String path, double def);

    List<?> getList(String path);
    List<String> getStringList(String path);
    List<Map<?, ?>> getMapList(String path);

    ConfigurationSection getConfigurationSection(String path);
}
