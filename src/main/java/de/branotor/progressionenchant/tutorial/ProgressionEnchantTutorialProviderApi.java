/*
 * Supplies this plugin's tutorial entries to the progression API, rereading plugin.tutorialCfg()
 * on every call. getEntries merges two config forms: sections under "entries" and a list of maps
 * under "entries_list". Disabled items are dropped from both, and each kept item's lines go
 * through render, which resolves placeholders and then translates '&' colour codes.
 */
package de.branotor.progressionenchant.tutorial;

import de.branotor.progressionapi.tutorial.TutorialEntry;
import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressionenchant.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ProgressionEnchantTutorialProviderApi implements TutorialProvider {

    private final Main plugin;

    public ProgressionEnchantTutorialProviderApi(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getProviderId() {
        YamlConfiguration cfg = plugin.tutorialCfg();
        // Lowercased with the root locale, so a configured "ProgressionEnchant" yields
        // "progressionenchant" whatever the server's default locale is.
        return cfg.getString("provider_id", "progressionenchant").toLowerCase(Locale.ROOT);
    }

    @Override
    public String getProviderName() {
        YamlConfiguration cfg = plugin.tutorialCfg();
        return cfg.getString("provider_name", "ProgressionEnchant");
    }

    @Override
    public List<TutorialEntry> getEntries() {
        YamlConfiguration cfg = plugin.tutorialCfg();

        List<TutorialEntry> out = new ArrayList<>();

        // entries.<id> (sections)
        ConfigurationSection entries = cfg.getConfigurationSection("entries");
        if (entries != null) {
            // Only direct children are visited; a child that is a plain value rather than a
            // section is skipped, and its title falls back to the key itself.
            for (String key : entries.getKeys(false)) {
                ConfigurationSection sec = entries.getConfigurationSection(key);
                if (sec == null) continue;

                boolean enabled = sec.getBoolean("enabled", true);
                if (!enabled) continue;

                String title = sec.getString("title", key);
                List<String> lines = sec.getStringList("lines");

                out.add(new TutorialEntry(
                        getProviderName(),
                        title,
                        render(lines)
                ));
            }
        }

        // entries_list (list of maps)
        List<Map<?, ?>> list = cfg.getMapList("entries_list");
        for (Map<?, ?> m : list) {
            if (m == null) continue;

            // Accepts a real Boolean or the strings "true"/"false" in any case; any other value,
            // such as "yes", falls back to enabled.
            boolean enabled = bool(m.get("enabled"), true);
            if (!enabled) continue;

            String title = str(m.get("title"));
            // A missing or blank title becomes "Entry", unlike the section form, which falls back
            // to the key.
            if (title == null) title = "Entry";

            Object lObj = m.get("lines");
            List<String> lines = new ArrayList<>();
            // A non-list "lines" value leaves the entry with no lines; null elements are dropped
            // and others stringified, so 5 becomes "5".
            if (lObj instanceof List<?> l) {
                for (Object o : l) {
                    if (o == null) continue;
                    lines.add(String.valueOf(o));
                }
            }

            out.add(new TutorialEntry(
                    getProviderName(),
                    title,
                    render(lines)
            ));
        }

        return out;
    }

    private List<String> render(List<String> lines) {
        List<String> out = new ArrayList<>();
        if (lines == null) return out;

        for (String line : lines) {
            if (line == null) continue;
            // Placeholders are resolved before colour translation, so '&' codes that come from
            // placeholder values are translated too.
            String s = plugin.configs().resolvePlaceholders(line);
            out.add(ChatColor.translateAlternateColorCodes('&', s));
        }
        return out;
    }

    private static String str(Object o) {
        if (o == null) return null;
        String s = String.valueOf(o).trim();
        // Whitespace-only values count as absent and return null.
        return s.isBlank() ? null : s;
    }

    private static boolean bool(Object o, boolean def) {
        if (o == null) return def;
        if (o instanceof Boolean b) return b;
        String s = String.valueOf(o).trim().toLowerCase(Locale.ROOT);
        if ("true".equals(s)) return true;
        if ("false".equals(s)) return false;
        return def;
    }
}
