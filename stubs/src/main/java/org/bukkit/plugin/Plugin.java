// Stand-in for Bukkit's Plugin.
package org.bukkit.plugin;

import java.io.*;
import java.util.logging.*;

public interface Plugin {
    String getName();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    boolean isEnabled();
}
