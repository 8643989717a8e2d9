/*
 * Checks the plug-in's start: on an empty folder it writes a full default config.yml and prints
 * one startup line, and a config holding only some keys keeps them while the missing defaults are
 * added.
 */
package me.elveTix.BungeeMaintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartIT {
    @TempDir
    Path dir;

    @Test
    void firstStartWritesEveryDefaultAndAnnouncesItself() throws Exception {
        String out = StandIn.run(dir);

        // The whole output is this one line, so nothing else may print during start or when input
        // ends.
        assertEquals("§c§lSampleCraft §8» §aMaintenance enabled\n", out);
        assertEquals(String.join("\n",
                "MaintenanceMode: false",
                "MaintenanceReason: '&cWrite here you maintenance reason'",
                "MaintenanceMoreinfo: '&aWrite informations about your server :)'",
                "Servername: '&c&lSampleCraft'",
                "language: en",
                "noperm: '&cYou don''t have the Permission!'",
                "MotDFirstline: '&c&lSampleCraft &7| &b1.8 - 1.9 - 1.10'",
                "MotDSecondlineMaintenance: '&cWe are currently in mainentance.'",
                "MotDSecondlineStandart: '&aJoin us now!'\n"), Files.readString(StandIn.pluginConfig(dir)));
    }

    @Test
    void storedValuesAndMaintenanceStateComeBack() throws Exception {
        StandIn.writePluginConfig(dir, "MaintenanceMode: true\nServername: '&6Hub'\n");

        // The stored MaintenanceMode: true comes back, so the single console toggle turns
        // maintenance off, and the prefix uses the stored server name.
        String out = StandIn.run(dir, "maintenance");

        assertEquals("§6Hub §8» §aMaintenance enabled\n§6Hub §8» §7Deactivated §cMaintenance§7.\n", out);
        String config = Files.readString(StandIn.pluginConfig(dir));
        assertTrue(config.contains("Servername: '&6Hub'") && config.contains("MotDSecondlineStandart: '&aJoin us now!'"), config);
    }
}
