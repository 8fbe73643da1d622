/*
 * Plugin entry point: onEnable copies the default config, takes the Vault economy if one is
 * registered, builds the services and restores saved rent data. It then binds four commands and
 * two listeners and starts a one-second timer, and onDisable writes the data back. Lombok's
 * @Getter gives every field a getter, so commands, listeners and services reach one another
 * through the plugin they receive. The static economy stays null when no provider is registered.
 */
package de.milator.vxrentchests;

import de.milator.vxrentchests.commands.RecoverCommand;
import de.milator.vxrentchests.commands.RentAdminCommand;
import de.milator.vxrentchests.commands.RentCommand;
import de.milator.vxrentchests.commands.UnrentCommand;
import de.milator.vxrentchests.listeners.ChestInteractListener;
import de.milator.vxrentchests.listeners.InventoryListener;
import de.milator.vxrentchests.service.ConfigService;
import de.milator.vxrentchests.service.GuiService;
import de.milator.vxrentchests.service.RentService;
import de.milator.vxrentchests.service.StorageService;

import lombok.Getter;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

@Getter
public class VxRentChests extends JavaPlugin {
    @Getter private static Economy economy;
    private ConfigService configService;
    private RentService rentService;
    private GuiService guiService;
    private StorageService storageService;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        // Vault Economy einhaken
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) economy = rsp.getProvider();
        else getLogger().severe("Keine Vault Economy gefunden!");

        // RentService must exist before loadData runs, because loadData passes the file to
        // getRentService().loadFrom.
        configService = new ConfigService(this);
        rentService = new RentService(this);
        guiService = new GuiService(this);
        storageService = new StorageService(this);
        storageService.loadData();

        getCommand("rent").setExecutor(new RentCommand(this));
        getCommand("unrent").setExecutor(new UnrentCommand(this));
        getCommand("rent-recover").setExecutor(new RecoverCommand(this));
        getCommand("rent-admin").setExecutor(new RentAdminCommand(this));

        getServer().getPluginManager().registerEvents(new ChestInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new InventoryListener(this), this);

        // Jede Sekunde: Mieten ablaufen lassen und Schilder aktualisieren
        getServer().getScheduler().runTaskTimer(this, rentService::updateAllSigns, 20L, 20L);
    }

    @Override
    public void onDisable() {
        // The field is null when onEnable stopped before creating the service, and then there is
        // nothing to save.
        if (storageService != null) storageService.saveData();
    }
}
