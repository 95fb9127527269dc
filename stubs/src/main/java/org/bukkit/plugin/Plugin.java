// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Unlike Bukkit's Plugin, which extends TabExecutor, this stub extends nothing.
 */
public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    File getDataFolder();
    Logger getLogger();
    Server getServer();
    boolean isEnabled();
    FileConfiguration getConfig();
    void saveDefaultConfig();
    void reloadConfig();
    void saveResource(String resourcePath, boolean replace);
    InputStream getResource(String filename);
    void onLoad();
    void onEnable();
    void onDisable();
}
