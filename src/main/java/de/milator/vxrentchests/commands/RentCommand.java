/*
 * Starts the renting flow for a player. If they hold no active rent and a free linked chest
 * exists, it reports how many chests remain available and opens the purchase menu bound to that
 * chest. Payment and the actual start of the rent happen later, when the player clicks an offer in
 * that menu.
 */
package de.milator.vxrentchests.commands;

import de.milator.vxrentchests.VxRentChests;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class RentCommand implements CommandExecutor {
    private final VxRentChests plugin;

    public RentCommand(VxRentChests plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Nur Spieler!");
            return true;
        }

        // One rent per player: a player who already rents is refused before any free chest is
        // searched.
        if (plugin.getRentService().hasAnyActiveRent(player)) {
            player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Du hast bereits ein Schließfach gemietet! Nutze <yellow>/unrent</yellow> um es abzugeben.</red>")));
            return true;
        }

        Location freeChest = plugin.getRentService().findFreeChest();
        if (freeChest == null) {
            player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Derzeit sind alle Schließfächer belegt!</red>")));
            return true;
        }

        // The count is taken before anything is bought, so the chest just found is still included
        // in it.
        int available = plugin.getRentService().getAvailableChestsCount();
        player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<gray>Es sind aktuell noch <yellow>" + available + "</yellow> Schließfächer verfügbar.</gray>")));

        // Menue oeffnen
        plugin.getGuiService().openPurchaseMenu(player, freeChest);
        player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<green>Ein freies Schließfach wurde für dich gefunden!</green>")));
        return true;
    }
}
