/*
 * Flips the maintenance flag held in MaintenancePlugin, writes the new value back to the config
 * file, and announces the change to everyone on the proxy. Turning maintenance on also disconnects
 * every online player who lacks Maintenance.join, using the same server name, reason and more-info
 * text that the login check shows. The flag is set in memory before saving, so after a failed save
 * the changed behavior still holds until the next reload reads the old file value.
 */
package me.elveTix.BungeeMaintenance.commands;

import java.io.IOException;

import me.elveTix.BungeeMaintenance.plugin.MaintenancePlugin;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public final class ToggleMaintenanceCommand extends Command
{
	public ToggleMaintenanceCommand(String name)
	{
		super(name);
	}

	public final void execute(CommandSender sender, String[] args)
	{
		// Only Maintenance.use is checked here, so the wildcard accepted by the reload command
		// does not grant toggling.
		if (sender.hasPermission("Maintenance.use"))
		{
			if (!MaintenancePlugin.maintenanceMode)
			{
				MaintenancePlugin.maintenanceMode = true;
				// The config object is updated as well as the field, so the saved file and a later
				// reload agree with the current state.
				MaintenancePlugin.config.set("MaintenanceMode", true);
				try
				{
					ConfigurationProvider.getProvider(YamlConfiguration.class).save(MaintenancePlugin.config, MaintenancePlugin.file);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// Kick everyone who may not stay during maintenance
				for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers())
				{
					if (!player.hasPermission("Maintenance.join"))
					{
						// The language is re-read for every player, and a value matching none of
						// en, de or nl leaves the player connected.
						if (MaintenancePlugin.config.getString("language").contains("en"))
						{
							player.disconnect(MaintenancePlugin.serverName + "\n\n" + "§cWe are now in maintenance. \n§7Reason §8» "
									+ MaintenancePlugin.reason + "\n\n" + MaintenancePlugin.moreInfo);
						}

						else if (MaintenancePlugin.config.getString("language").contains("de"))
						{
							player.disconnect(MaintenancePlugin.serverName + "\n\n" + "§cWir sind nun in Wartungsarbeiten. \n§7Grund §8» "
									+ MaintenancePlugin.reason + "\n\n" + MaintenancePlugin.moreInfo);
						}

						else if (MaintenancePlugin.config.getString("language").contains("nl"))
						{
							player.disconnect(MaintenancePlugin.serverName + "\n\n" + "§cWe zijn nu in onderhoud. \n§7Reden §8» "
									+ MaintenancePlugin.reason + "\n\n" + MaintenancePlugin.moreInfo);
						}
					}
				}

				if (MaintenancePlugin.config.getString("language").contains("en"))
				{
					ProxyServer.getInstance().broadcast(MaintenancePlugin.prefix + "§7Activated §cMaintenance§7.");
				}

				else if (MaintenancePlugin.config.getString("language").contains("de"))
				{
					ProxyServer.getInstance()
							.broadcast(MaintenancePlugin.prefix + "§7Die §cWartungsarbeiten §7wurden aktivert.");
				}

				else if (MaintenancePlugin.config.getString("language").contains("nl"))
				{
					ProxyServer.getInstance().broadcast(MaintenancePlugin.prefix + "§cMaintenance §7is geactiveerd");
				}
			}
			else
			{
				MaintenancePlugin.maintenanceMode = false;
				MaintenancePlugin.config.set("MaintenanceMode", false);
				try
				{
					ConfigurationProvider.getProvider(YamlConfiguration.class).save(MaintenancePlugin.config, MaintenancePlugin.file);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				if (MaintenancePlugin.config.getString("language").contains("en"))
				{
					ProxyServer.getInstance().broadcast(MaintenancePlugin.prefix + "§7Deactivated §cMaintenance§7.");
				}

				else if (MaintenancePlugin.config.getString("language").contains("de"))
				{
					ProxyServer.getInstance()
							.broadcast(MaintenancePlugin.prefix + "§7Die §cWartungsarbeiten §7wurden deaktivert.");
				}

				else if (MaintenancePlugin.config.getString("language").contains("nl"))
				{
					ProxyServer.getInstance().broadcast(MaintenancePlugin.prefix + "§cOnderhoud §7is gedeactiveerd");
				}

			}
		} else
		{
			sender.sendMessage(MaintenancePlugin.prefix + MaintenancePlugin.noPermMessage);
		}
	}
}
