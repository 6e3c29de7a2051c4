// Stand-in for Bukkit's BukkitRunnable.
package org.bukkit.scheduler;

import org.bukkit.*;
import org.bukkit.plugin.*;

public abstract class BukkitRunnable implements Runnable {
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        // Not guarded against scheduling twice, unlike Bukkit.
        return Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
    }
}
