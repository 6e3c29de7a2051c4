// Stand-in for Bukkit's static access to the running server.
package org.bukkit;

import java.util.*;

import org.bukkit.entity.*;
import org.bukkit.scheduler.*;

public final class Bukkit {
    private static Server server;

    public static Server getServer() {
        return server;
    }

    // The real one refuses a second server; tests start one per case.
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    // What bStats reports about the server
    public static boolean getOnlineMode() {
        return true;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static String getName() {
        return "StandInServer";
    }
}
