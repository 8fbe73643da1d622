// Stand-in fuer einen Paper-Server mit Economy-Plugin: laedt das Plugin aus plugin.yml und nimmt Konsolenzeilen an
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    private final Server server = new Server();
    private final World world = server.createWorld("world");
    private final Bank bank = new Bank();
    private final List<String> consoleMessages = new ArrayList<>();
    private final JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            consoleMessages.add(message);
            System.out.println(message);
        }

        @Override
        public void sendMessage(Component message) { sendMessage(plain(message)); }

        @Override
        public boolean hasPermission(String permission) { return true; }
    };

    // Kontostaende je Spieler-UUID, wie sie ein Economy-Plugin fuehrt
    public static class Bank implements Economy {
        private final Map<UUID, Double> balances = new HashMap<>();

        public double getBalance(Player player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }
        public void deposit(Player player, double amount) { balances.merge(player.getUniqueId(), amount, Double::sum); }

        @Override
        public boolean has(Player player, double amount) { return getBalance(player) >= amount; }

        @Override
        public boolean withdrawPlayer(Player player, double amount) {
            // Vault's withdrawPlayer returns an EconomyResponse; here it returns a boolean and,
            // with too little money, withdraws nothing and gives false.
            if (!has(player, amount)) return false;
            deposit(player, -amount);
            return true;
        }
    }

    // Plugin laden wie ein Server: Hauptklasse und Befehle aus plugin.yml, Datenordner plugins/<name>
    @SuppressWarnings("unchecked")
    public StandInServer(File pluginsFolder) throws Exception {
        Bukkit.setServer(server);
        server.register(Economy.class, bank);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, new File(pluginsFolder, name), name, (Map<String, Map<String, Object>>) description.get("commands"));
        // Enables the plugin directly; a real server calls onLoad first.
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer(new File("plugins"));
        System.out.println("Server bereit, world geladen. 'stop' beendet.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (line.isBlank()) continue;
            try {
                String out = standIn.handle(line);
                if (!out.isEmpty()) System.out.println(out);
            } catch (RuntimeException e) {
                System.out.println("Fehler: " + e);
            }
        }
        standIn.stop();
    }

    /**
     * Only calls onDisable; a real shutdown also cancels the plugin's tasks and unregisters its
     * listeners.
     */
    public void stop() { plugin.onDisable(); }
    public JavaPlugin getPlugin() { return plugin; }
    public Bank getBank() { return bank; }
    public World getWorld() { return world; }
    public List<String> getConsoleMessages() { return consoleMessages; }

    // Eine Konsolenzeile ausfuehren; gibt die Antwort des Servers zurueck
    public String handle(String line) {
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "join" -> server.addPlayer(new Player(a[1], new Location(world, 0, 64, 0)));
            case "op" -> player(a[1]).setOp(true);
            case "money" -> {
                bank.deposit(player(a[1]), Double.parseDouble(a[2]));
                return "Kontostand " + bank.getBalance(player(a[1]));
            }
            case "setblock" -> block(a, 1).setType(Material.valueOf(a[4]));
            case "look" -> player(a[1]).lookAt(block(a, 2));
            case "rightclick" -> {
                PlayerInteractEvent event = new PlayerInteractEvent(player(a[1]), player(a[1]).getTargetBlockExact(5));
                server.callEvent(event);
                return event.isCancelled() ? "abgebrochen" : "";
            }
            case "click" -> {
                if (player(a[1]).getOpenView() == null) return "kein Inventar offen";
                InventoryClickEvent event = new InventoryClickEvent(player(a[1]).getOpenView(), Integer.parseInt(a[2]));
                server.callEvent(event);
                return event.isCancelled() ? "abgebrochen" : "";
            }
            // Sets the item straight into the open top inventory without any event, whereas a real
            // player placing it fires click or drag events the plugin could cancel.
            case "put" -> player(a[1]).getOpenView().getTopInventory()
                    .setItem(Integer.parseInt(a[2]), new ItemStack(Material.valueOf(a[3]), a.length > 4 ? Integer.parseInt(a[4]) : 1));
            case "close" -> player(a[1]).closeInventory();
            case "as" -> dispatch(player(a[1]), line.trim().split("\\s+", 3)[2]);
            case "tick" -> server.tick(a.length > 1 ? Long.parseLong(a[1]) : 1);
            case "show" -> {
                if (a.length == 4) return show(block(a, 1));
                Player player = player(a[1]);
                String out = "Kontostand " + bank.getBalance(player) + "\nInventar:" + items(player.getInventory());
                if (player.getOpenView() == null) return out;
                return out + "\nOffen '" + plain(player.getOpenView().title()) + "':" + items(player.getOpenView().getTopInventory());
            }
            default -> dispatch(console, line.trim());
        }
        return "";
    }

    private Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("Spieler " + name + " ist nicht online");
        return player;
    }

    private Block block(String[] a, int from) {
        return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    // Befehl aus plugin.yml ausfuehren; bei false die Verwendung zeigen
    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split("\\s+");
        PluginCommand command = plugin.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unbekannter Befehl: " + parts[0]);
        } else if (!command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", parts[0]));
        }
    }

    private static String show(Block block) {
        StringBuilder out = new StringBuilder(block.getType().name());
        if (block.getType().name().contains("SIGN")) {
            for (Component line : block.getLines()) out.append(" | ").append(plain(line));
        }
        return out.toString();
    }

    private static String items(Inventory inventory) {
        StringBuilder out = new StringBuilder();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            out.append(" ").append(slot).append(":").append(item.getType()).append("x").append(item.getAmount());
            Component name = item.getItemMeta().displayName();
            if (name != null && !plain(name).isEmpty()) out.append(" '").append(plain(name)).append("'");
        }
        return out.toString();
    }

    private static String plain(Component component) { return PlainTextComponentSerializer.plainText().serialize(component); }
}
