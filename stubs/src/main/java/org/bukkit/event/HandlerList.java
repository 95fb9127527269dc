// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.event;

// Kept for the getHandlers/getHandlerList pattern; the stand-in's plugin manager does the dispatch.
public class HandlerList {}
