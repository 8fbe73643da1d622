/*
 * Drives the VxRentChests plugin end to end through StandInServer console lines. Each test gets a
 * fresh temporary plugins folder, three players and one chest at 2 64 0 that Admin has linked.
 * Actions run as lines such as "as Steve rent" or "click Steve 10". Results are read from the
 * line's answer ("abgebrochen" when the event was cancelled), the players' message lists, the
 * console log, the sign at 2 65 0 above the chest, and data.yml. Expiry is forced by setting the
 * time to zero, sleeping briefly and advancing 20 ticks; restart tests rebuild the server on the
 * same folder.
 */
package de.milator.vxrentchests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import de.milator.vxrentchests.service.RentService;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.StandInServer;

// Jede Aufgabe des Plugins ueber den Stand-in-Server, wie ihn der Start aufbaut
class VxRentChestsTest {
    /**
     * JUnit gives each test a new empty folder, so config.yml and data.yml never carry over
     * between tests.
     */
    @TempDir
    File plugins;
    /**
     * Reassigned when a test restarts the server; later run calls then talk to the new instance.
     */
    StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(plugins);
        // Order matters: players must join before they can be opped or aimed, and the chest must
        // exist before anyone looks at it. Admin must be op before linking, since a non-op gets
        // "Keine Berechtigung!". The link leaves Admin's last message that linkTogglesAndIsRefused
        // reads.
        run("join Steve", "join Alex", "join Admin", "op Admin", "setblock 2 64 0 CHEST",
                "look Steve 2 64 0", "look Alex 2 64 0", "look Admin 2 64 0", "as Admin rent-admin link");
    }

    private String run(String... lines) {
        // Only the last line's answer is returned, so callers put the line they check last.
        String out = "";
        for (String line : lines) out = server.handle(line);
        return out;
    }

    private String said(String name) {
        List<String> messages = Bukkit.getPlayer(name).getMessages();
        // Gives an empty string instead of failing when the player has no message yet.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    private String heard(String name) {
        return String.join("\n", Bukkit.getPlayer(name).getMessages());
    }

    private String data() throws Exception {
        // The plugin's data folder is plugins/<name from plugin.yml>; reading throws if the file
        // was never written.
        return Files.readString(new File(plugins, "VxRentChests/data.yml").toPath());
    }

    // Steve mietet die kleine Truhe fuer 30 Minuten und legt 5 Diamanten hinein
    private void rentWithDiamonds() {
        // 5000 is exactly the slot-10 price, so Steve ends at a balance of 0. The click leaves the
        // locker open, so put lands in its slot 0.
        run("money Steve 5000", "as Steve rent", "click Steve 10", "put Steve 0 DIAMOND 5", "close Steve");
    }

    private void expire() throws Exception {
        // settime 0 ends the rent now; the 5 ms sleep lets the clock pass that end, and 20 ticks,
        // one server second, let scheduled work see it.
        run("as Admin rent-admin settime Steve 0");
        Thread.sleep(5);
        run("tick 20");
    }

    @Test
    void startWritesConfigHooksEconomyAndStopSavesData() throws Exception {
        assertTrue(new File(plugins, "VxRentChests/config.yml").exists());
        // The plugin uses the Economy the server registered, here the test's Bank.
        assertEquals(server.getBank(), VxRentChests.getEconomy());
        // Deleting the file first shows that stop writes data.yml anew, including the chest linked
        // in start.
        new File(plugins, "VxRentChests/data.yml").delete();
        server.stop();
        assertTrue(data().contains("loc: world,2,64,0"));
    }

    @Test
    void linkTogglesAndIsRefused() {
        assertEquals("« VxRent » Truhe als Miet-Objekt verlinkt!", said("Admin"));
        // Linking an already linked chest removes the link, so the right-click below is no longer
        // cancelled.
        run("as Admin rent-admin link");
        assertEquals("« VxRent » Link entfernt!", said("Admin"));
        assertEquals("", run("rightclick Steve"));

        run("setblock 3 64 0 STONE", "look Admin 3 64 0", "as Admin rent-admin link");
        assertEquals("« VxRent » Schau auf eine Truhe!", said("Admin"));
        // Without "as", the line goes to the console, which is refused as not a player; it is the
        // console's first message in this test.
        run("rent-admin link");
        assertEquals("Nur Spieler!", server.getConsoleMessages().get(0));
        run("as Steve rent-admin link");
        assertEquals("Keine Berechtigung!", said("Steve"));
    }

    @Test
    void signShowsFreeThenRenter() {
        run("tick 20");
        assertEquals("OAK_SIGN | [VxRent] | VERFÜGBAR | Rechtsklick um | zu mieten", run("show 2 65 0"));
        rentWithDiamonds();
        // Either value passes, since a second may tick over between renting and reading the sign.
        assertTrue(run("show 2 65 0").matches("OAK_SIGN \\| \\[VxRent] \\| Steve \\| Restzeit: \\| (30m 0s|29m 59s)"));
    }

    @Test
    void rentOpensPurchaseMenuOrRefuses() {
        run("as Steve rent");
        // The first message counts free lockers; one chest is linked, hence 1.
        assertTrue(Bukkit.getPlayer("Steve").getMessages().get(0).contains("noch 1 Schließfächer verfügbar"));
        String menu = run("show Steve");
        assertTrue(menu.contains("Offen 'Schließfach mieten':"));
        // Slots 10 to 12 offer chests, 14 to 16 ender chests, 26 the nether star. The quoted part
        // after x1 appears only for a non-empty display name, so every offer must be named.
        for (String offer : List.of("10:CHEST", "11:CHEST", "12:CHEST", "14:ENDER_CHEST", "15:ENDER_CHEST", "16:ENDER_CHEST", "26:NETHER_STAR")) {
            assertTrue(menu.contains(" " + offer + "x1 '"), offer);
        }

        run("close Steve");
        rentWithDiamonds();
        run("as Steve rent");
        assertTrue(said("Steve").contains("Du hast bereits ein Schließfach gemietet!"));
        run("as Alex rent");
        assertEquals("« VxRent » Derzeit sind alle Schließfächer belegt!", said("Alex"));
        run("as Steve unrent", "as Steve rent");
        // Unrent starts the cooldown; the default shows 11h 59m a moment later, as 12 hours
        // counting down.
        assertTrue(heard("Steve").contains("Du bist noch im Cooldown! Restzeit: 11h 59m"));
    }

    @Test
    void rightClickOpensMenuLockerOrRefuses() {
        // Right-clicking the free linked chest cancels the normal opening and shows the purchase
        // menu.
        assertEquals("abgebrochen", run("rightclick Steve"));
        assertTrue(run("show Steve").contains("Offen 'Schließfach mieten'"));
        run("close Steve");
        rentWithDiamonds();
        run("rightclick Steve");
        assertTrue(run("show Steve").contains("Offen 'Dein Schließfach'"));
        assertEquals("abgebrochen", run("rightclick Alex"));
        assertEquals("« VxRent » Dieses Schließfach ist bereits von jemand anderem gemietet!", said("Alex"));

        run("setblock 4 64 0 CHEST", "look Alex 4 64 0");
        // The unlinked chest at 4 64 0 is left alone: no cancel, no menu, so Alex has no items and
        // no open view.
        assertEquals("", run("rightclick Alex"));
        assertTrue(run("show Alex").endsWith("Inventar:"));
    }

    /**
     * Columns: menu slot, price, regex alternatives for the time shown on the sign, locker size.
     * Slots 10 to 12 rent 27 slots for 30, 60 or 180 minutes; 14 to 16 the same times with 54
     * slots.
     */
    @ParameterizedTest
    @CsvSource({"10, 5000, 30m 0s|29m 59s, 27", "11, 20000, 60m 0s|59m 59s, 27", "12, 100000, 3h 0m|2h 59m, 27",
            "14, 10000, 30m 0s|29m 59s, 54", "15, 40000, 60m 0s|59m 59s, 54", "16, 200000, 3h 0m|2h 59m, 54"})
    void buyingChargesRentsAndOpensLocker(int slot, int price, String timeLeft, int size) {
        // One short of the price, e.g. 4999 for slot 10, so the purchase click is cancelled.
        run("money Steve " + (price - 1), "as Steve rent");
        assertEquals("abgebrochen", run("click Steve " + slot));
        assertEquals("« VxRent » Du hast nicht genug Geld!", said("Steve"));
        // The balance is untouched; show prints it as a double, e.g. 4999.0.
        assertTrue(run("show Steve").startsWith("Kontostand " + (price - 1) + ".0"));

        // Adding the missing 1 makes the balance equal the price, so buying leaves exactly 0.
        run("money Steve 1", "click Steve " + slot);
        assertEquals(0, server.getBank().getBalance(Bukkit.getPlayer("Steve")));
        assertTrue(run("show 2 65 0").matches(".*Steve \\| Restzeit: \\| (" + timeLeft + ")"));
        assertEquals(size, Bukkit.getPlayer("Steve").getOpenView().getTopInventory().getSize());
        assertTrue(run("show Steve").contains("Offen 'Dein Schließfach'"));
    }

    @Test
    void lockerKeepsItemsAndBrandingSlotIsLocked() throws Exception {
        rentWithDiamonds();
        run("rightclick Steve");
        assertTrue(run("show Steve").contains("Offen 'Dein Schließfach': 0:DIAMONDx5"));
        assertTrue(data().contains("items:"));

        // put fires no event, so the nether star sits in slot 26; clicking that slot is cancelled
        // while slot 0 stays usable.
        run("put Steve 26 NETHER_STAR");
        assertEquals("abgebrochen", run("click Steve 26"));
        assertEquals("", run("click Steve 0"));
    }

    @Test
    void expiryFreesChestConfiscatesAndStartsCooldown() throws Exception {
        rentWithDiamonds();
        // Gold goes in while the locker is still open, and it stays open when the rent expires.
        run("rightclick Steve", "put Steve 1 GOLD_INGOT");
        expire();
        assertTrue(said("Steve").contains("Deine Miete ist abgelaufen! Deine Items wurden beschlagnahmt."));
        assertTrue(run("show 2 65 0").contains("VERFÜGBAR"));
        run("close Steve", "as Steve rent");
        assertTrue(heard("Steve").contains("Du bist noch im Cooldown!"));

        // Fach war beim Ablauf offen: der naechste Mieter bekommt es leer
        run("money Alex 5000", "as Alex rent", "click Alex 10");
        // Alex's locker is empty: nothing from Steve's open view leaked into it.
        assertTrue(run("show Alex").endsWith("Offen 'Dein Schließfach':"));
        // 50000 is the recovery fee; both the diamonds and the gold added while open return to
        // Steve's inventory.
        run("money Steve 50000", "as Steve rent-recover");
        assertTrue(run("show Steve").contains("Inventar: 0:DIAMONDx5 1:GOLD_INGOTx1"));
    }

    @Test
    void expiryFoundOnOpeningConfiscatesBeforeSignUpdate() throws Exception {
        rentWithDiamonds();
        run("as Admin rent-admin settime Steve 0");
        Thread.sleep(5);
        RentService rents = ((VxRentChests) server.getPlugin()).getRentService();
        // Asked before any tick, hasActiveRent already reports the expired rent as inactive.
        assertFalse(rents.hasActiveRent(Bukkit.getPlayer("Steve"), new Location(server.getWorld(), 2, 64, 0)));
        run("tick 20", "money Alex 5000", "as Alex rent", "click Alex 10");
        assertTrue(run("show Alex").endsWith("Offen 'Dein Schließfach':"));
        assertEquals(Material.DIAMOND, rents.getConfiscatedItems().get(Bukkit.getPlayer("Steve").getUniqueId())[0].getType());
    }

    @Test
    void recoverChargesFeeAndReturnsItems() throws Exception {
        run("as Steve rent-recover");
        assertEquals("« VxRent » Du hast keine beschlagnahmten Items!", said("Steve"));
        rentWithDiamonds();
        expire();
        // The console reset lifts the cooldown so Steve can rent again; the second rent holds gold
        // and also expires.
        run("rent-admin reset Steve", "money Steve 5000", "as Steve rent", "click Steve 10", "put Steve 0 GOLD_INGOT", "close Steve");
        expire();
        run("money Steve 49999", "as Steve rent-recover");
        assertEquals("« VxRent » Du brauchst 50000.0$, um deine Items freizukaufen!", said("Steve"));

        run("money Steve 1", "as Steve rent-recover");
        // One recovery costs the 50000 and returns the items of both expiries, diamonds in slot 0
        // and gold in slot 1.
        assertTrue(run("show Steve").startsWith("Kontostand 0.0\nInventar: 0:DIAMONDx5 1:GOLD_INGOTx1"));

        // Nothing is left to recover after one recovery.
        run("as Steve rent-recover");
        assertEquals("« VxRent » Du hast keine beschlagnahmten Items!", said("Steve"));
    }

    @Test
    void recoverDropsWhatDoesNotFit() throws Exception {
        rentWithDiamonds();
        expire();
        Player steve = Bukkit.getPlayer("Steve");
        // Stone in slots 0 to 35 leaves no room, so the diamonds are dropped into the world.
        for (int i = 0; i < 36; i++) steve.getInventory().setItem(i, new ItemStack(Material.STONE));
        run("money Steve 50000", "as Steve rent-recover");
        assertEquals(Material.DIAMOND, server.getWorld().getDroppedItems().get(0).getType());
    }

    @Test
    void unrentFreesChestDeletesItemsAndStartsCooldown() throws Exception {
        run("as Steve unrent");
        assertEquals("« VxRent » Du hast aktuell kein Schließfach gemietet!", said("Steve"));
        rentWithDiamonds();
        run("as Steve unrent");
        assertTrue(said("Steve").contains("Du hast dein Schließfach erfolgreich abgegeben."));
        assertTrue(run("show 2 65 0").contains("VERFÜGBAR"));
        // Unrent deletes the stored items instead of confiscating them.
        assertTrue(!data().contains("items:"));
        run("as Steve rent");
        assertTrue(heard("Steve").contains("Du bist noch im Cooldown!"));

        run("close Steve", "money Alex 5000", "as Alex rent", "click Alex 10");
        assertTrue(run("show Alex").endsWith("Offen 'Dein Schließfach':"));
    }

    @Test
    void resetRemovesCooldown() {
        rentWithDiamonds();
        run("as Steve unrent", "rent-admin reset Steve", "as Steve rent");
        assertTrue(run("show Steve").contains("Offen 'Schließfach mieten'"));
        assertEquals("« VxRent » Cooldown für Steve zurückgesetzt!", server.getConsoleMessages().get(0));

        run("close Steve", "as Steve rent", "click Steve 10", "as Steve unrent");
        // Reset also accepts the player's UUID as text.
        run("rent-admin reset " + Bukkit.getPlayer("Steve").getUniqueId(), "as Steve rent");
        assertTrue(run("show Steve").contains("Offen 'Schließfach mieten'"));

        run("rent-admin reset Nobody");
        // Index 2 counts the messages of the two resets before this one.
        assertEquals("Spieler nicht online oder ungültige UUID!", server.getConsoleMessages().get(2));
    }

    @Test
    void adminMovesRentTimeOrRefuses() {
        rentWithDiamonds();
        // 30 added to the 30 minutes bought gives 60m; the regex allows a few seconds to pass.
        run("as Admin rent-admin addtime Steve 30");
        assertEquals("« VxRent » Die Zeit von Steve wurde erfolgreich angepasst!", said("Admin"));
        assertTrue(run("show 2 65 0").matches(".*\\| (60m 0s|59m 5\\ds)"));
        // 60 minus 50 leaves 10 minutes.
        run("as Admin rent-admin removetime Steve 50");
        assertTrue(run("show 2 65 0").matches(".*\\| (10m 0s|9m 5\\ds)"));
        // settime replaces the remaining time: 120 minutes shows as 2h 0m.
        run("as Admin rent-admin settime Steve 120");
        assertTrue(run("show 2 65 0").matches(".*\\| (2h 0m|1h 59m)"));

        run("as Admin rent-admin settime Nobody 5");
        assertEquals("« VxRent » Spieler nicht online!", said("Admin"));
        run("as Admin rent-admin settime Steve five");
        assertEquals("« VxRent » Ungültige Minutenzahl!", said("Admin"));
        run("as Admin rent-admin addtime Alex 5");
        assertEquals("« VxRent » Spieler hat kein aktives Schließfach!", said("Admin"));
        run("as Admin rent-admin help");
        assertTrue(said("Admin").contains("addtime/removetime/settime"));
    }

    @Test
    void restartRestoresEverything() throws Exception {
        rentWithDiamonds();
        // Alex rents a second linked chest at 5 64 0, stores 2 gold in slot 3 and lets the rent
        // expire, so the saved state holds an active rent, a cooldown and confiscated items.
        run("setblock 5 64 0 CHEST", "look Admin 5 64 0", "as Admin rent-admin link", "look Alex 5 64 0",
                "money Alex 5000", "as Alex rent", "click Alex 10", "put Alex 3 GOLD_INGOT 2", "close Alex",
                "as Admin rent-admin settime Alex 0");
        Thread.sleep(5);
        run("tick 20");
        server.stop();

        server = new StandInServer(plugins);
        // The new server has a fresh world, so the chest block is placed again; the rent itself
        // comes back from data.yml.
        run("join Steve", "join Alex", "setblock 2 64 0 CHEST", "look Steve 2 64 0", "rightclick Steve", "tick 20");
        assertTrue(run("show Steve").contains("Offen 'Dein Schließfach': 0:DIAMONDx5"));
        // About 29 minutes remain, so the rent keeps its end time across the restart.
        assertTrue(run("show 2 65 0").contains("Steve | Restzeit: | 29m"));
        run("as Alex rent");
        assertTrue(heard("Alex").contains("Du bist noch im Cooldown!"));
        run("money Alex 50000", "as Alex rent-recover");
        // Alex's confiscated gold survives the restart and lands in the first free slot.
        assertTrue(run("show Alex").contains("Inventar: 0:GOLD_INGOTx2"));
    }

    @Test
    void configChangesPricesPrefixAndCooldown() throws Exception {
        server.stop();
        // small and large set the 30-minute prices, prefix replaces "« VxRent » ", and
        // cooldown-time counts hours.
        Files.writeString(new File(plugins, "VxRentChests/config.yml").toPath(),
                "settings:\n  prefix: '[Test] '\n  cooldown-time: 2\nprices:\n  small: 100\n  large: 300\n");
        server = new StandInServer(plugins);
        // Slot 11 is 60 small minutes: four times 100, the ratio of 20000 to 5000 in the defaults,
        // so 400 leaves 0.
        run("join Steve", "money Steve 400", "as Steve rent", "click Steve 11");
        assertEquals("[Test] Du hast diese Truhe für 60 Min gemietet!", said("Steve"));
        assertEquals(0, server.getBank().getBalance(Bukkit.getPlayer("Steve")));
        run("as Steve unrent", "as Steve rent");
        assertTrue(heard("Steve").contains("Restzeit: 1h 59m"));
    }
}
