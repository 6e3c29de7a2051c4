// Stand-in for Bukkit's EquipmentSlot, with the hands.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
