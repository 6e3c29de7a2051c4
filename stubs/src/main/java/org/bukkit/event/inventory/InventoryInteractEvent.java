// Stand-in for Bukkit's InventoryInteractEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.*;
import org.bukkit.event.*;

public abstract class InventoryInteractEvent extends Event implements Cancellable {
    private final HumanEntity whoClicked;
    /**
     * Plain flag, unlike Bukkit, which maps cancelling to a deny Result.
     */
    private boolean cancelled;

    protected InventoryInteractEvent(HumanEntity whoClicked) {
        this.whoClicked = whoClicked;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
