// Stand-in fuer org.bukkit.inventory.InventoryView der Paper-API
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    public Component title() { return top.title(); }
    public Inventory getTopInventory() { return top; }
    public Player getPlayer() { return player; }

    // Rohe Slots: erst das obere Inventar, dann das des Spielers
    public ItemStack getItem(int rawSlot) {
        if (rawSlot < 0) return null;
        if (rawSlot < top.getSize()) return top.getItem(rawSlot);
        // This is a direct mapping, while Paper lists player slots 9 to 35 before hotbar slots.
        int slot = rawSlot - top.getSize();
        return slot < player.getInventory().getSize() ? player.getInventory().getItem(slot) : null;
    }
}
