/*
 * Checks the proxy's printed answers to server-list pings and logins while maintenance is off or
 * on, with the default language and with German or Dutch set in the plug-in's config.yml before
 * the start.
 */
package me.elveTix.BungeeMaintenance;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MaintenanceListenerIT {
    /**
     * Expected text carries § codes, as the plug-in prints them, and the trailing newline
     * separates the two MOTD lines.
     */
    private static final String FIRST_LINE = "§c§lSampleCraft §7| §b1.8 - 1.9 - 1.10\n";
    private static final String REASON = "§7Reason §8» §cWrite here you maintenance reason";

    @TempDir
    Path dir;

    @Test
    void pingShowsTheMotdAndMaintenance() throws Exception {
        // The first ping runs with maintenance off and keeps the proxy's own version, while the
        // second comes after the console toggle and shows protocol 2.
        String out = StandIn.run(dir, "ping", "maintenance", "ping");

        assertTrue(out.contains("version: StandInProxy 1.21, protocol 767\ndescription: §f" + FIRST_LINE
                + "§aJoin us now!\nsample: §7Welcome to §c§lSampleCraft\n"), out);
        assertTrue(out.contains("version: §4Maintenance, protocol 2\ndescription: §f" + FIRST_LINE
                + "§cWe are currently in mainentance.\nsample: §7We are currently in maintenance. |  | " + REASON + "\n"), out);
    }

    @Test
    void germanPingDuringMaintenance() throws Exception {
        StandIn.writePluginConfig(dir, "MaintenanceMode: true\nlanguage: de\n");

        String out = StandIn.run(dir, "ping");

        assertTrue(out.contains("version: §4Wartungen, protocol 2\n"), out);
        assertTrue(out.contains("sample: §7Wir sind momentan in Wartungsarbeiten. |  | §7Grund §8» §cWrite here you maintenance reason\n"), out);
    }

    @Test
    void loginDuringMaintenanceNeedsTheJoinNodeInAGroup() throws Exception {
        StandIn.writePluginConfig(dir, "MaintenanceMode: true\n");

        // guest is in no group, admin holds Maintenance.join and helper holds the lower-case
        // maintenance.join. Both of them still join, and guest gets in once the console turns
        // maintenance off.
        String out = StandIn.run(dir, "login guest", "login admin", "login helper", "maintenance", "login guest");

        assertTrue(out.contains("guest refused: §f§c§lSampleCraft\n\n§cWe are currently in maintenance. \n" + REASON
                + "\n\n§aWrite informations about your server :)\n"), out);
        assertTrue(out.contains("admin joined\nhelper joined\n"), out);
        assertTrue(out.endsWith("§7Deactivated §cMaintenance§7.\nguest joined\n"), out);
    }

    @Test
    void dutchLoginDuringMaintenanceIsRefused() throws Exception {
        StandIn.writePluginConfig(dir, "MaintenanceMode: true\nlanguage: nl\n");

        String out = StandIn.run(dir, "login guest");

        assertTrue(out.contains("guest refused: §f§c§lSampleCraft\n\n§cWe zijn momenteel in onderhoud. \n§7Reden §8» "), out);
    }
}
