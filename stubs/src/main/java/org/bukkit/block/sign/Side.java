// Stand-in fuer org.bukkit.block.sign.Side der Paper-API
package org.bukkit.block.sign;

public enum Side {
    /**
     * Only FRONT here; Paper also has BACK.
     */
    FRONT
}
