// Stand-in for Bukkit's PlayerInteractEvent.
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.inventory.*;

/**
 * Cancelling sets a plain flag; Bukkit's denies both block and item use.
 */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.item = item;
        this.hand = hand;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
