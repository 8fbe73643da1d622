// Stand-in fuer org.bukkit.Server der Paper-API: Welten, Spieler, Events, Dienste und Zeitplan
package org.bukkit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private record Handler(Listener listener, Method method, int priority) {
    }

    private static class Task {
        private final Runnable runnable;
        private final long period;
        private long next;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    public World createWorld(String name) { return worlds.computeIfAbsent(name, World::new); }
    public World getWorld(String name) { return worlds.get(name); }
    public void addPlayer(Player player) { players.put(player.getUniqueId(), player); }
    public Collection<Player> getOnlinePlayers() { return players.values(); }

    // Plugin-, Dienste- und Zeitplan-Verwaltung liegen hier in einer Klasse
    public Server getPluginManager() { return this; }
    public Server getServicesManager() { return this; }
    public Server getScheduler() { return this; }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            // ignoreCancelled is not read here, so cancelled events still reach every handler,
            // unlike Bukkit.
            if (handler != null) handlers.add(new Handler(listener, method, handler.priority().ordinal()));
        }
        handlers.sort(Comparator.comparingInt(Handler::priority));
    }

    public void callEvent(Object event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                // Handler exceptions propagate here, while Bukkit logs them and goes on to the
                // remaining handlers.
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public <T> void register(Class<T> service, T provider) { services.put(service, provider); }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // No task handle is returned and tasks cannot be cancelled, unlike Bukkit, which returns a
        // BukkitTask.
        tasks.add(new Task(task, currentTick + delay, period));
    }

    // Die Zeit um n Ticks weiterlaufen lassen
    public void tick(long n) {
        for (long i = 0; i < n; i++) {
            currentTick++;
            for (Task task : tasks) {
                if (task.next > currentTick) continue;
                task.runnable.run();
                task.next += task.period;
            }
        }
    }
}
