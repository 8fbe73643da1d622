/*
 * Lets a player buy back the items held for them in the rent service's confiscated-items map. The
 * command looks up the stored array by the player's UUID, checks and withdraws the configured
 * recover fee, and hands each item back. Only then is the map entry removed and the data saved, so
 * the saved state never still holds items that were already returned.
 */
package de.milator.vxrentchests.commands;

import de.milator.vxrentchests.VxRentChests;

import java.util.HashMap;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class RecoverCommand implements CommandExecutor {
    private final VxRentChests plugin;

    public RecoverCommand(VxRentChests plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Returning false for a sender that is not a player lets the server show the command's
        // usage text; unlike the other commands, no message of its own is sent.
        if (!(sender instanceof Player player)) return false;

        ItemStack[] items = plugin.getRentService().getConfiscatedItems().get(player.getUniqueId());
        if (items == null) {
            player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Du hast keine beschlagnahmten Items!</red>")));
            return true;
        }

        // The balance check comes before any change, so a player who cannot pay keeps their
        // confiscated entry and loses nothing.
        double fee = plugin.getConfigService().getRecoverFee();
        if (!VxRentChests.getEconomy().has(player, fee)) {
            player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Du brauchst <yellow>" + fee + "$</yellow>, um deine Items freizukaufen!</red>")));
            return true;
        }

        VxRentChests.getEconomy().withdrawPlayer(player, fee);

        // Items zurueck ins Inventar legen
        for (ItemStack item : items) {
            // Null slots from the stored inventory array are skipped. addItem returns whatever did
            // not fit, and those stacks are dropped at the player's location, so nothing is lost
            // when the inventory is full.
            if (item != null) {
                HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);
                if (!leftover.isEmpty()) {
                    for (ItemStack drop : leftover.values()) {
                        player.getWorld().dropItemNaturally(player.getLocation(), drop);
                    }
                }
            }
        }

        plugin.getRentService().getConfiscatedItems().remove(player.getUniqueId());
        plugin.getStorageService().saveData();

        player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<green>Erfolgreich für <yellow>" + fee + "$</yellow> freigekauft! Die Items wurden deinem Inventar hinzugefügt.</green>")));
        return true;
    }
}
