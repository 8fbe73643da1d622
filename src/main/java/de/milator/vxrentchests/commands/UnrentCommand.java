/*
 * Ends the player's current rent on request. Players without an active rent get an error;
 * otherwise the rent service cancels the rent and the data is saved so the cancellation persists.
 */
package de.milator.vxrentchests.commands;

import de.milator.vxrentchests.VxRentChests;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class UnrentCommand implements CommandExecutor {
    private final VxRentChests plugin;

    public UnrentCommand(VxRentChests plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Nur Spieler!");
            return true;
        }

        if (!plugin.getRentService().hasAnyActiveRent(player)) {
            player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Du hast aktuell kein Schließfach gemietet!</red>")));
            return true;
        }

        // cancelRent is reached only after hasAnyActiveRent has confirmed that a rent exists.
        plugin.getRentService().cancelRent(player);
        plugin.getStorageService().saveData();

        player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<green>Du hast dein Schließfach erfolgreich abgegeben. Deine Items wurden gelöscht.</green>")));
        return true;
    }
}
