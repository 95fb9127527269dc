// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit;

public enum GameMode { CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR }
