// Stand-in for Bukkit's NamespacedKey.
package org.bukkit;

import java.util.*;

import org.bukkit.plugin.*;

/**
 * Unlike Bukkit, keys are not validated.
 */
public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public String toString() {
        return namespace + ":" + key;
    }
}
