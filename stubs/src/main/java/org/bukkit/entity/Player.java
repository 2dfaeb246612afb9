// Stand-in for Bukkit.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity{
	private final String name;
	private final Set<String> permissions = new HashSet<String>();
	private final Set<Player> hidden = new HashSet<Player>();
	private final PlayerInventory inventory = new PlayerInventory();
	private ItemStack itemInHand = new ItemStack(0);
	private boolean sneaking;

	public Player(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void addPermission(String permission){
		permissions.add(permission);
	}

	public boolean hasPermission(String permission){
		// Only names added with addPermission count; Bukkit also grants permissions to operators
		// and by plugin.yml defaults.
		return permissions.contains(permission);
	}

	public void setSneaking(boolean sneaking){
		this.sneaking = sneaking;
	}

	public boolean isSneaking(){
		return sneaking;
	}

	public void setItemInHand(ItemStack item){
		itemInHand = item;
	}

	public ItemStack getItemInHand(){
		return itemInHand;
	}

	public PlayerInventory getInventory(){
		return inventory;
	}

	public void hidePlayer(Player player){
		hidden.add(player);
	}

	public void showPlayer(Player player){
		hidden.remove(player);
	}

	public boolean canSee(Player player){
		return !hidden.contains(player);
	}

	public void sendMessage(String message){
		System.out.println("[" + name + "] " + message);
	}
}
