// Stand-in fuer org.bukkit.block.Sign der Paper-API: nur die Vorderseite
package org.bukkit.block;

import net.kyori.adventure.text.Component;

import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public class Sign implements BlockState, SignSide {
    private final Block block;
    private final Component[] lines;

    public Sign(Block block) {
        this.block = block;
        this.lines = block.getLines();
    }

    /**
     * Any side returns the front here, while Paper keeps front and back text separate.
     */
    public SignSide getSide(Side side) { return this; }

    @Override
    public void line(int index, Component line) { lines[index] = line; }

    // Zeilen auf den Block schreiben
    @Override
    public boolean update() {
        System.arraycopy(lines, 0, block.lines, 0, lines.length);
        return true;
    }
}
