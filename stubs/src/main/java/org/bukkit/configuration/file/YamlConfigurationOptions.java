// Stand-in for Bukkit's YamlConfigurationOptions; it keeps nothing, see FileConfiguration.addDefault.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    public YamlConfigurationOptions copyDefaults(boolean value) {
        return this;
    }

    public YamlConfigurationOptions header(String value) {
        return this;
    }
}
