// Stand-in fuer org.bukkit.event.Listener der Paper-API
package org.bukkit.event;

public interface Listener {
}
