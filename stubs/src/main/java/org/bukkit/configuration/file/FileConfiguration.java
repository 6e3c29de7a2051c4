// Stand-in for Bukkit's FileConfiguration: dotted paths into SnakeYAML's nested maps.
package org.bukkit.configuration.file;

import java.util.*;

import org.bukkit.configuration.*;

public abstract class FileConfiguration implements ConfigurationSection {
    protected final Map<String, Object> map;

    FileConfiguration(Map<String, Object> map) {
        this.map = map;
    }

    public Object get(String path) {
        Object value = map;
        for (String part : path.split("\\.")) {
            value = value instanceof Map<?, ?> m ? m.get(part) : null;
        }
        return value;
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public List<String> getStringList(String path) {
        // Bukkit keeps only strings and primitive wrappers; this stub converts every element.
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    // A section reads like a configuration of its own.
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new YamlConfiguration((Map<String, Object>) m) : null;
    }

    // Copied at once, as save does after copyDefaults(true), the only use here
    public void addDefault(String path, Object value) {
        map.putIfAbsent(path, value);
    }
}
