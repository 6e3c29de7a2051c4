// Stand-in for Bukkit's Location, holding the world by name.
package org.bukkit;

public record Location(String world, double x, double y, double z) {
}
