package org.valviza.vcm.commands;

import org.bukkit.command.CommandSender;

/**
 * One `/vcm NAME` subcommand. execute receives the arguments as typed, the name at index 0.
 */
public abstract class SubCommand {
    public abstract String getName();

    public abstract String getDescription();

    public abstract String getSyntax();

    public abstract void execute(CommandSender sender, String[] args);

    public abstract boolean hasPermission(CommandSender sender);
}
