// Stand-in for Bukkit's YamlConfiguration, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.yaml.snakeyaml.*;

public class YamlConfiguration extends FileConfiguration {
    YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    // A missing or empty file gives an empty configuration.
    public static YamlConfiguration loadConfiguration(File file) {
        Map<String, Object> map = null;
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                map = new Yaml().load(reader);
            } catch (IOException e) {
                // Bukkit logs read errors and returns an empty configuration; this stub throws.
                throw new UncheckedIOException(e);
            }
        }
        return new YamlConfiguration(map != null ? map : new LinkedHashMap<>());
    }

    public YamlConfigurationOptions options() {
        return new YamlConfigurationOptions();
    }

    public void save(File file) throws IOException {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(dumper).dump(map));
    }
}
