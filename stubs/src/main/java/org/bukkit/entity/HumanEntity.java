// Stand-in for Bukkit's HumanEntity.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.command.*;
import org.bukkit.inventory.*;

/**
 * Extends CommandSender directly, not through Entity and LivingEntity as in Bukkit.
 */
public interface HumanEntity extends CommandSender {
    UUID getUniqueId();

    PlayerInventory getInventory();
}
