// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import org.bukkit.*;

public interface Player extends HumanEntity {
    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
