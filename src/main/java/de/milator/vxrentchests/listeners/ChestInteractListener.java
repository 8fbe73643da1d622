/*
 * Takes over clicks on chests linked as rentable so the normal chest never opens. A free chest
 * opens the purchase menu unless the player already rents one. A rented chest opens its virtual
 * inventory for the renter and refuses everyone else.
 */
package de.milator.vxrentchests.listeners;

import de.milator.vxrentchests.VxRentChests;
import de.milator.vxrentchests.service.RentService;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

public class ChestInteractListener implements Listener {
    private final VxRentChests plugin;

    public ChestInteractListener(VxRentChests plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST priority lets this handler act after handlers of lower priority, and it cancels the
     * event for every linked chest. The click action is not checked, so any interaction with a
     * linked chest, including a left-click, follows this path.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSpawnChestInteract(PlayerInteractEvent event) {
        if (event.getClickedBlock() == null) return;
        Material type = event.getClickedBlock().getType();
        if (type != Material.CHEST && type != Material.TRAPPED_CHEST) return;

        Location loc = event.getClickedBlock().getLocation();
        // Unlinked chests return before the event is cancelled, so ordinary chests behave as
        // usual.
        if (!plugin.getRentService().isLinked(loc)) return;

        event.setCancelled(true);
        RentService.ChestInfo info = plugin.getRentService().getChestInfo(loc);
        
        if (info.getRenterUUID() == null) {
            // Nicht gemietet
            if (plugin.getRentService().hasAnyActiveRent(event.getPlayer())) {
                event.getPlayer().sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Du hast bereits ein Schließfach gemietet! Nutze <yellow>/unrent</yellow> um es abzugeben.</red>")));
            } else {
                plugin.getGuiService().openPurchaseMenu(event.getPlayer(), loc);
            }
        } else {
            // Vermietet
            if (info.getRenterUUID().equals(event.getPlayer().getUniqueId())) {
                plugin.getRentService().openVirtualChest(event.getPlayer(), loc);
            } else {
                event.getPlayer().sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Dieses Schließfach ist bereits von jemand anderem gemietet!</red>")));
            }
        }
    }
}
