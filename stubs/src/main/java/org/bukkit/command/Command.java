// Stand-in fuer org.bukkit.command.Command der Paper-API
package org.bukkit.command;

public class Command {
}
