/*
 * Bootstraps the plugin on the proxy. It makes sure a config.yml exists in the plugin's data
 * folder, fills in any missing keys with defaults, saves the file, and then loads every setting
 * into public static fields. Those fields act as global state that other code, such as
 * ModeToggler, reads and rewrites, saving through the same file and config references. Only after
 * the fields are set does it register the "maintenance" and "reloadmaintenance" commands and the
 * listener, and announce startup on the console using the computed prefix.
 */
package me.elveTix.BungeeMaintenance.plugin;

import java.io.File;
import java.io.IOException;

import me.elveTix.BungeeMaintenance.commands.ReloadCommand;
import me.elveTix.BungeeMaintenance.commands.ToggleMaintenanceCommand;
import me.elveTix.BungeeMaintenance.listeners.MaintenanceListener;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public final class MaintenancePlugin extends Plugin {
    /**
     * Path of config.yml, set in onEnable and reused for every later save and reload.
     */
    public static File file;
    public static Configuration config;
    /**
     * Starts false and is replaced by the value of "MaintenanceMode" once onEnable reads the
     * config.
     */
    public static boolean maintenanceMode = false;
    public static String serverName;
    public static String prefix;
    public static String noPermMessage;
    public static String motdFirstLine;
    public static String motdSecondLineMaintenance;
    public static String motdSecondLineStandard;
    public static String reason;
    public static String moreInfo;

    @Override
    public final void onEnable() {
        if (!getDataFolder().exists()) getDataFolder().mkdir();
        file = new File(getDataFolder().getPath(), "config.yml");
        try {
            // An empty file created here has no keys, so all the defaults below are written into
            // it.
            if (!file.exists()) file.createNewFile();
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) { e.printStackTrace(); }
        // Defaults only fill keys that are absent, so values the server owner has edited are kept.
        if (!config.getKeys().contains("MaintenanceMode")) config.set("MaintenanceMode", false);
        if (!config.getKeys().contains("MaintenanceReason")) config.set("MaintenanceReason", "&cWrite here you maintenance reason");
        if (!config.getKeys().contains("MaintenanceMoreinfo")) config.set("MaintenanceMoreinfo", "&aWrite informations about your server :)");
        if (!config.getKeys().contains("Servername")) config.set("Servername", "&c&lSampleCraft");
        if (!config.getKeys().contains("language")) config.set("language", "en");
        if (!config.getKeys().contains("noperm")) config.set("noperm", "&cYou don't have the Permission!");
        if (!config.getKeys().contains("MotDFirstline")) config.set("MotDFirstline", "&c&lSampleCraft &7| &b1.8 - 1.9 - 1.10");
        if (!config.getKeys().contains("MotDSecondlineMaintenance")) config.set("MotDSecondlineMaintenance", "&cWe are currently in mainentance.");
        if (!config.getKeys().contains("MotDSecondlineStandart")) config.set("MotDSecondlineStandart", "&aJoin us now!");
        // Saving writes the added defaults back, so the owner can see and edit every setting in
        // config.yml.
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);
        } catch (IOException e) { e.printStackTrace(); }
        // Values are read from the config just saved, so each field below holds either the owner's
        // value or its default.
        maintenanceMode = config.getBoolean("MaintenanceMode");
        reason = config.getString("MaintenanceReason");
        reason = reason.replaceAll("&", "§");
        moreInfo = config.getString("MaintenanceMoreinfo");
        moreInfo = moreInfo.replaceAll("&", "§");
        serverName = config.getString("Servername");
        serverName = serverName.replaceAll("&", "§");
        // The prefix reuses the server name. For example, "&c&lSampleCraft" gives "§c§lSampleCraft
        // §8» ".
        prefix = config.getString("Servername");
        prefix = prefix.replaceAll("&", "§");
        prefix = prefix + " §8» ";
        noPermMessage = config.getString("noperm");
        noPermMessage = noPermMessage.replaceAll("&", "§");
        motdFirstLine = config.getString("MotDFirstline");
        motdFirstLine = motdFirstLine.replaceAll("&", "§");
        motdSecondLineMaintenance = config.getString("MotDSecondlineMaintenance");
        motdSecondLineMaintenance = motdSecondLineMaintenance.replaceAll("&", "§");
        motdSecondLineStandard = config.getString("MotDSecondlineStandart");
        motdSecondLineStandard = motdSecondLineStandard.replaceAll("&", "§");
        // Commands and the listener are registered only after every field is filled in, so the
        // first command or event finds the settings already loaded.
        ProxyServer.getInstance().getPluginManager().
                registerCommand(this,
                        new ToggleMaintenanceCommand("maintenance"));
        ProxyServer.getInstance().getPluginManager().
                registerCommand(this,
                        new ReloadCommand("reloadmaintenance"));
        ProxyServer.getInstance().getPluginManager().
                registerListener(this,
                        new MaintenanceListener());
        // Uses the prefix computed above, so this console line starts with the configured server
        // name.
        ProxyServer.getInstance().getConsole().sendMessage(prefix + "§aMaintenance enabled");
    }
}
