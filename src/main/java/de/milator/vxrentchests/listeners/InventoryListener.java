/*
 * Drives the two inventory screens of the rental flow, recognising each by words in the plain-text
 * view title. Clicks in the purchase menu are always cancelled and mapped by slot to a duration
 * and a price; a paid purchase starts the rent and opens the virtual chest. Each player's chest
 * location comes from the GUI service's tracking. Closing either screen unregisters the player,
 * and closing the locker first stores its contents.
 */
package de.milator.vxrentchests.listeners;

import de.milator.vxrentchests.VxRentChests;
import de.milator.vxrentchests.service.RentService;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class InventoryListener implements Listener {
    private final VxRentChests plugin;

    public InventoryListener(VxRentChests plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Titles are reduced to plain text, so colours and formatting do not affect the contains
        // checks below.
        String title = PlainTextComponentSerializer.plainText().serialize(event.getView().title());

        // Kaufmenue
        if (title.contains("Schließfach mieten")) {
            // Cancelled before anything else, so no item can be taken from the menu, even by
            // clicks that lead nowhere.
            event.setCancelled(true);
            if (event.getCurrentItem() == null) return;
            Player player = (Player) event.getWhoClicked();
            Location loc = plugin.getGuiService().getTrackedLocation(player);
            if (loc == null) return;

            handlePurchase(player, loc, event.getRawSlot());
        }
        
        // Schließfach-Inventar
        else if (title.contains("Dein Schließfach")) {
            // Raw slots 26 and 53 are the last top slots of a three-row and a six-row view. A
            // branding item in them cannot be moved, while every other slot stays free to use.
            if (event.getRawSlot() == 26 || event.getRawSlot() == 53) {
                ItemStack item = event.getCurrentItem();
                if (item != null && item.getType() == plugin.getConfigService().getBrandingItem()) {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Slots 10 to 12 are the small offers and 14 to 16 the large ones; any other slot returns
     * without charging. Longer terms multiply the 30-minute base price: with a small price of 10,
     * slot 11 costs 40 for 60 minutes and slot 12 costs 200 for 180 minutes.
     */
    private void handlePurchase(Player player, Location loc, int slot) {
        boolean isLarge = false;
        long duration = 0;
        double price = 0;

        switch (slot) {
            case 10 -> { duration = 30; price = plugin.getConfigService().getPriceSmall(); }
            case 11 -> { duration = 60; price = plugin.getConfigService().getPriceSmall() * 4; }
            case 12 -> { duration = 180; price = plugin.getConfigService().getPriceSmall() * 20; }
            case 14 -> { duration = 30; price = plugin.getConfigService().getPriceLarge(); isLarge = true; }
            case 15 -> { duration = 60; price = plugin.getConfigService().getPriceLarge() * 4; isLarge = true; }
            case 16 -> { duration = 180; price = plugin.getConfigService().getPriceLarge() * 20; isLarge = true; }
            default -> { return; }
        }

        // Money is withdrawn before startRent. closeInventory runs onClose for the purchase title,
        // which unregisters the player before openVirtualChest is called with the location held
        // here.
        if (VxRentChests.getEconomy().has(player, price)) {
            VxRentChests.getEconomy().withdrawPlayer(player, price);
            plugin.getRentService().startRent(player, loc, duration, isLarge);
            player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<green>Du hast diese Truhe für " + duration + " Min gemietet!</green>")));
            player.closeInventory();
            plugin.getRentService().openVirtualChest(player, loc);
        } else {
            player.sendMessage(plugin.getConfigService().getPrefix().append(MiniMessage.miniMessage().deserialize("<red>Du hast nicht genug Geld!</red>")));
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        String title = PlainTextComponentSerializer.plainText().serialize(event.getView().title());
        if (title.contains("Dein Schließfach")) {
            Player player = (Player) event.getPlayer();
            // Without a tracked location, the contents are not stored and the player is not
            // unregistered.
            Location loc = plugin.getGuiService().getTrackedLocation(player);
            if (loc == null) return;

            RentService.ChestInfo info = plugin.getRentService().getChestInfo(loc);
            if (info != null) {
                // Miete waehrend des Oeffnens abgelaufen: Inhalt beschlagnahmen statt ins freie Fach legen
                if (player.getUniqueId().equals(info.getRenterUUID())) info.setStoredItems(event.getInventory().getContents());
                else plugin.getRentService().getConfiscatedItems().put(player.getUniqueId(), event.getInventory().getContents());
                // Saving follows both branches right after the contents are stored. When
                // getChestInfo returns null, nothing is stored or saved, but the player is still
                // unregistered.
                plugin.getStorageService().saveData();
            }
            plugin.getGuiService().unregisterPlayer(player);
        } else if (title.contains("Schließfach mieten")) {
            // Closing the purchase menu, whether by the player or by handlePurchase, only drops
            // the tracked location.
            plugin.getGuiService().unregisterPlayer((Player) event.getPlayer());
        }
    }
}
