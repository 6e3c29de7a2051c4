// Stand-in for Bukkit's PlayerInventory.
package org.bukkit.inventory;

import java.util.*;

public interface PlayerInventory {
    ItemStack getItemInMainHand();

    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
