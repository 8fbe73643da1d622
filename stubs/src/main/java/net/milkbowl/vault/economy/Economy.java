// Stand-in fuer net.milkbowl.vault.economy.Economy der Vault-API
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
    boolean has(Player player, double amount);
    boolean withdrawPlayer(Player player, double amount);
}
