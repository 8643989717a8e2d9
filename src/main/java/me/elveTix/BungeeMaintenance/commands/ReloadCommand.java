/*
 * Reloads the YAML config from MaintenancePlugin.file and copies its values into
 * MaintenancePlugin's static fields. The maintenance listener and the toggle command read those
 * fields for every ping, login and broadcast. Callers need either the reload permission or the
 * wildcard, and anyone else gets the no-permission text. After a successful load the fields are
 * refreshed one by one, and a confirmation is sent in the configured language.
 */
package me.elveTix.BungeeMaintenance.commands;

import java.io.IOException;

import me.elveTix.BungeeMaintenance.plugin.MaintenancePlugin;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public final class ReloadCommand extends Command
{
	public ReloadCommand(String name)
	{
		super(name);
	}

	public final void execute(CommandSender sender, String[] args)
	{
		// Either node is enough, so a sender holding only Maintenance.use cannot reload.
		if (sender.hasPermission("Maintenance.reload") || sender.hasPermission("Maintenance.*"))
		{
			try
			{
				MaintenancePlugin.config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(MaintenancePlugin.file);
			}
			catch (IOException e)
			{
				// If loading fails, the previous config object and fields stay, and the sender is
				// told why.
				e.printStackTrace();
				sender.sendMessage(MaintenancePlugin.prefix + "§c" + e.getMessage());
				return;
			}

			// Each text value has every '&' turned into '§', so a config entry such as '&cClosed'
			// becomes the color-coded '§cClosed'. replaceAll takes a regex, but '&' has no special
			// meaning there.
			MaintenancePlugin.maintenanceMode = MaintenancePlugin.config.getBoolean("MaintenanceMode");
			MaintenancePlugin.serverName = MaintenancePlugin.config.getString("Servername");
			MaintenancePlugin.serverName = MaintenancePlugin.serverName.replaceAll("&", "§");
			// The prefix comes from the same Servername entry, colored and followed by ' §8» '.
			// All later messages, including this method's own reply, use the new value.
			MaintenancePlugin.prefix = MaintenancePlugin.config.getString("Servername");
			MaintenancePlugin.prefix = MaintenancePlugin.prefix.replaceAll("&", "§");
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

			// Language checks are substring tests in the order en, de, nl, so the first code found
			// in the value wins. With none of them, no confirmation is sent.
			if (MaintenancePlugin.config.getString("language").contains("en"))
			{
				sender.sendMessage(MaintenancePlugin.prefix + "§7You reloaded the §cconfig.yml§7.");
			}

			else if (MaintenancePlugin.config.getString("language").contains("de"))
			{
				sender.sendMessage(MaintenancePlugin.prefix + "§7Du hast die " + "§cconfig.yml "
						+ "§7erfolgreich reloaded.");
			}

			else if (MaintenancePlugin.config.getString("language").contains("nl"))
			{
				sender.sendMessage(MaintenancePlugin.prefix + "§7De §cconfig.yml §7is gereload!");
			}
		}

		else
		{
			sender.sendMessage(MaintenancePlugin.prefix + MaintenancePlugin.noPermMessage);
		}
	}
}
