// Stand-in fuer org.bukkit.command.CommandExecutor der Paper-API
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
