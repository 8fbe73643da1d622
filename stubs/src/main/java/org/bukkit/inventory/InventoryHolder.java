// Stand-in fuer org.bukkit.inventory.InventoryHolder der Paper-API
package org.bukkit.inventory;

public interface InventoryHolder {
}
