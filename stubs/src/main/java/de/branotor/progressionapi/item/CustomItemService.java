// Stand-in for the ProgressionAPI plugin (not the real one): only what ProgressionEnchant calls.
package de.branotor.progressionapi.item;

// Offered by the ProgressionAPI plugin through the server's ServicesManager.
public interface CustomItemService {
    void registerProvider(CustomItemProvider provider, int priority);
    void unregisterProvider(CustomItemProvider provider);
}
