// Stand-in for Bukkit's PlayerDeathEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.*;

/**
 * Extends Event directly, so unlike Bukkit's, which extends EntityDeathEvent, it holds no drops or
 * death message.
 */
public class PlayerDeathEvent extends Event {
    private final Player player;

    public PlayerDeathEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
