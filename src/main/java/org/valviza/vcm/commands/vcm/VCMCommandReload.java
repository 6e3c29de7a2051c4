/*
 * Handles /vcm reload: it rereads config.yml from disk and confirms in green, and hasPermission
 * admits only senders with vcm.admin.
 */
package org.valviza.vcm.commands.vcm;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.valviza.vcm.VCMPlugin;
import org.valviza.vcm.commands.SubCommand;

public class VCMCommandReload extends SubCommand {
    @Override
    public String getName() {
        return "reload";
    }

    @Override
    public String getDescription() {
        return "Reload VCM config.";
    }

    @Override
    public String getSyntax() {
        return "/vcm reload";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Later getConfig reads, such as squeak-on-use and the megaphone settings, see the new
        // values. Megaphones already created keep the name and lore they were built with.
        VCMPlugin.getPlugin().reloadConfig();
        sender.sendMessage(Component.text("VCM config has been reloaded!", NamedTextColor.GREEN));
    }

    @Override
    public boolean hasPermission(CommandSender sender) {
        return sender.hasPermission("vcm.admin");
    }
}
