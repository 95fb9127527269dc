/*
 * Loads and holds one YamlConfiguration per feature file in the plugin's data folder and fills
 * {source:path} placeholders in text from them. loadAll is for first use: it creates folders and
 * copies the bundled default when a file is missing, while reloadAll only rereads the files.
 * resolvePlaceholders picks the config by source name in lookup, then walks the dotted path
 * through sections, lists and maps in getByPath. Getters return whatever was last loaded and are
 * null before the first load.
 */
package de.branotor.progressionenchant.config;

import de.branotor.progressionenchant.Main;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    /**
     * Group 1 is the source (no ':' or '}'), group 2 the path (no '}'); "{mending:prefix_error}"
     * gives source "mending" and path "prefix_error". Braces without a colon do not match.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^:}]+):([^}]+)}");

    private final Main plugin;

    /**
     * Each field is replaced by a new object on load or reload, so callers holding an older
     * reference keep the older contents.
     */
    private YamlConfiguration mending;
    private YamlConfiguration luckyDrop;
    private YamlConfiguration silkTouch;

    private YamlConfiguration timber;
    private YamlConfiguration nachwuchs;
    private YamlConfiguration carefulHarvestWhitelist;

    private YamlConfiguration tutorial;

    public ConfigManager(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Unlike reloadAll, this makes sure every file exists first, so it belongs before any getter
     * or placeholder use.
     */
    public void loadAll() {
        mending = loadOrCreate("mending.yml");
        luckyDrop = loadOrCreate("luckydrop.yml");
        silkTouch = loadOrCreate("silktouch.yml");

        timber = loadOrCreate("timber.yml");
        nachwuchs = loadOrCreate("nachwuchs.yml");
        carefulHarvestWhitelist = loadOrCreate("carefulharvestwhitelist.yml");

        tutorial = loadOrCreate("config/tutorial.yml");
    }

    /**
     * Missing files are not created here; loadConfiguration returns an empty configuration for
     * them.
     */
    public void reloadAll() {
        mending = load("mending.yml");
        luckyDrop = load("luckydrop.yml");
        silkTouch = load("silktouch.yml");

        timber = load("timber.yml");
        nachwuchs = load("nachwuchs.yml");
        carefulHarvestWhitelist = load("carefulharvestwhitelist.yml");

        tutorial = load("config/tutorial.yml");
    }

    public YamlConfiguration getMending() { return mending; }
    public YamlConfiguration getLuckyDrop() { return luckyDrop; }
    public YamlConfiguration getSilkTouch() { return silkTouch; }

    public YamlConfiguration getTimber() { return timber; }
    public YamlConfiguration getNachwuchs() { return nachwuchs; }
    public YamlConfiguration getCarefulHarvestWhitelist() { return carefulHarvestWhitelist; }

    public YamlConfiguration getTutorial() { return tutorial; }

    /**
     * Syntax: {source:path}
     * Picks:
     *  - {mending:...}
     *  - {luckydrop:...}
     *  - {silktouch:...}
     *  - {timber:...}
     *  - {nachwuchs:...}
     *  - {carefulharvestwhitelist:...}
     *  - {tutorial:...}
     *
     * Path supports dots for YAML sections, e.g.:
     *  - prefix_error
     *  - entries.0.title
     */
    public String resolvePlaceholders(String input) {
        // Null and empty input are returned unchanged.
        if (input == null || input.isEmpty()) return input;

        Matcher m = PLACEHOLDER.matcher(input);
        StringBuffer sb = new StringBuffer();

        while (m.find()) {
            String source = m.group(1);
            String path = m.group(2);

            Object value = lookup(source, path);
            // Unknown sources and unresolved paths leave the placeholder text as written, so
            // "{foo:bar}" stays "{foo:bar}".
            String rep = (value == null) ? m.group(0) : String.valueOf(value);

            // quoteReplacement stops '$' and '\' in config values from being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }

        m.appendTail(sb);
        return sb.toString();
    }

    private Object lookup(String source, String path) {
        if (source == null || path == null) return null;

        // Only the source is trimmed and lowercased, so "{ Mending :x}" resolves like
        // "{mending:x}".
        source = source.trim().toLowerCase(Locale.ROOT);
        YamlConfiguration cfg = switch (source) {
            case "mending" -> mending;
            case "luckydrop" -> luckyDrop;
            case "silktouch" -> silkTouch;

            case "timber" -> timber;
            case "nachwuchs" -> nachwuchs;
            case "carefulharvestwhitelist" -> carefulHarvestWhitelist;

            case "tutorial" -> tutorial;
            default -> null;
        };

        // A config that has not been loaded yet is null here, and the placeholder stays as
        // written.
        if (cfg == null) return null;
        return getByPath(cfg, path);
    }

    /**
     * Splits the path on dots and steps one part at a time, so list elements can be indexed. Any
     * null step, bad index or non-container value ends with null. Example: "entries.0.title" gets
     * the list "entries", takes element 0 (a Map when the YAML list holds mappings), then reads
     * "title" from it.
     */
    private Object getByPath(YamlConfiguration cfg, String path) {
        Object cur = cfg;
        String[] parts = path.split("\\.");

        for (String part : parts) {
            if (cur == null) return null;

            // YamlConfiguration is itself a ConfigurationSection; this branch just handles the
            // root with the same get call.
            if (cur instanceof YamlConfiguration y) {
                cur = y.get(part);
                continue;
            }

            if (cur instanceof ConfigurationSection sec) {
                cur = sec.get(part);
                continue;
            }

            if (cur instanceof List<?> list) {
                int idx;
                try {
                    idx = Integer.parseInt(part);
                } catch (NumberFormatException ex) {
                    return null;
                }
                // Negative or too-large indexes give null instead of throwing.
                if (idx < 0 || idx >= list.size()) return null;
                cur = list.get(idx);
                continue;
            }

            if (cur instanceof Map<?, ?> map) {
                cur = map.get(part);
                continue;
            }

            // Strings, numbers and other scalars cannot be stepped into, so a path with parts left
            // past one of them gives null.
            return null;
        }

        return cur;
    }

    private YamlConfiguration load(String fileName) {
        File f = new File(plugin.getDataFolder(), fileName);
        return YamlConfiguration.loadConfiguration(f);
    }

    /**
     * Loads YAML from plugin data folder.
     * If missing:
     *  - if embedded resource exists -> copy it (saveResource, replace=false)
     *  - if resource does NOT exist -> create EMPTY file
     */
    private YamlConfiguration loadOrCreate(String fileName) {
        // saveResource and createNewFile both need the folders to exist.
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        File f = new File(plugin.getDataFolder(), fileName);

        // supports config/tutorial.yml etc.
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        if (!f.exists()) {
            try {
                // With replace=false an existing file is never overwritten; the exists check above
                // already skips such files.
                plugin.saveResource(fileName, false);
            } catch (IllegalArgumentException ignored) {
                // resource is missing in jar -> create empty YAML so plugin can run
                plugin.getLogger().warning("Missing embedded resource '" + fileName + "' in jar. Created empty file: " + fileName);
                try {
                    //noinspection ResultOfMethodCallIgnored
                    f.createNewFile();
                } catch (IOException io) {
                    plugin.getLogger().severe("Could not create file: " + f.getAbsolutePath());
                    io.printStackTrace();
                }
            }
        }

        // If creating the file failed, this still returns a configuration, just an empty one.
        return YamlConfiguration.loadConfiguration(f);
    }
}
