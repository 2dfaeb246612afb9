// Stand-in for Bukkit.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractEvent extends Event{
	private final Block clickedBlock;

	// clickedBlock is null for a click into the air.
	public PlayerInteractEvent(Player player, Block clickedBlock){
		super(player);
		this.clickedBlock = clickedBlock;
	}

	public Block getClickedBlock(){
		return clickedBlock;
	}
}
