// Stand-in for Bukkit.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin{
	private Server server;
	private PluginDescriptionFile description;

	// The server calls this before onEnable.
	public final void init(Server server, PluginDescriptionFile description){
		this.server = server;
		this.description = description;
	}

	public void onEnable(){
	}

	public Server getServer(){
		return server;
	}

	public PluginDescriptionFile getDescription(){
		return description;
	}

	public Logger getLogger(){
		return Logger.getLogger(description.getName());
	}

	public void saveDefaultConfig(){
		File file = new File("plugins/" + description.getName(), "config.yml");
		file.getParentFile().mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")){
			// An existing file makes this copy fail and log a severe message; Bukkit's
			// saveDefaultConfig leaves an existing file alone.
			Files.copy(in, file.toPath());
		} catch (IOException e){
			getLogger().severe("Could not save " + file + ": " + e);
		}
	}
}
