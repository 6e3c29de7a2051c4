/*
 * Dispatches /vcm. With no arguments it sends the syntax and description of each subcommand the
 * sender may use. Otherwise it compares args[0] with each name, ignoring case, and either runs the
 * match with the full argument array or refuses a sender who lacks its permission. Completion
 * suggests permitted names that start with the lowercased first argument, and nothing for later
 * arguments.
 */
package org.valviza.vcm.commands.vcm;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.valviza.vcm.commands.SubCommand;

/**
 * Routes `/vcm NAME ...` to its subcommand. Help and completion offer only what the sender may use.
 */
public class VCMCommandManager implements TabExecutor {
    /**
     * The order here sets the order of help lines and completions, and only the first subcommand
     * with a given name can ever run.
     */
    private final List<SubCommand> subCommands = List.of(new VCMCommandGive(), new VCMCommandReload());

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            for (SubCommand sub : subCommands) {
                if (sub.hasPermission(sender)) {
                    sender.sendMessage(Component.text(sub.getSyntax() + " - " + sub.getDescription(), NamedTextColor.GOLD));
                }
            }
            return true;
        }

        for (SubCommand sub : subCommands) {
            if (!sub.getName().equalsIgnoreCase(args[0])) continue;
            if (sub.hasPermission(sender)) {
                sub.execute(sender, args);
            } else {
                sender.sendMessage(Component.text("You do not have sufficient rights to use this!", NamedTextColor.RED));
            }
            // A matching name ends the search even when permission is refused, so a refused sender
            // never sees the unknown-subcommand text.
            return true;
        }

        sender.sendMessage(Component.text("Unknown subcommand. Type /vcm for help.", NamedTextColor.RED));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only the subcommand name is completed.
        if (args.length != 1) return List.of();
        return subCommands.stream()
                .filter(sub -> sub.hasPermission(sender) && sub.getName().startsWith(args[0].toLowerCase()))
                .map(SubCommand::getName)
                .toList();
    }
}
