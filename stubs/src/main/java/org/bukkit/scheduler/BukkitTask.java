// Stand-in for Bukkit's BukkitTask; nothing calls its members.
package org.bukkit.scheduler;

public interface BukkitTask {
}
