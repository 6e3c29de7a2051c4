// Stand-in for Bukkit's ConfigurationSection.
package org.bukkit.configuration;

public interface ConfigurationSection {
    boolean getBoolean(String path, boolean def);

    double getDouble(String path, double def);
}
