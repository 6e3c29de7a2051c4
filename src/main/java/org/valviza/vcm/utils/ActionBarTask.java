/*
 * Shows every online player an action-bar line naming the players whose megaphone is active. Each
 * run rereads the plugin config, so a change to the toggle or the text applies on the next run.
 */
package org.valviza.vcm.utils;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitRunnable;
import org.valviza.vcm.VCMPlugin;
import org.valviza.vcm.events.MegaphoneListener;

public class ActionBarTask extends BukkitRunnable {

    @Override
    public void run() {
        FileConfiguration config = VCMPlugin.getPlugin().getConfig();

        if (!config.getBoolean("action-bar.enabled", true)) return;

        List<String> activePlayers = MegaphoneListener.getActiveMegaphonePlayers();
        if (activePlayers.isEmpty()) return;

        String players = String.join(", ", activePlayers);
        // Names are joined with ", ", so players A and B give "Now in live: A, B" with the default
        // text.
        String text = config.getString("action-bar.text", "Now in live: {players}")
            .replace("{players}", players);

        Component component = MiniMessage.miniMessage().deserialize(text);
        Bukkit.getOnlinePlayers().forEach(player -> player.sendActionBar(component));
    }
}
