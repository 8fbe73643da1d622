/*
 * Reads the plugin's config file into typed fields that the rest of the code reads through
 * Lombok-generated getters: a chat prefix, the cooldown length in hours, an expiry flag, the
 * branding item for the purchase menu, and chest prices. Text values are MiniMessage strings,
 * turned into Adventure components once per load so callers get ready-made components. Calling
 * loadConfig again rereads the file from disk and replaces every field.
 */
package de.milator.vxrentchests.service;

import de.milator.vxrentchests.VxRentChests;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;

@Getter
public class ConfigService {
    private final VxRentChests plugin;
    private Component prefix;
    private int cooldownHours;
    private boolean keepItemsOnExpire;

    // GUIs / Herzstück
    private Material brandingItem;
    private Component brandingName;
    private List<Component> brandingLore;

    private double priceSmall;
    private double priceLarge;
    private double recoverFee;

    public ConfigService(VxRentChests plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    /**
     * Reloads from disk first so that edits to the file take effect; a missing key falls back to
     * the default passed beside it.
     */
    public void loadConfig() {
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        this.prefix = parse(config.getString("settings.prefix", "<dark_gray>«</dark_gray> <gradient:#00f2fe:#4facfe><b>VxRent</b></gradient> <dark_gray>»</dark_gray> "));
        this.cooldownHours = config.getInt("settings.cooldown-time", 12);
        this.keepItemsOnExpire = config.getBoolean("settings.keep-items-on-expire", true);

        // Material.valueOf needs the exact enum constant name, such as NETHER_STAR; any other name
        // throws IllegalArgumentException, and the fields after it are then not assigned.
        this.brandingItem = Material.valueOf(config.getString("branding.item", "NETHER_STAR"));
        this.brandingName = parse(config.getString("branding.name", "<gradient:#ff0844:#ffb199><b>Premium Schließfächer</b></gradient>"));
        // There is no default here: a missing lore key gives an empty list from getStringList, so
        // the branding item shows no lore.
        this.brandingLore = config.getStringList("branding.lore").stream().map(this::parse).collect(Collectors.toList());

        this.priceSmall = config.getDouble("prices.small", 5000);
        this.priceLarge = config.getDouble("prices.large", 10000);
        this.recoverFee = config.getDouble("prices.recover", 50000);
    }

    private Component parse(String input) {
        return MiniMessage.miniMessage().deserialize(input);
    }
}
