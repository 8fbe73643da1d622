// Stand-in fuer org.bukkit.Material der Paper-API: nur die genutzten Arten
package org.bukkit;

/**
 * Only these constants exist here; Paper's Material has many more.
 */
public enum Material {
    AIR, STONE, CHEST, TRAPPED_CHEST, ENDER_CHEST, BLACK_STAINED_GLASS_PANE, OAK_SIGN, NETHER_STAR, DIAMOND, GOLD_INGOT
}
