// Stand-in for Bukkit's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.*;

/**
 * Holds only who clicked; Bukkit's also carries the view, slot, click type and action.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    public InventoryClickEvent(HumanEntity whoClicked) {
        super(whoClicked);
    }
}
