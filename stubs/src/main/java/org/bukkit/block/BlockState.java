// Stand-in fuer org.bukkit.block.BlockState der Paper-API
package org.bukkit.block;

public interface BlockState {
    boolean update();
}
