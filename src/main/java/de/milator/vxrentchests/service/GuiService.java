/*
 * Builds the 27-slot rent purchase menu and keeps, for each player, the location of the rentable
 * chest that an open menu or virtual chest belongs to. openPurchaseMenu first asks RentService
 * whether the player is still on cooldown. If not, it lays out six priced chest offers plus a
 * branding item taken from ConfigService, and records the location once the menu is open.
 * RentService calls registerOpenVirtualChest when it shows a stored chest, so both kinds of screen
 * share one map; other code reads it with getTrackedLocation and clears it with unregisterPlayer.
 */
package de.milator.vxrentchests.service;

import de.milator.vxrentchests.VxRentChests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiService {
    private final VxRentChests plugin;
    /**
     * Holds one entry per player UUID; a newer put for the same player replaces the older
     * location, and entries stay until unregisterPlayer removes them.
     */
    private final Map<UUID, Location> openVirtualChests = new HashMap<>();

    public GuiService(VxRentChests plugin) {
        this.plugin = plugin;
    }

    public void openPurchaseMenu(Player player, Location loc) {
        if (!plugin.getRentService().canRent(player)) {
            // The cooldown is in milliseconds; dividing by 1000 gives seconds, which are split
            // below into hours and minutes, so 5,430,000 ms becomes 5430 s and is shown as 1h 30m.
            // canRent being false means the cooldown end is still ahead, so the value is positive
            // here.
            long remaining = plugin.getRentService().getCooldownRemaining(player) / 1000;
            player.sendMessage(plugin.getConfigService().getPrefix().append(
                    MiniMessage.miniMessage().deserialize("<red>Du bist noch im Cooldown! Restzeit: " +
                            (remaining / 3600) + "h " + ((remaining % 3600) / 60) + "m</red>")));
            return;
        }

        // A null holder and 27 slots give a three-row chest view that is not tied to any block.
        Inventory inv = Bukkit.createInventory(null, 27, MiniMessage.miniMessage().deserialize("<dark_gray><b>Schließfach mieten</b></dark_gray>"));

        // Every slot gets this nameless pane first; the offer items below overwrite only slots 10,
        // 11, 12, 14, 15, 16 and 26, and all other slots keep the filler.
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.displayName(Component.empty());
        filler.setItemMeta(fillerMeta);
        // The prices shown are the configured base price times 1, 4 and 20 for 30 minutes, 1 hour
        // and 3 hours. With the default small price of 5000, the small offers read 5000.0€,
        // 20000.0€ and 100000.0€, because a double is concatenated with a decimal point.
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, filler);

        // 30 Min Tier 1 (Slot 10)
        inv.setItem(10, createItem(Material.CHEST, "<gradient:#00b09b:#96c93d><b>Kleine Truhe (30 Min)</b></gradient>",
                List.of("", "<dark_gray>▶</dark_gray> <gray>Preis:</gray> <gold><b>" + plugin.getConfigService().getPriceSmall() + "€</b></gold>", "<dark_gray>▶</dark_gray> <gray>Größe:</gray> <aqua>27 Slots</aqua>", "")));

        // 1 Stunde Tier 1 (Slot 11)
        inv.setItem(11, createItem(Material.CHEST, "<gradient:#00b09b:#96c93d><b>Kleine Truhe (1 Std)</b></gradient>",
                List.of("", "<dark_gray>▶</dark_gray> <gray>Preis:</gray> <gold><b>" + (plugin.getConfigService().getPriceSmall() * 4) + "€</b></gold>", "<dark_gray>▶</dark_gray> <gray>Größe:</gray> <aqua>27 Slots</aqua>", "")));

        // 3 Stunden Tier 1 (Slot 12)
        inv.setItem(12, createItem(Material.CHEST, "<gradient:#00b09b:#96c93d><b>Kleine Truhe (3 Std)</b></gradient>",
                List.of("", "<dark_gray>▶</dark_gray> <gray>Preis:</gray> <gold><b>" + (plugin.getConfigService().getPriceSmall() * 20) + "€</b></gold>", "<dark_gray>▶</dark_gray> <gray>Größe:</gray> <aqua>27 Slots</aqua>", "")));

        // 30 Min Tier 2 (Slot 14)
        inv.setItem(14, createItem(Material.ENDER_CHEST, "<gradient:#f12711:#f5af19><b>Große Truhe (30 Min)</b></gradient>",
                List.of("", "<dark_gray>▶</dark_gray> <gray>Preis:</gray> <gold><b>" + plugin.getConfigService().getPriceLarge() + "€</b></gold>", "<dark_gray>▶</dark_gray> <gray>Größe:</gray> <light_purple>54 Slots</light_purple>", "")));

        // 1 Stunde Tier 2 (Slot 15)
        inv.setItem(15, createItem(Material.ENDER_CHEST, "<gradient:#f12711:#f5af19><b>Große Truhe (1 Std)</b></gradient>",
                List.of("", "<dark_gray>▶</dark_gray> <gray>Preis:</gray> <gold><b>" + (plugin.getConfigService().getPriceLarge() * 4) + "€</b></gold>", "<dark_gray>▶</dark_gray> <gray>Größe:</gray> <light_purple>54 Slots</light_purple>", "")));

        // 3 Stunden Tier 2 (Slot 16)
        inv.setItem(16, createItem(Material.ENDER_CHEST, "<gradient:#f12711:#f5af19><b>Große Truhe (3 Std)</b></gradient>",
                List.of("", "<dark_gray>▶</dark_gray> <gray>Preis:</gray> <gold><b>" + (plugin.getConfigService().getPriceLarge() * 20) + "€</b></gold>", "<dark_gray>▶</dark_gray> <gray>Größe:</gray> <light_purple>54 Slots</light_purple>", "")));

        // Branding Item (Slot 26)
        inv.setItem(26, createInfoItem());

        // The location is stored only after the menu opens, and not at all when the cooldown
        // branch returned early.
        player.openInventory(inv);
        openVirtualChests.put(player.getUniqueId(), loc);
    }

    /**
     * Does the same bookkeeping as the purchase menu, so a tracked location alone does not tell
     * which of the two screens the player has open.
     */
    public void registerOpenVirtualChest(Player player, Location loc, Inventory inv) {
        openVirtualChests.put(player.getUniqueId(), loc);
    }

    /**
     * Returns null when nothing is tracked for the player.
     */
    public Location getTrackedLocation(Player player) {
        return openVirtualChests.get(player.getUniqueId());
    }

    public void unregisterPlayer(Player player) {
        openVirtualChests.remove(player.getUniqueId());
    }

    /**
     * Each lore string is parsed separately, so a MiniMessage tag left open in one line does not
     * carry into the next; empty strings become blank lore lines.
     */
    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MiniMessage.miniMessage().deserialize(name));
        List<Component> components = new ArrayList<>();
        for (String line : lore) components.add(MiniMessage.miniMessage().deserialize(line));
        meta.lore(components);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Uses the components ConfigService parsed at its last load, so a config reload changes the
     * branding of menus opened afterwards.
     */
    private ItemStack createInfoItem() {
        ItemStack item = new ItemStack(plugin.getConfigService().getBrandingItem());
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.getConfigService().getBrandingName());
        meta.lore(plugin.getConfigService().getBrandingLore());
        item.setItemMeta(meta);
        return item;
    }
}
