/*
 * Turns a player invisible to others while they sneak with an empty hand and wear a configured set
 * of four armour pieces, and visible again as soon as any of those conditions fails. onEnable must
 * run first: it loads the YAML config and fills suitID, which onMove and every later step read.
 * Three per-player maps are shared state: isInv tracks who is hidden and gates the damage,
 * block-break and lever handlers, while hasStarted and inCooldown drive a usage timer followed by
 * a cooldown timer, both run on the server scheduler.
 */
package me.ixnozo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	
	private File PluginDir = new File("plugins/IxnoZo");	
	private FileConfiguration PluginConfig = null;
	
	/**
	 * Numeric armour type ids in helmet, chest, legs, boots order, matched by isWearingSuit
	 * against getTypeId.
	 */
	private int[] suitID = new int[4];
	
	/**
	 * True while the player is hidden; goInvisible and goVisible compare the old value to decide
	 * whether to send the activation or deactivation message.
	 */
	private Map<Player, Boolean> isInv = new HashMap<Player, Boolean>();
	private Map<Player, Boolean> inCooldown = new HashMap<Player, Boolean>();
	/**
	 * True from the first qualifying move until the cooldown task clears it, so onMove does not
	 * start a second usage timer meanwhile.
	 */
	private Map<Player, Boolean> hasStarted = new HashMap<Player, Boolean>();

	/**
	 * Each suit key accepts a material name, matched case-insensitively, or a raw integer id; any
	 * other text makes parseInt throw and stops the rest of enabling.
	 */
	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this);
		
		if (!new File(PluginDir, "config.yml").exists()){
			saveDefaultConfig();
		}
		
		PluginConfig = YamlConfiguration.loadConfiguration(new File(PluginDir, "config.yml"));
		
		String[] parts = new String[4];
		parts[0] = PluginConfig.getConfigurationSection("suit").getString("head");
		parts[1] = PluginConfig.getConfigurationSection("suit").getString("chest");
		parts[2] = PluginConfig.getConfigurationSection("suit").getString("legs");
		parts[3] = PluginConfig.getConfigurationSection("suit").getString("boots");
		
		// Each slot has its own id per material, so "iron" yields 306 for the head but 307 for the
		// chest.
		if (parts[0].equalsIgnoreCase("leather")){
			suitID[0] = 298;
		} else if (parts[0].equalsIgnoreCase("chainmail")){
			suitID[0] = 302;
		} else if (parts[0].equalsIgnoreCase("iron")){
			suitID[0] = 306;
		} else if (parts[0].equalsIgnoreCase("diamond")){
			suitID[0] = 310;
		} else if (parts[0].equalsIgnoreCase("gold")){
			suitID[0] = 314;
		} else {
			suitID[0] = Integer.parseInt(parts[0]);
		}
		
		if (parts[1].equalsIgnoreCase("leather")){
			suitID[1] = 299;
		} else if (parts[1].equalsIgnoreCase("chainmail")){
			suitID[1] = 303;
		} else if (parts[1].equalsIgnoreCase("iron")){
			suitID[1] = 307;
		} else if (parts[1].equalsIgnoreCase("diamond")){
			suitID[1] = 311;
		} else if (parts[1].equalsIgnoreCase("gold")){
			suitID[1] = 315;
		} else {
			suitID[1] = Integer.parseInt(parts[1]);
		}
		
		if (parts[2].equalsIgnoreCase("leather")){
			suitID[2] = 300;
		} else if (parts[2].equalsIgnoreCase("chainmail")){
			suitID[2] = 304;
		} else if (parts[2].equalsIgnoreCase("iron")){
			suitID[2] = 308;
		} else if (parts[2].equalsIgnoreCase("diamond")){
			suitID[2] = 312;
		} else if (parts[2].equalsIgnoreCase("gold")){
			suitID[2] = 316;
		} else {
			suitID[2] = Integer.parseInt(parts[2]);
		}
		
		if (parts[3].equalsIgnoreCase("leather")){
			suitID[3] = 301;
		} else if (parts[3].equalsIgnoreCase("chainmail")){
			suitID[3] = 305;
		} else if (parts[3].equalsIgnoreCase("iron")){
			suitID[3] = 309;
		} else if (parts[3].equalsIgnoreCase("diamond")){
			suitID[3] = 313;
		} else if (parts[3].equalsIgnoreCase("gold")){
			suitID[3] = 317;
		} else {
			suitID[3] = Integer.parseInt(parts[3]);
		}
		
		// The lookup runs inside onEnable, so a slow remote read delays plugin start-up.
		if (PluginConfig.getBoolean("enable-version-checking")){
			checkVersion();
		}
		
	}
	
	@EventHandler
	public void setJoinedPlayerVisible(PlayerJoinEvent event){
		Player player = event.getPlayer();
		// Every player starts with an isInv entry, which cancelInteraction reads without checking.
		isInv.put(player, false);
		for (Player online: Bukkit.getOnlinePlayers()){
			online.showPlayer(player);
		}
	}
	
	@EventHandler
	public void onMove(PlayerMoveEvent event){
		Player player = event.getPlayer();
		ItemStack[] armor = player.getInventory().getArmorContents();

			// Every move event re-evaluates the conditions; releasing sneak, holding an item or
			// removing one suit piece all fall to the else branch.
			if (player.hasPermission("ixnozo.use") && player.isSneaking() && player.getItemInHand().getTypeId() == 0 && isWearingSuit(armor)){
				if (hasStarted.containsKey(player) && hasStarted.get(player)){
					//assume they're already in cooldown
				} else {
					startUsageTimer(player);
				}

				// During the cooldown the suit still qualifies, but the player is kept visible
				// until the cooldown task resets the flags.
				if (inCooldown.containsKey(player) && inCooldown.get(player)){
					goVisible(player);
					return;
				} else {
					goInvisible(player);
					return;
				}
			} else {
				// Also runs for players who were never hidden; goVisible then shows them again and
				// sends no message, because their isInv value is false.
				goVisible(player);
			}
		
		
		
	}
	
	
	@EventHandler
	public void cancelAttack(EntityDamageByEntityEvent event) {
		Player attacker = null;
		
		// Only direct player damage is checked; any other damager leaves the event untouched.
		if (!(event.getDamager() instanceof Player)){
			return;
		} else {
			attacker = (Player) event.getDamager();
		}
		
		// Hidden attackers need ixnozo.active.players to hurt players and ixnozo.active.entity to
		// hurt anything else.
		if (isInv.containsKey(attacker)){
			if (isInv.get(attacker)){
				if (event.getEntity() instanceof Player){
					if (!attacker.hasPermission("ixnozo.active.players")){
						event.setCancelled(true);
						return;
					}
				} else if (!attacker.hasPermission("ixnozo.active.entity")){
					event.setCancelled(true);
					return;
				}
			}	
		}		
	}
	
	
	@EventHandler
	public void cancelBreak(BlockBreakEvent event) {
		Player breaker = event.getPlayer();
		if (isInv.containsKey(breaker)){
			if (isInv.get(breaker)){
				if (!breaker.hasPermission("ixnozo.active.break")){
					event.setCancelled(true);
					return;
				}
			}	
		}
	}
	
	@EventHandler
	public void cancelInteraction(PlayerInteractEvent event){
		try {
			Block block = event.getClickedBlock();
			Player player = event.getPlayer();
			// Clicks on air give a null block and a player without an isInv entry gives a null
			// Boolean; both throw here and are swallowed, leaving the event as it was.
			if (isInv.get(player)){
				if (block.getType() == Material.LEVER){
					if (!player.hasPermission("ixnozo.active.lever")){
						event.setCancelled(true);
						return;
					}
				}
			}
			
		} catch (NullPointerException e){
			
		}
		
	}
	
	/**
	 * Unrecognised names, including those using underscores rather than hyphens, fall back to
	 * white.
	 */
	private static ChatColor getColor(String c){
		c = c.toLowerCase();
		if (c.equalsIgnoreCase("black")){
			return ChatColor.BLACK;
		} else if (c.equalsIgnoreCase("dark-blue")){
			return ChatColor.DARK_BLUE;
		} else if (c.equalsIgnoreCase("dark-green")){
			return ChatColor.DARK_GREEN;
		} else if (c.equalsIgnoreCase("dark-aqua")){
			return ChatColor.DARK_AQUA;
		} else if (c.equalsIgnoreCase("dark-red")){
			return ChatColor.DARK_RED;
		} else if (c.equalsIgnoreCase("purple")){
			return ChatColor.LIGHT_PURPLE;
		} else if (c.equalsIgnoreCase("gold")){
			return ChatColor.GOLD;
		} else if (c.equalsIgnoreCase("gray")){
			return ChatColor.GRAY;
		} else if (c.equalsIgnoreCase("dark-gray")){
			return ChatColor.DARK_GRAY;
		} else if (c.equalsIgnoreCase("green")){
			return ChatColor.GREEN;
		} else if (c.equalsIgnoreCase("aqua")){
			return ChatColor.AQUA;
		} else if (c.equalsIgnoreCase("red")){
			return ChatColor.RED;
		} else if (c.equalsIgnoreCase("yellow")){
			return ChatColor.YELLOW;
		} else {
			return ChatColor.WHITE;
		}
	}
	
	private void goInvisible(Player player){
		// Players holding ixnozo.see keep seeing the wearer.
		for (Player online: Bukkit.getOnlinePlayers()){
			if (!online.hasPermission("ixnozo.see")){
				online.hidePlayer(player);
			}
		}
		
		if (PluginConfig.getConfigurationSection("activation-message").getBoolean("show")){
			// The message is sent only on the transition to invisible, not on every move while
			// hidden. A player with no entry yet counts as visible.
			if (!isInv.containsKey(player) || !isInv.get(player)){
				String color = PluginConfig.getConfigurationSection("activation-message").getString("colour");
				String msg = PluginConfig.getConfigurationSection("activation-message").getString("message");
				player.sendMessage(getColor(color) + msg);
			}
		}
		
		isInv.put(player, true);
	}
	
	private void goVisible(Player player){
		// The wearer is shown to everyone, not only to those it was hidden from.
		for(Player online: Bukkit.getOnlinePlayers()){
			online.showPlayer(player);
		}
		if (PluginConfig.getConfigurationSection("deactivation-message").getBoolean("show")){
			if (isInv.containsKey(player)){
				if (isInv.get(player)){
					String color = PluginConfig.getConfigurationSection("deactivation-message").getString("colour");
					String msg = PluginConfig.getConfigurationSection("deactivation-message").getString("message");
					player.sendMessage(getColor(color) + msg);
				}
			}
		}
		
		isInv.put(player, false);
	}
	
	private void checkVersion(){
		// The response lines are joined with no separator and compared case-insensitively; any
		// difference, including an older remote version, is reported as new.
		String current = getDescription().getVersion();
		String newest = "";

		try (BufferedReader br = new BufferedReader(new InputStreamReader(new URL("http://updates.example/bukkit/ixnozo.txt").openStream()))) {

              String str;
              while ((str = br.readLine()) != null) {
              	newest += str;
              }
          } catch (Exception ex) {
            getLogger().warning("Could not check for a new version: " + ex);
            return;
          }
		
		if (!current.equalsIgnoreCase(newest)){
			getLogger().info("There is a new version available!");
			getLogger().info("Please check the BukkitDev project.");
			getLogger().info("New version is: " + newest);
		}
		
	}
	
	// armour contents run boots, legs, chest, helmet
	private boolean isWearingSuit(ItemStack[] armor){
		// The slot order is reversed against suitID, so armor[3] is checked against suitID[0].
		if (armor[3].getTypeId() == suitID[0] &&
				armor[2].getTypeId() == suitID[1] &&
				armor[1].getTypeId() == suitID[2] &&
				armor[0].getTypeId() == suitID[3]){
			return true;
		} else {
			return false;
		}
	}
	
	
	
	private void startCooldownTimer(final Player player){
		// Config values are seconds; multiplying by 20 gives scheduler ticks, so a cooldown of 15
		// waits 300 ticks.
		int cooldown = PluginConfig.getConfigurationSection("timers").getInt("cooldown") * 20;
		// With no cooldown, hasStarted is never reset, so no further usage timer is started for
		// that player.
		if (cooldown == 0){
			//cooldown is disabled, don't handle
			return;
		}
		
		// From here until the task below clears it, onMove forces the player visible.
		inCooldown.put(player, true);
		
		// Clearing both flags lets the next qualifying move start a fresh usage period.
		getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
		    public void run() {
		        inCooldown.put(player, false);
		        hasStarted.put(player, false);
		    }
		}, cooldown);
	}
	
	private void startUsageTimer(final Player player){
		// A usage of 0 returns before hasStarted is set, so onMove calls this on every move and
		// nothing happens.
		int usage = PluginConfig.getConfigurationSection("timers").getInt("usage") * 20;
		if (usage == 0){
			//usage limit is disabled, don't handle
			return;
		}
		
		// Repeats the guard from onMove so a single usage task is pending per player.
		if (!hasStarted.containsKey(player) || !hasStarted.get(player)){
			getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			    public void run() {
			        startCooldownTimer(player);
			    }
			}, usage);
		}
		
		// Set after scheduling; if usage is 60, the cooldown starts 1200 ticks after the first
		// qualifying move.
		hasStarted.put(player, true);
		

	}
	
	
	
}
