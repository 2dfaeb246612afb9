// Stand-in for Bukkit.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerMoveEvent extends Event{
	/**
	 * Has no from or to location, unlike Bukkit's.
	 */
	public PlayerMoveEvent(Player player){
		super(player);
	}
}
