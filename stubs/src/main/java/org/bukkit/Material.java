// Stand-in for Bukkit's Material, with the items used here.
package org.bukkit;

import java.util.*;

public enum Material {
    AIR, CARROT_ON_A_STICK;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
