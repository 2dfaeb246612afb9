// Stand-in for Bukkit.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration{
	private final Map<?, ?> values;

	protected FileConfiguration(Map<?, ?> values){
		this.values = values;
	}

	public FileConfiguration getConfigurationSection(String path){
		// Looks up top-level keys only; Bukkit also follows dotted paths such as timers.usage.
		Object value = values.get(path);
		return value instanceof Map ? new FileConfiguration((Map<?, ?>) value) : null;
	}

	public String getString(String path){
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path){
		return Boolean.TRUE.equals(values.get(path));
	}

	public int getInt(String path){
		Object value = values.get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
}
