// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.inventory.meta;

public interface BookMeta extends WritableBookMeta {
    String getTitle();
    boolean setTitle(String title);
    String getAuthor();
    void setAuthor(String author);
}
