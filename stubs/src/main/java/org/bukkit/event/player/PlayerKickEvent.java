// Stand-in for Bukkit's PlayerKickEvent.
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.*;

public class PlayerKickEvent extends PlayerEvent implements Cancellable {
    /**
     * Takes only the player; Bukkit's constructor also takes the kick and leave messages.
     */
    public PlayerKickEvent(Player player) {
        super(player);
    }
}
