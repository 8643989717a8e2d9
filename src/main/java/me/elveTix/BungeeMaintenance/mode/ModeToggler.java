/*
 * Switches the proxy's maintenance mode on or off and rereads settings, working entirely through
 * the public static fields of MaintenancePlugin. Each switch sets the in-memory flag, writes the
 * same value under "MaintenanceMode" and saves the shared config object to MaintenancePlugin.file,
 * so the state survives a restart. Turning the mode on also disconnects every online player
 * without the "Maintenance.join" permission. The reload path replaces the config object and
 * recomputes every derived message field from it.
 */
package me.elveTix.BungeeMaintenance.mode;

import java.io.IOException;

import me.elveTix.BungeeMaintenance.plugin.MaintenancePlugin;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public final class ModeToggler {
    /**
     * The flag is set before saving, so a failed save only prints a stack trace: the proxy stays
     * in maintenance while the file keeps its old value until the next successful save.
     */
    static private void enableMaintenance(String broadcastMessage, String kickReason) {
        MaintenancePlugin.maintenanceMode = true;
        MaintenancePlugin.config.set("MaintenanceMode", true);
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(MaintenancePlugin.config, MaintenancePlugin.file);
        } catch (IOException e) { e.printStackTrace(); }
        // Players are kicked before the broadcast, so the announcement reaches only the players
        // allowed to stay.
        for (ProxiedPlayer target : ProxyServer.getInstance().getPlayers()) {
            if (!target.hasPermission("Maintenance.join")) {
                target.disconnect(kickReason);
            }
        }
        ProxyServer.getInstance().broadcast(broadcastMessage);
    }

    /**
     * Only the flag and the file change here; nobody is disconnected when maintenance ends, and
     * the broadcast reaches everyone online.
     */
    static private void disableMaintenance(String broadcastMessage) {
        MaintenancePlugin.maintenanceMode = false;
        MaintenancePlugin.config.set("MaintenanceMode", false);
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(MaintenancePlugin.config, MaintenancePlugin.file);
        } catch (IOException e) { e.printStackTrace(); }
        ProxyServer.getInstance().broadcast(broadcastMessage);
    }

    /**
     * The branch is chosen by the in-memory flag, not by the file. True takes the disabling branch
     * with disableBroadcast. False takes the enabling branch with kickReason and enableBroadcast.
     * Each branch repeats the steps of the matching method above.
     */
    static private void toggleMaintenance(String enableBroadcast, String kickReason, String disableBroadcast) {
        if (MaintenancePlugin.maintenanceMode) {
            MaintenancePlugin.maintenanceMode = false;
            MaintenancePlugin.config.set("MaintenanceMode", false);
            try {
                ConfigurationProvider.getProvider(YamlConfiguration.class).save(MaintenancePlugin.config, MaintenancePlugin.file);
            } catch (IOException e) { e.printStackTrace(); }
            ProxyServer.getInstance().broadcast(disableBroadcast);
        } else {
            MaintenancePlugin.maintenanceMode = true;
            MaintenancePlugin.config.set("MaintenanceMode", true);
            try {
                ConfigurationProvider.getProvider(YamlConfiguration.class).save(MaintenancePlugin.config, MaintenancePlugin.file);
            } catch (IOException e) { e.printStackTrace(); }
            for (ProxiedPlayer target : ProxyServer.getInstance().getPlayers()) {
                if (!target.hasPermission("Maintenance.join")) {
                    target.disconnect(kickReason);
                }
            }
            ProxyServer.getInstance().broadcast(enableBroadcast);
        }
    }

    /**
     * Rereads the file but does not add defaults, unlike onEnable. If loading fails, the previous
     * config object and fields stay and the sender is told why.
     */
    static private void reloadConfig(CommandSender sender, String message) {
        try {
            MaintenancePlugin.config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(MaintenancePlugin.file);
        } catch (IOException e) {
            e.printStackTrace();
            sender.sendMessage(MaintenancePlugin.prefix + "§c" + e.getMessage());
            return;
        }
        // These reads use the same keys and colour conversion as onEnable. Both serverName and
        // prefix come from "Servername".
        MaintenancePlugin.maintenanceMode = MaintenancePlugin.config.getBoolean("MaintenanceMode");
        MaintenancePlugin.serverName = MaintenancePlugin.config.getString("Servername");
        // Each & becomes the section sign that Minecraft text uses for colour and format codes,
        // and this includes ampersands meant literally.
        MaintenancePlugin.serverName = MaintenancePlugin.serverName.replaceAll("&", "§");
        MaintenancePlugin.prefix = MaintenancePlugin.config.getString("Servername");
        MaintenancePlugin.prefix = MaintenancePlugin.prefix.replaceAll("&", "§");
        // Example: "&c&lSampleCraft" becomes "§c§lSampleCraft §8» ", and later plugin messages
        // start with it.
        MaintenancePlugin.prefix = MaintenancePlugin.prefix + " §8» ";
        MaintenancePlugin.noPermMessage = MaintenancePlugin.config.getString("noperm");
        MaintenancePlugin.noPermMessage = MaintenancePlugin.noPermMessage.replaceAll("&", "§");
        MaintenancePlugin.motdFirstLine = MaintenancePlugin.config.getString("MotDFirstline");
        MaintenancePlugin.motdFirstLine = MaintenancePlugin.motdFirstLine.replaceAll("&", "§");
        MaintenancePlugin.motdSecondLineMaintenance = MaintenancePlugin.config.getString("MotDSecondlineMaintenance");
        MaintenancePlugin.motdSecondLineMaintenance = MaintenancePlugin.motdSecondLineMaintenance.replaceAll("&", "§");
        MaintenancePlugin.motdSecondLineStandard = MaintenancePlugin.config.getString("MotDSecondlineStandart");
        MaintenancePlugin.motdSecondLineStandard = MaintenancePlugin.motdSecondLineStandard.replaceAll("&", "§");
        MaintenancePlugin.reason = MaintenancePlugin.config.getString("MaintenanceReason");
        MaintenancePlugin.reason = MaintenancePlugin.reason.replaceAll("&", "§");
        MaintenancePlugin.moreInfo = MaintenancePlugin.config.getString("MaintenanceMoreinfo");
        MaintenancePlugin.moreInfo = MaintenancePlugin.moreInfo.replaceAll("&", "§");
        // The confirmation is sent as it was passed in, with no prefix added here.
        sender.sendMessage(message);
    }

    private static String getPrefix() {
        return MaintenancePlugin.prefix;
    }

    private static void setPrefix(String prefix) {
        MaintenancePlugin.prefix = prefix;
    }
}
