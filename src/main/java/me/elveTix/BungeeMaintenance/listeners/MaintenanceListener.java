/*
 * Shapes the server-list ping answer and gates logins, using the maintenance flag and texts that
 * MaintenancePlugin holds and that the reload and toggle commands update. Every ping gets a
 * two-line MOTD whose second line depends on the flag, plus a language-specific hover sample of
 * player entries. Logins are checked only while maintenance is on, and are then allowed when a
 * group of the connecting name grants the join node in the proxy's own config.
 */
package me.elveTix.BungeeMaintenance.listeners;

import java.util.Collection;
import java.util.UUID;

import me.elveTix.BungeeMaintenance.plugin.MaintenancePlugin;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public final class MaintenanceListener implements Listener
{
	@EventHandler
	public static void onProxyPing(ProxyPingEvent event)
	{
		// The players and version objects are changed in place and, in maintenance, set back on
		// the response.
		ServerPing response = event.getResponse();
		ServerPing.Players players = response.getPlayers();
		ServerPing.Protocol version = response.getVersion();

		if (MaintenancePlugin.maintenanceMode)
		{
			// A mismatching protocol number makes the client show the version name
			version.setProtocol(2);
			response.setDescription(
					MaintenancePlugin.motdFirstLine + "\n" + MaintenancePlugin.motdSecondLineMaintenance);
			// Only en and de replace the version name and hover sample. For nl or other values,
			// those stay as the proxy set them while the MOTD still changes.
			if (MaintenancePlugin.config.getString("language").contains("en"))
			{
				version.setName("§4Maintenance");
				// The hover list has three entries: the notice, an empty name that shows as a
				// blank line, and the reason. Each gets a fresh random UUID because the entries
				// stand for no real player.
				players.setSample(
						new ServerPing.PlayerInfo[] { new ServerPing.PlayerInfo("§7We are currently in maintenance.",
								UUID.randomUUID()), new ServerPing.PlayerInfo("", UUID.randomUUID()),
								new ServerPing.PlayerInfo("§7Reason §8» " + MaintenancePlugin.reason,
										UUID.randomUUID()) });
			}

			else if (MaintenancePlugin.config.getString("language").contains("de"))
			{
				version.setName("§4Wartungen");
				players.setSample(new ServerPing.PlayerInfo[] {
						new ServerPing.PlayerInfo("§7Wir sind momentan in Wartungsarbeiten.", UUID.randomUUID()),
						new ServerPing.PlayerInfo("", UUID.randomUUID()),
						new ServerPing.PlayerInfo("§7Grund §8» " + MaintenancePlugin.reason, UUID.randomUUID()) });
			}

			response.setVersion(version);
			response.setPlayers(players);
		}

		else
		{
			response.setDescription(
					MaintenancePlugin.motdFirstLine + "\n" + MaintenancePlugin.motdSecondLineStandard);
			// Outside maintenance only the sample is replaced, with a single welcome line, and the
			// version and protocol stay as the proxy set them.
			if (MaintenancePlugin.config.getString("language").contains("en"))
			{
				players.setSample(new ServerPing.PlayerInfo[] { new ServerPing.PlayerInfo(
						"§7Welcome to " + MaintenancePlugin.serverName, UUID.randomUUID()) });
			}

			else if (MaintenancePlugin.config.getString("language").contains("de"))
			{
				players.setSample(new ServerPing.PlayerInfo[] { new ServerPing.PlayerInfo(
						"§7Willkommen auf " + MaintenancePlugin.serverName, UUID.randomUUID()) });
			}
		}
	}

	@EventHandler
	public static void onLogin(LoginEvent event)
	{
		if (MaintenancePlugin.maintenanceMode)
		{
			boolean joinPermitted = false;

			// The login is allowed if any of the player's groups grants the join permission
			for (String group : ProxyServer.getInstance().getConfigurationAdapter()
					.getGroups(event.getConnection().getName()))
			{
				Collection<?> perms = ProxyServer.getInstance().getConfigurationAdapter()
						.getList("permissions." + group, null);

				if (perms != null && (perms.contains("Maintenance.join") || perms.contains("maintenance.join")))
				{
					joinPermitted = true;
					break;
				}
			}

			if (!joinPermitted)
			{
				// The login is cancelled only inside the en, de and nl branches. With any other
				// language value, the player gets in.
				if (MaintenancePlugin.config.getString("language").contains("en"))
				{
					event.setCancelReason(MaintenancePlugin.serverName + "\n\n"
							+ "§cWe are currently in maintenance. \n§7Reason §8» " + MaintenancePlugin.reason
							+ "\n\n" + MaintenancePlugin.moreInfo);
					event.setCancelled(true);
				}

				else if (MaintenancePlugin.config.getString("language").contains("de"))
				{
					event.setCancelReason(MaintenancePlugin.serverName + "\n\n"
							+ "§cWir sind momentan in Wartungsarbeiten. \n§7Grund §8» " + MaintenancePlugin.reason
							+ "\n\n" + MaintenancePlugin.moreInfo);
					event.setCancelled(true);
				}

				else if (MaintenancePlugin.config.getString("language").contains("nl"))
				{
					event.setCancelReason(MaintenancePlugin.serverName + "\n\n"
							+ "§cWe zijn momenteel in onderhoud. \n§7Reden §8» " + MaintenancePlugin.reason
							+ "\n\n" + MaintenancePlugin.moreInfo);
					event.setCancelled(true);
				}
			}
		}
	}
}
