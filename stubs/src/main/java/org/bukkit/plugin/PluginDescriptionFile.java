// Stand-in for Bukkit.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

// plugin.yml
public class PluginDescriptionFile extends FileConfiguration{
	public PluginDescriptionFile(InputStream in){
		// Missing name, main or version go unchecked here, while Bukkit rejects them with
		// InvalidDescriptionException.
		super((Map<?, ?>) new Yaml().load(in));
	}

	public String getName(){
		return getString("name");
	}

	public String getMain(){
		return getString("main");
	}

	public String getVersion(){
		return getString("version");
	}
}
