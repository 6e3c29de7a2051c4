// Stand-in for Bukkit's PlayerSwapHandItemsEvent.
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.*;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
    /**
     * Carries no stacks; Bukkit's also takes both hands' items.
     */
    public PlayerSwapHandItemsEvent(Player player) {
        super(player);
    }
}
