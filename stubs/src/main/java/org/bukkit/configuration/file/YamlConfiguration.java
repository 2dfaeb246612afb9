// Stand-in for Bukkit.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration{
	YamlConfiguration(Map<?, ?> values){
		super(values);
	}

	// A missing or unreadable file gives an empty configuration.
	public static YamlConfiguration loadConfiguration(File file){
		try (Reader in = Files.newBufferedReader(file.toPath())){
			// Malformed YAML throws here; Bukkit logs it and returns an empty configuration.
			return new YamlConfiguration((Map<?, ?>) new Yaml().load(in));
		} catch (IOException e){
			return new YamlConfiguration(new HashMap<Object, Object>());
		}
	}
}
