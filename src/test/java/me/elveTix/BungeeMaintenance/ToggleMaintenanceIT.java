/*
 * Checks the maintenance toggle: a player without the node is refused, and turning maintenance on
 * kicks players who may not join and keeps the others. Each switch is saved to config.yml and
 * broadcast, also in German.
 */
package me.elveTix.BungeeMaintenance;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToggleMaintenanceIT {
    private static final String PREFIX = "§c§lSampleCraft §8» ";

    @TempDir
    Path dir;

    @Test
    void toggleKicksWhoMayNotJoinStoresAndAnnounces() throws Exception {
        StandIn proxy = new StandIn(dir).send("login admin", "login guest", "as guest maintenance");
        // await reads the output file while the process keeps running, so the stored config can be
        // checked between steps.
        String out = proxy.await("[guest]");
        assertTrue(out.endsWith("[guest] " + PREFIX + "§cYou don't have the Permission!\n"), out);
        // The refused toggle must leave the stored state unchanged.
        assertTrue(Files.readString(StandIn.pluginConfig(dir)).contains("MaintenanceMode: false"));

        out = proxy.send("maintenance").await("Activated");
        assertTrue(out.contains("guest disconnected: §c§lSampleCraft\n\n§cWe are now in maintenance. \n§7Reason §8» "
                + "§cWrite here you maintenance reason\n\n§aWrite informations about your server :)\n"), out);
        assertTrue(out.endsWith("[admin] " + PREFIX + "§7Activated §cMaintenance§7.\n"), out);
        // admin holds Maintenance.join in the proxy config, so the kick skips them.
        assertFalse(out.contains("admin disconnected"), out);
        assertTrue(Files.readString(StandIn.pluginConfig(dir)).contains("MaintenanceMode: true"));

        out = proxy.send("maintenance").finish();
        // The broadcast shows twice: once as printed by the proxy and once delivered to admin, the
        // only player left.
        assertTrue(out.endsWith(PREFIX + "§7Deactivated §cMaintenance§7.\n[admin] " + PREFIX + "§7Deactivated §cMaintenance§7.\n"), out);
        assertTrue(Files.readString(StandIn.pluginConfig(dir)).contains("MaintenanceMode: false"));
    }

    @Test
    void germanKickAndBroadcast() throws Exception {
        StandIn.writePluginConfig(dir, "language: de\n");

        String out = StandIn.run(dir, "login guest", "maintenance");

        assertTrue(out.contains("guest disconnected: §c§lSampleCraft\n\n§cWir sind nun in Wartungsarbeiten. \n§7Grund §8» "), out);
        assertTrue(out.endsWith(PREFIX + "§7Die §cWartungsarbeiten §7wurden aktivert.\n"), out);
    }
}
