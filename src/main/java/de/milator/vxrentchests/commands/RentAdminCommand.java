/*
 * Handles the admin command for rentable chests, gated by the vxrentchests.admin permission. The
 * argument count and first word pick the action: link toggles whether the chest the player looks
 * at is rentable, reset clears a player's cooldown, and addtime, removetime or settime change an
 * active rent by a number of minutes through the rent service. Each action that changes state
 * saves data afterwards, and subcommand names are matched ignoring case. Any argument shape that
 * matches none of them falls through to the help text.
 */
package de.milator.vxrentchests.commands;

import de.milator.vxrentchests.VxRentChests;

import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class RentAdminCommand implements CommandExecutor {
    private final VxRentChests plugin;

    public RentAdminCommand(VxRentChests plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The permission check comes first, so a sender without it gets only the denial and never
        // the help text.
        if (!sender.hasPermission("vxrentchests.admin")) {
            sender.sendMessage(MiniMessage.miniMessage().deserialize("<red>Keine Berechtigung!"));
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("link")) {
            if (sender instanceof Player player) {
                // The target is the first block within 5 blocks along the player's view, and only
                // chests and trapped chests are accepted.
                Block target = player.getTargetBlockExact(5);
                if (target != null && (target.getType() == Material.CHEST || target.getType() == Material.TRAPPED_CHEST)) {
                    // Linking toggles: running the same command on a linked chest unlinks it. Data
                    // is saved in both cases.
                    if (plugin.getRentService().isLinked(target.getLocation())) {
                        plugin.getRentService().unlink(target.getLocation());
                        player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Link entfernt!</red>")));
                    } else {
                        plugin.getRentService().link(target.getLocation());
                        player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<green>Truhe als Miet-Objekt verlinkt!</green>")));
                    }
                    plugin.getStorageService().saveData();
                } else {
                    player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Schau auf eine Truhe!</red>")));
                }
            } else {
                sender.sendMessage("Nur Spieler!");
            }
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("reset")) {
            // The second argument is first tried as the name of an online player. If no one online
            // has that name, it must parse as a UUID, which lets an admin reset offline players.
            // For example, an offline player's UUID string resolves through UUID.fromString, while
            // an offline player's name fails and ends the command.
            Player target = Bukkit.getPlayer(args[1]);
            UUID uuid;
            if (target != null) {
                uuid = target.getUniqueId();
            } else {
                // Fallback fuer Offline-Spieler
                try {
                    uuid = UUID.fromString(args[1]);
                } catch (Exception e) {
                    sender.sendMessage(MiniMessage.miniMessage().deserialize("<red>Spieler nicht online oder ungültige UUID!"));
                    return true;
                }
            }

            plugin.getRentService().resetCooldown(uuid);
            // The confirmation echoes the raw argument, whether a name or a UUID, exactly as it
            // was typed.
            sender.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<green>Cooldown für " + args[1] + " zurückgesetzt!</green>")));
            plugin.getStorageService().saveData();
            return true;
        }

        // Zeit-Management Befehle
        if (args.length == 3) {
            String sub = args[0].toLowerCase();
            if (sub.equals("addtime") || sub.equals("removetime") || sub.equals("settime")) {
                // Unlike reset, time changes need the target to be online, since modifyRentTime
                // takes a Player.
                Player targetPlayer = Bukkit.getPlayer(args[1]);
                if (targetPlayer == null) {
                    sender.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Spieler nicht online!</red>")));
                    return true;
                }
                long minutes;
                try {
                    // Minutes must parse as a whole long, so a value such as 1.5 ends the command
                    // with an error. Negative numbers parse and are passed on unchanged.
                    minutes = Long.parseLong(args[2]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Ungültige Minutenzahl!</red>")));
                    return true;
                }

                // The lowercased subcommand is passed on as the mode, so the rent service decides
                // how addtime, removetime and settime differ. A false result is reported as the
                // player having no active locker, and no save happens then.
                if (plugin.getRentService().modifyRentTime(targetPlayer, sub, minutes)) {
                    sender.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<green>Die Zeit von " + targetPlayer.getName() + " wurde erfolgreich angepasst!</green>")));
                    plugin.getStorageService().saveData();
                } else {
                    sender.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Spieler hat kein aktives Schließfach!</red>")));
                }
                return true;
            }
        }

        // Reached with no arguments, an unknown subcommand, or a known subcommand with the wrong
        // argument count, such as link with an extra word.
        sender.sendMessage(MiniMessage.miniMessage().deserialize("<dark_gray>«</dark_gray> <gradient:#00f2fe:#4facfe><b>VxRent Admin Help</b></gradient> <dark_gray>»</dark_gray>"));
        sender.sendMessage(MiniMessage.miniMessage().deserialize("<dark_gray>▶</dark_gray> <gray>/rent-admin link</gray> <dark_gray>-</dark_gray> <aqua>Link/Unlink Truhe</aqua>"));
        sender.sendMessage(MiniMessage.miniMessage().deserialize("<dark_gray>▶</dark_gray> <gray>/rent-admin reset <Player></gray> <dark_gray>-</dark_gray> <aqua>Cooldown zurücksetzen</aqua>"));
        sender.sendMessage(MiniMessage.miniMessage().deserialize("<dark_gray>▶</dark_gray> <gray>/rent-admin act</gray> <dark_gray>-</dark_gray> <aqua>addtime/removetime/settime <Player> <Minuten></aqua>"));
        return true;
    }
}
