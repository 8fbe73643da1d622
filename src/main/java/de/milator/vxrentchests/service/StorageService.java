/*
 * Keeps rent state in data.yml under the plugin folder. saveData has RentService write into a new
 * YamlConfiguration and stores it, logging a failure instead of throwing, and loadData hands the
 * read file to RentService.loadFrom. Static helpers turn locations into key strings and item
 * arrays into Base64 text of a Bukkit object stream.
 */
package de.milator.vxrentchests.service;

import de.milator.vxrentchests.VxRentChests;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class StorageService {
    private final VxRentChests plugin;
    private final File dataFile;

    public StorageService(VxRentChests plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
    }

    public void saveData() {
        // A fresh configuration on each save means the file holds only what saveTo writes this
        // time.
        YamlConfiguration config = new YamlConfiguration();
        plugin.getRentService().saveTo(config);
        try {
            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("data.yml konnte nicht gespeichert werden: " + e.getMessage());
        }
    }

    // Ohne Datei ist noch nichts gespeichert
    public void loadData() {
        plugin.getRentService().loadFrom(YamlConfiguration.loadConfiguration(dataFile));
    }

    // world,x,y,z in Blockkoordinaten, ohne Punkte (dient als YAML-Schluessel)
    public static String locationToString(Location loc) {
        // Coordinates are floored, so x = -3.7 becomes -4, as in "world,-4,64,10".
        return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    public static Location stringToLocation(String str) {
        if (str == null) return null;
        String[] parts = str.split(",");
        World world = Bukkit.getWorld(parts[0]);
        // An unknown world or a part count other than four gives null, but a non-numeric
        // coordinate still throws NumberFormatException.
        if (world == null || parts.length != 4) return null;
        return new Location(world, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }

    // Alle Slots, auch leere, in einen Base64-Text
    public static String itemStackArrayToBase64(ItemStack[] items) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
                // The count goes first so the reader can size the array, and empty slots are
                // written as null objects and read back as null.
                out.writeInt(items.length);
                for (ItemStack item : items) out.writeObject(item);
            }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ItemStack[] itemStackArrayFromBase64(String data) throws IOException, ClassNotFoundException {
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            // Invalid Base64 throws IllegalArgumentException before any object is read.
            ItemStack[] items = new ItemStack[in.readInt()];
            for (int i = 0; i < items.length; i++) items[i] = (ItemStack) in.readObject();
            return items;
        }
    }
}
