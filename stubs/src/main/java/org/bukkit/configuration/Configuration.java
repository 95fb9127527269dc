// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
}
