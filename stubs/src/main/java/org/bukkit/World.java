// Stand-in fuer org.bukkit.World der Paper-API
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<ItemStack> droppedItems = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z));
    }

    /**
     * Ignores the location and returns nothing, while Paper spawns and returns an Item entity.
     */
    public void dropItemNaturally(Location location, ItemStack item) { droppedItems.add(item); }
    public List<ItemStack> getDroppedItems() { return droppedItems; }
}
