// Stand-in for Bukkit's PlayerItemHeldEvent.
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.*;

/**
 * Lacks Bukkit's slot getters.
 */
public class PlayerItemHeldEvent extends PlayerEvent implements Cancellable {
    public PlayerItemHeldEvent(Player player) {
        super(player);
    }
}
