// Stand-in for Bukkit's Sound, with the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_HARP, ENTITY_BAT_TAKEOFF
}
