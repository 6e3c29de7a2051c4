// Stand-in for Bukkit's PlayerEvent, with the flag of cancellable subclasses.
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.*;

public abstract class PlayerEvent extends Event {
    protected final Player player;
    /**
     * Bukkit's PlayerEvent has no cancel flag; here every subclass gets one.
     */
    private boolean cancelled;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public final Player getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
