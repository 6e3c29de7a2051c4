// Stand-in for Bukkit's CommandSender, an adventure Audience as in Paper.
package org.bukkit.command;

import net.kyori.adventure.audience.*;

public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String name);
}
