// Stand-in for Bukkit.
package org.bukkit.inventory;

public class PlayerInventory{
	// boots, legs, chest, helmet
	private ItemStack[] armor = {new ItemStack(0), new ItemStack(0), new ItemStack(0), new ItemStack(0)};

	public ItemStack[] getArmorContents(){
		return armor;
	}

	public void setArmorContents(ItemStack[] armor){
		this.armor = armor;
	}
}
