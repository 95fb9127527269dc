// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.inventory.meta;

import java.util.List;

public interface WritableBookMeta extends ItemMeta {
    List<String> getPages();
    void addPage(String... pages);
}
