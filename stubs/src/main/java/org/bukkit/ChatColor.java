// Stand-in for Bukkit.
package org.bukkit;

public enum ChatColor{
	BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), GOLD('6'), GRAY('7'),
	/**
	 * Lacks DARK_PURPLE ('5') and the format codes, such as BOLD and RESET, that Bukkit's
	 * ChatColor has.
	 */
	DARK_GRAY('8'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code){
		this.code = code;
	}

	public String toString(){
		return "\u00a7" + code;
	}
}
