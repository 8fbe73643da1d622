// Stand-in fuer org.bukkit.command.CommandSender der Paper-API
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(String message);
    void sendMessage(Component message);
    boolean hasPermission(String permission);
}
