/*
 * Holds the registry of rentable chests in memory: each linked block location, keyed by its
 * StorageService string form, maps to a ChestInfo that records renter, end time, size and stored
 * items. Rents start through startRent and end by expiry or cancelRent. An ended rent puts the
 * former renter on a cooldown that canRent checks, and expiry also moves stored items into a
 * per-player confiscation pool. Expiry is applied lazily, in hasActiveRent for one chest and in
 * updateAllSigns for all chests, and signs one block above each chest are redrawn from this state.
 * saveTo and loadFrom copy chests, cooldowns and confiscated items to and from a YAML
 * configuration.
 */
package de.milator.vxrentchests.service;

import de.milator.vxrentchests.VxRentChests;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.Setter;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class RentService {
    private final VxRentChests plugin;
    /**
     * The key is the location string; link replaces any existing entry, so relinking an occupied
     * chest resets it to unrented with no items.
     */
    private final Map<String, ChestInfo> linkedChests = new HashMap<>();
    /**
     * Values are absolute end times in epoch milliseconds, not durations; entries are not removed
     * when they pass, only by resetCooldown or loadFrom.
     */
    private final Map<UUID, Long> playerCooldowns = new HashMap<>();
    /**
     * Holds the items from expired rents per former renter and is exposed through the getter;
     * within this class only loadFrom clears it.
     */
    @Getter private final Map<UUID, ItemStack[]> confiscatedItems = new HashMap<>();

    public RentService(VxRentChests plugin) {
        this.plugin = plugin;
    }

    /**
     * A null renterUUID marks the chest as free; rentUntil is an epoch-millisecond end time and is
     * set to 0 whenever a rent ends.
     */
    @Getter
    public static class ChestInfo {
        private final Location location;
        @Setter private UUID renterUUID;
        @Setter private long rentUntil;
        @Setter private boolean large;
        @Setter private ItemStack[] storedItems;

        public ChestInfo(Location location) { this.location = location; }
    }

    public boolean isLinked(Location loc) { return linkedChests.containsKey(StorageService.locationToString(loc)); }
    public void link(Location loc) { linkedChests.put(StorageService.locationToString(loc), new ChestInfo(loc)); }
    public void unlink(Location loc) { linkedChests.remove(StorageService.locationToString(loc)); }

    /**
     * Expires the rent first when its end time has passed, with the same cooldown and confiscation
     * as updateAllSigns but no message and no sign redraw, and then reports whether the asking
     * player is the current renter. A check by any player, even a different one, can therefore end
     * a stale rent.
     */
    public boolean hasActiveRent(Player player, Location loc) {
        ChestInfo info = linkedChests.get(StorageService.locationToString(loc));
        if (info == null) return false;
        if (info.getRenterUUID() != null && System.currentTimeMillis() > info.getRentUntil()) {
            UUID oldRenter = info.getRenterUUID();
            // Hours times 3,600,000 as a long: the default of 12 hours adds 43,200,000 ms to now.
            long cooldownEnd = System.currentTimeMillis() + (plugin.getConfigService().getCooldownHours() * 3600000L);
            playerCooldowns.put(oldRenter, cooldownEnd);
            info.setRenterUUID(null);
            info.setRentUntil(0);
            if (info.getStoredItems() != null) confiscate(oldRenter, info.getStoredItems());
            info.setStoredItems(null);
        }
        return player.getUniqueId().equals(info.getRenterUUID());
    }

    /**
     * True when no cooldown was ever recorded or its end time is already past; exactly at the end
     * time it is still false.
     */
    public boolean canRent(Player player) {
        Long cooldown = playerCooldowns.get(player.getUniqueId());
        if (cooldown == null) return true;
        return System.currentTimeMillis() > cooldown;
    }

    /**
     * Returns the milliseconds left, or 0 with no record; the value turns negative once the end
     * time has passed, because the entry stays in the map.
     */
    public long getCooldownRemaining(Player player) {
        Long cooldown = playerCooldowns.get(player.getUniqueId());
        if (cooldown == null) return 0;
        return cooldown - System.currentTimeMillis();
    }

    /**
     * Does nothing for an unlinked location; it checks neither cooldown nor whether the chest is
     * free, and leaves stored items as they are. For example, 30 minutes adds 1,800,000 ms to now.
     */
    public void startRent(Player player, Location loc, long durationMinutes, boolean isLarge) {
        ChestInfo info = linkedChests.get(StorageService.locationToString(loc));
        if (info == null) return;
        info.setRenterUUID(player.getUniqueId());
        info.setRentUntil(System.currentTimeMillis() + (durationMinutes * 60000L));
        info.setLarge(isLarge);
        updateSign(info);
    }

    public void updateSign(ChestInfo info) {
        Location signLoc = info.getLocation().clone().add(0, 1, 0);
        Block signBlock = signLoc.getBlock();
        // Any block whose type name contains SIGN is kept; anything else one block above the chest
        // is overwritten with an oak sign.
        if (!signBlock.getType().name().contains("SIGN")) signBlock.setType(Material.OAK_SIGN);

        // If the block state is not a sign even after that, the method returns without writing any
        // text.
        if (!(signBlock.getState() instanceof Sign sign)) return;

        SignSide signSide = sign.getSide(Side.FRONT);

        if (info.getRenterUUID() == null) {
            // GRADIENT BRAND (Türkis/Blau)
            signSide.line(0, MiniMessage.miniMessage().deserialize("<dark_gray>[<gradient:#00f2fe:#4facfe><b>VxRent</b></gradient>]</dark_gray>"));
            signSide.line(1, MiniMessage.miniMessage().deserialize("<green><b>VERFÜGBAR</b></green>"));
            signSide.line(2, MiniMessage.miniMessage().deserialize("<gray><i>Rechtsklick um</i></gray>"));
            signSide.line(3, MiniMessage.miniMessage().deserialize("<gray><i>zu mieten</i></gray>"));
        } else {
            // Seconds left, floored at 0 so that an expired rent that has not yet been cleared
            // shows 0s.
            long remaining = Math.max(0, (info.getRentUntil() - System.currentTimeMillis()) / 1000);

            Player renter = Bukkit.getPlayer(info.getRenterUUID());
            // Bukkit.getPlayer only finds online players, so an offline renter is shown as Belegt.
            String name = renter != null ? renter.getName() : "Belegt";

            String timeStr;
            // The comparisons are strict: 5400 s shows 1h 30m, exactly 3600 s shows 60m 0s, 90 s
            // shows 1m 30s and exactly 60 s shows 60s.
            if (remaining > 3600) {
                timeStr = (remaining / 3600) + "h " + ((remaining % 3600) / 60) + "m";
            } else if (remaining > 60) {
                timeStr = (remaining / 60) + "m " + (remaining % 60) + "s";
            } else {
                timeStr = remaining + "s";
            }

            // GRADIENT BRAND bleibt Türkis auch im "VERMIETET" Status
            signSide.line(0, MiniMessage.miniMessage().deserialize("<dark_gray>[<gradient:#00f2fe:#4facfe><b>VxRent</b></gradient>]</dark_gray>"));
            signSide.line(1, MiniMessage.miniMessage().deserialize("<gold><b>" + name + "</b></gold>"));
            signSide.line(2, MiniMessage.miniMessage().deserialize("<gray>Restzeit:</gray>"));
            signSide.line(3, MiniMessage.miniMessage().deserialize("<yellow>" + timeStr + "</yellow>"));
        }
        // Writes the changed lines back to the block; without this the edits stay in the snapshot
        // state returned by getState.
        sign.update();
    }

    /**
     * Sweeps every chest: expired rents are ended with cooldown and confiscation, and the renter
     * gets a message only if items were confiscated and they are online. Every sign is then
     * redrawn whether or not it changed, which keeps the countdowns current.
     */
    public void updateAllSigns() {
        for (ChestInfo info : linkedChests.values()) {
            if (info.getRenterUUID() != null && System.currentTimeMillis() > info.getRentUntil()) {
                UUID oldRenter = info.getRenterUUID();
                long cooldownEnd = System.currentTimeMillis() + (plugin.getConfigService().getCooldownHours() * 3600000L);
                playerCooldowns.put(oldRenter, cooldownEnd);
                info.setRenterUUID(null);
                info.setRentUntil(0);

                if (info.getStoredItems() != null) {
                    confiscate(oldRenter, info.getStoredItems());
                    Player renter = Bukkit.getPlayer(oldRenter);
                    if (renter != null) {
                        renter.sendMessage(plugin.getConfigService().getPrefix().append(
                                MiniMessage.miniMessage().deserialize("<red>Deine Miete ist abgelaufen! Deine Items wurden beschlagnahmt. Nutze <yellow>/rent-recover</yellow> um sie freizukaufen.</red>")));
                    }
                }
                info.setStoredItems(null);
            }
            updateSign(info);
        }
    }

    /**
     * Returns the first chest with no renter in HashMap order, or null; a rent past its end time
     * that has not been swept still counts as taken.
     */
    public Location findFreeChest() {
        for (ChestInfo info : linkedChests.values()) {
            if (info.getRenterUUID() == null) return info.getLocation();
        }
        return null;
    }

    /**
     * Compares the time directly instead of clearing expired rents, so it gives false for an
     * expired rent that still has a renter set.
     */
    public boolean hasAnyActiveRent(Player player) {
        for (ChestInfo info : linkedChests.values()) {
            if (player.getUniqueId().equals(info.getRenterUUID()) && System.currentTimeMillis() < info.getRentUntil()) return true;
        }
        return false;
    }

    /**
     * Counts only chests with no renter, so it sees expired but unswept rents the same way
     * findFreeChest does.
     */
    public int getAvailableChestsCount() {
        int count = 0;
        for (ChestInfo info : linkedChests.values()) {
            if (info.getRenterUUID() == null) count++;
        }
        return count;
    }

    /**
     * Ends only the first active rent found for the player and still applies the cooldown; stored
     * items are set to null here rather than added to the confiscation pool.
     */
    public void cancelRent(Player player) {
        for (ChestInfo info : linkedChests.values()) {
            if (player.getUniqueId().equals(info.getRenterUUID()) && System.currentTimeMillis() < info.getRentUntil()) {
                UUID oldRenter = info.getRenterUUID();
                long cooldownEnd = System.currentTimeMillis() + (plugin.getConfigService().getCooldownHours() * 3600000L);
                playerCooldowns.put(oldRenter, cooldownEnd);
                info.setRenterUUID(null);
                info.setRentUntil(0);
                info.setStoredItems(null);
                updateSign(info);
                break;
            }
        }
    }

    public void openVirtualChest(Player player, Location loc) {
        ChestInfo info = linkedChests.get(StorageService.locationToString(loc));
        if (info == null) return;

        // The size follows the large flag set at rent start: 54 slots when it is set, 27
        // otherwise.
        int size = info.isLarge() ? 54 : 27;
        Inventory inv = Bukkit.createInventory(null, size, MiniMessage.miniMessage().deserialize("<dark_gray><b>Dein Schließfach</b></dark_gray>"));

        if (info.getStoredItems() != null) {
            ItemStack[] items = info.getStoredItems();
            // Copies at most size items, so a 54-item array shown in a 27-slot view keeps only its
            // first 27.
            for (int i = 0; i < Math.min(items.length, size); i++) inv.setItem(i, items[i]);
        }
        player.openInventory(inv);
        // Called after the inventory opens, so the tracked location refers to this chest.
        plugin.getGuiService().registerOpenVirtualChest(player, loc, inv);
    }

    // Zu frueheren, nicht freigekauften Items dazulegen
    private void confiscate(UUID renter, ItemStack[] items) {
        // merge appends the new items after any earlier ones not yet bought back: a stored 27-item
        // array followed by a 54-item one gives 81 entries, empty slots included.
        confiscatedItems.merge(renter, items, (a, b) -> Stream.concat(Arrays.stream(a), Arrays.stream(b)).toArray(ItemStack[]::new));
    }

    public void resetCooldown(UUID uuid) { playerCooldowns.remove(uuid); }

    /**
     * Clears the chests and cooldowns sections first so that removed entries do not remain in the
     * file; the confiscated section is cleared just before it is rewritten.
     */
    public void saveTo(YamlConfiguration config) {
        config.set("chests", null);
        config.set("cooldowns", null);

        for (Map.Entry<String, ChestInfo> entry : linkedChests.entrySet()) {
            // Commas in the key become underscores in the YAML path; loadFrom does not reverse
            // this but rebuilds the location from the .loc value.
            String path = "chests." + entry.getKey().replace(",", "_");
            ChestInfo info = entry.getValue();
            config.set(path + ".loc", StorageService.locationToString(info.getLocation()));
            // Setting null removes the renter key, which loadFrom reads back as no renter.
            config.set(path + ".renter", info.getRenterUUID() != null ? info.getRenterUUID().toString() : null);
            config.set(path + ".until", info.getRentUntil());
            config.set(path + ".large", info.isLarge());
            if (info.getStoredItems() != null) {
                config.set(path + ".items", StorageService.itemStackArrayToBase64(info.getStoredItems()));
            }
        }

        for (Map.Entry<UUID, Long> entry : playerCooldowns.entrySet()) {
            config.set("cooldowns." + entry.getKey().toString(), entry.getValue());
        }

        config.set("confiscated", null);
        for (Map.Entry<UUID, ItemStack[]> entry : confiscatedItems.entrySet()) {
            config.set("confiscated." + entry.getKey().toString(), StorageService.itemStackArrayToBase64(entry.getValue()));
        }
    }

    /**
     * Replaces all in-memory state with the file contents; chests whose location string cannot be
     * parsed are skipped.
     */
    public void loadFrom(YamlConfiguration config) {
        linkedChests.clear();
        playerCooldowns.clear();

        ConfigurationSection chestsSection = config.getConfigurationSection("chests");
        if (chestsSection != null) {
            for (String key : chestsSection.getKeys(false)) {
                String path = "chests." + key;
                Location loc = StorageService.stringToLocation(config.getString(path + ".loc"));
                if (loc == null) continue;

                ChestInfo info = new ChestInfo(loc);
                String renterStr = config.getString(path + ".renter");
                if (renterStr != null) info.setRenterUUID(UUID.fromString(renterStr));

                // Missing until and large values read as 0 and false.
                info.setRentUntil(config.getLong(path + ".until"));
                info.setLarge(config.getBoolean(path + ".large"));

                String itemsBase64 = config.getString(path + ".items");
                if (itemsBase64 != null) {
                    // A chest whose items fail to decode still loads, with its stack trace printed
                    // and no stored items.
                    try { info.setStoredItems(StorageService.itemStackArrayFromBase64(itemsBase64)); } catch (Exception e) { e.printStackTrace(); }
                }
                linkedChests.put(StorageService.locationToString(loc), info);
            }
        }

        ConfigurationSection coolSection = config.getConfigurationSection("cooldowns");
        if (coolSection != null) {
            for (String key : coolSection.getKeys(false)) {
                // Cooldown keys must be UUID strings; UUID.fromString throws
                // IllegalArgumentException for any other key, and that exception leaves loadFrom.
                playerCooldowns.put(UUID.fromString(key), config.getLong("cooldowns." + key));
            }
        }

        confiscatedItems.clear();
        ConfigurationSection confSection = config.getConfigurationSection("confiscated");
        if (confSection != null) {
            for (String key : confSection.getKeys(false)) {
                // An entry that fails to decode, or whose key is not a UUID, is skipped without
                // any output.
                try { confiscatedItems.put(UUID.fromString(key), StorageService.itemStackArrayFromBase64(config.getString("confiscated." + key))); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Changes only the player's first active rent. addtime extends the end, removetime shortens it
     * but never below now, and settime makes it now plus the minutes; for example, 20 minutes left
     * with removetime 30 clamps the end to now. Any other operation changes nothing yet still
     * redraws the sign and returns true; false means the player has no active rent.
     */
    public boolean modifyRentTime(Player player, String operation, long minutes) {
        for (ChestInfo info : linkedChests.values()) {
            if (player.getUniqueId().equals(info.getRenterUUID()) && System.currentTimeMillis() < info.getRentUntil()) {
                long durationMs = minutes * 60000L;

                if (operation.equals("addtime")) {
                    info.setRentUntil(info.getRentUntil() + durationMs);
                } else if (operation.equals("removetime")) {
                    info.setRentUntil(Math.max(System.currentTimeMillis(), info.getRentUntil() - durationMs));
                } else if (operation.equals("settime")) {
                    info.setRentUntil(System.currentTimeMillis() + durationMs);
                }

                updateSign(info);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a location that is not linked.
     */
    public ChestInfo getChestInfo(Location loc) {
        return linkedChests.get(StorageService.locationToString(loc));
    }
}
