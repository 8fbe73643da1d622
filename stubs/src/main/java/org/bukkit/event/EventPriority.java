// Stand-in fuer org.bukkit.event.EventPriority der Paper-API, in Aufrufreihenfolge
package org.bukkit.event;

public enum EventPriority {
    /**
     * Only two here; Bukkit also has LOWEST, LOW, HIGH and MONITOR.
     */
    NORMAL, HIGHEST
}
