// Stand-in for Bukkit's Item, a dropped stack in the world.
package org.bukkit.entity;

import org.bukkit.inventory.*;

public interface Item {
    ItemStack getItemStack();
}
