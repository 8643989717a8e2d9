/*
 * Checks the reloadmaintenance command: that it rereads an edited config.yml while the stored
 * maintenance state holds, and who may run it.
 */
package me.elveTix.BungeeMaintenance;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReloadIT {
    @TempDir
    Path dir;

    @Test
    void reloadTakesTheEditedConfigAndKeepsTheStoredState() throws Exception {
        StandIn proxy = new StandIn(dir).send("login guest");
        proxy.await("guest joined");
        Path config = StandIn.pluginConfig(dir);
        // Edits the server name, reason and language on disk while the proxy runs, so the first
        // reloadmaintenance below picks them up and the later kick and ping come out in German
        // with the new text.
        Files.writeString(config, Files.readString(config).replace("'&c&lSampleCraft'", "'&6Hub'")
                .replace("&cWrite here you maintenance reason", "&eUpdate").replace("language: en", "language: de"));

        String out = proxy.send("reloadmaintenance", "maintenance", "reloadmaintenance", "ping").finish();

        assertTrue(out.contains("\n§6Hub §8» §7Du hast die §cconfig.yml §7erfolgreich reloaded.\n"), out);
        assertTrue(out.contains("guest disconnected: §6Hub\n\n§cWir sind nun in Wartungsarbeiten. \n§7Grund §8» §eUpdate\n"), out);
        assertTrue(out.contains("version: §4Wartungen, protocol 2\n"), out);
    }

    @Test
    void reloadNeedsTheReloadNodeOrTheWildcard() throws Exception {
        // mod holds only the Maintenance.* wildcard, and guest holds no node at all.
        String out = StandIn.run(dir, "login guest", "login mod", "as guest reloadmaintenance", "as mod reloadmaintenance");

        assertTrue(out.contains("[guest] §c§lSampleCraft §8» §cYou don't have the Permission!\n"), out);
        assertTrue(out.endsWith("[mod] §c§lSampleCraft §8» §7You reloaded the §cconfig.yml§7.\n"), out);
    }
}
