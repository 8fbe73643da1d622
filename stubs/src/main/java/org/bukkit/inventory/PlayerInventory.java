// Stand-in fuer org.bukkit.inventory.PlayerInventory der Paper-API: 36 Plaetze
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(36, Component.text("Inventar")); }

    // Freie Plaetze fuellen, den Rest zurueckgeben
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // Only empty slots are used here, while Paper first merges into matching partial
            // stacks.
            int slot = Arrays.asList(getContents()).indexOf(null);
            if (slot < 0) leftover.put(i, items[i]);
            else setItem(slot, items[i]);
        }
        return leftover;
    }
}
