// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Values in insertion order; a nested section is a MemorySection value.
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final String fullPath;

    protected MemorySection() {
        fullPath = "";
    }

    protected MemorySection(MemorySection parent, String key) {
        fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
    }

    // The section holding the last key of path, or null (create=false) when a step is missing.
    private MemorySection holder(String path, boolean create) {
        MemorySection sec = this;
        String[] keys = path.split("\\.", -1);
        for (int i = 0; i < keys.length - 1; i++) {
            Object v = sec.map.get(keys[i]);
            if (!(v instanceof MemorySection)) {
                if (!create) return null;
                v = new MemorySection(sec, keys[i]);
                sec.map.put(keys[i], v);
            }
            sec = (MemorySection) v;
        }
        return sec;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection sub) {
                for (String k : sub.getKeys(true)) out.add(e.getKey() + "." + k);
            }
        }
        return out;
    }

    @Override public boolean contains(String path) { return get(path) != null; }

    @Override public Object get(String path) { return get(path, null); }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection sec = holder(path, false);
        Object v = sec == null ? null : sec.map.get(lastKey(path));
        return v == null ? def : v;
    }

    @Override
    public void set(String path, Object value) {
        // An empty path is stored under the key "" here, and createSection does the same, while
        // Bukkit rejects an empty path with IllegalArgumentException.
        MemorySection sec = holder(path, true);
        // Unlike Bukkit, a null value still creates the missing parent sections through holder, so
        // set("a.b", null) leaves an empty section at "a".
        if (value == null) sec.map.remove(lastKey(path));
        else sec.map.put(lastKey(path), value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection sec = holder(path, true);
        MemorySection created = new MemorySection(sec, lastKey(path));
        sec.map.put(lastKey(path), created);
        return created;
    }

    @Override public String getString(String path) { return getString(path, null); }

    // Any stored value gives its text, e.g. 5 -> "5".
    @Override
    public String getString(String path, String def) {
        Object v = get(path, def);
        return v != null ? v.toString() : def;
    }

    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public double getDouble(String path) { return getDouble(path, 0); }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    @Override public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    // Strings, numbers, booleans and characters as text; other entries are skipped.
    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return out;
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                out.add(String.valueOf(o));
            }
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return out;
        for (Object o : list) {
            if (o instanceof Map<?, ?> m) out.add(m);
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    @Override
    public String toString() {
        // Bukkit also names the root configuration's class; this stub shows only the path.
        return getClass().getSimpleName() + "[path='" + fullPath + "']";
    }
}
