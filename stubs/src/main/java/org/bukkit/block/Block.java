// Stand-in fuer org.bukkit.block.Block der Paper-API
package org.bukkit.block;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    final Component[] lines = new Component[4];

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        Arrays.fill(lines, Component.empty());
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public Location getLocation() { return new Location(world, x, y, z); }

    // Nur Schilder haben hier einen Zustand
    public BlockState getState() { return type.name().contains("SIGN") ? new Sign(this) : null; }

    public Component[] getLines() { return lines.clone(); }
}
