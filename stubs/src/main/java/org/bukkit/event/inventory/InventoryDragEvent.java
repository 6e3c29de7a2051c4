// Stand-in for Bukkit's InventoryDragEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.*;

/**
 * Holds only who dragged; Bukkit's also carries the view, cursors and dragged slots.
 */
public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(HumanEntity whoClicked) {
        super(whoClicked);
    }
}
