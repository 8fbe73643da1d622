// Stand-in fuer org.bukkit.entity.Player der Paper-API
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
    private final UUID uniqueId;
    private final String name;
    private final Location location;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private boolean op;
    private Block target;
    private InventoryView openView;

    public Player(String name, Location location) {
        // UUID wie im Offline-Modus aus dem Namen
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.name = name;
        this.location = location;
    }

    public UUID getUniqueId() { return uniqueId; }
    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public List<String> getMessages() { return messages; }
    public InventoryView getOpenView() { return openView; }
    public void setOp(boolean op) { this.op = op; }
    public void lookAt(Block block) { this.target = block; }

    public Block getTargetBlockExact(int maxDistance) {
        // Only the block set by lookAt counts, measured from the feet, while Paper ray-traces from
        // the eyes.
        return target != null && target.getLocation().distance(location) <= maxDistance ? target : null;
    }

    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(inventory, this);
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView view = openView;
        openView = null;
        Bukkit.getServer().callEvent(new InventoryCloseEvent(view));
    }

    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(Component message) { sendMessage(PlainTextComponentSerializer.plainText().serialize(message)); }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }
}
