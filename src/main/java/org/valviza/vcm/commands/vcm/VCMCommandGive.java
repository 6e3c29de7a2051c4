/*
 * Gives one megaphone item, either to the online player named in args[1] or, when no name follows,
 * to a sender who is a player; an unknown name or a console call without a name only gets a red
 * message. hasPermission allows only holders of vcm.admin, but execute does not check it, so the
 * caller must do so first.
 */
package org.valviza.vcm.commands.vcm;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.valviza.vcm.VCMPlugin;
import org.valviza.vcm.commands.SubCommand;

public class VCMCommandGive extends SubCommand {
    @Override
    public String getName() {
        return "give";
    }

    @Override
    public String getDescription() {
        return "Give a megaphone to yourself or a player.";
    }

    @Override
    public String getSyntax() {
        return "/vcm give [player]";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        Player target;
        // args[0] is the subcommand name, so the player name is at index 1 and anything after it
        // is ignored.
        if (args.length > 1) {
            // Only a whole-name match counts, so a prefix such as Ale does not find Alex.
            target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                sender.sendMessage(Component.text("Player " + args[1] + " is not online.", NamedTextColor.RED));
                return;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            sender.sendMessage(Component.text("The console must name a player.", NamedTextColor.RED));
            return;
        }

        // Built from the current config, so a reload changes the next megaphone given.
        target.getInventory().addItem(VCMPlugin.getMegaphoneItem().create());
        sender.sendMessage(Component.text("Gave a megaphone to " + target.getName() + ".", NamedTextColor.GREEN));
    }

    @Override
    public boolean hasPermission(CommandSender sender) {
        return sender.hasPermission("vcm.admin");
    }
}
