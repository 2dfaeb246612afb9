// Stand-in, not the real Bukkit server: it loads the jars in plugins/, then acts out the
// console lines of the README from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Server{
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();
	private final Map<Runnable, Long> tasks = new LinkedHashMap<Runnable, Long>();
	private long ticks;

	public Server(){
		Bukkit.server = this;
	}

	// Here the server is its own plug-in manager and scheduler.
	public Server getPluginManager(){
		return this;
	}

	public Server getScheduler(){
		return this;
	}

	// A jar or a folder of classes.
	public JavaPlugin enable(File jar) throws Exception{
		URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
		plugin.init(this, description);
		plugin.onEnable();
		System.out.println("Enabled " + description.getName() + " " + description.getVersion());
		return plugin;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin){
		// Only public methods are scanned, unlike Bukkit, which also registers non-public handler
		// methods.
		for (Method method: listener.getClass().getMethods()){
			if (method.isAnnotationPresent(EventHandler.class)){
				handlers.put(method, listener);
			}
		}
	}

	/**
	 * Every handler whose parameter type fits runs, in the order registered, whether the event is
	 * cancelled or not; Bukkit orders handlers by priority and skips those marked ignoreCancelled
	 * once an event is cancelled.
	 */
	public Event fire(Event event) throws Exception{
		for (Map.Entry<Method, Listener> handler: handlers.entrySet()){
			if (handler.getKey().getParameterTypes()[0].isInstance(event)){
				handler.getKey().invoke(handler.getValue(), event);
			}
		}
		return event;
	}

	public Player join(Player player) throws Exception{
		players.put(player.getName(), player);
		fire(new PlayerJoinEvent(player));
		return player;
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay){
		tasks.put(task, ticks + delay);
		return tasks.size();
	}

	/**
	 * Ticks pass only through this method; on Bukkit they pass by themselves, about twenty a
	 * second.
	 */
	public void tick(int count){
		for (int i = 0; i < count; i++){
			ticks++;
			for (Runnable task: new ArrayList<Runnable>(tasks.keySet())){
				if (tasks.get(task) <= ticks){
					tasks.remove(task);
					task.run();
				}
			}
		}
	}

	public static void main(String[] args) throws Exception{
		Server server = new Server();
		for (File jar: new File("plugins").listFiles()){
			if (jar.getName().endsWith(".jar")){
				server.enable(jar);
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;){
			try {
				server.command(line);
			} catch (Exception e){
				System.out.println("error: " + e);
			}
		}
	}

	public void command(String line) throws Exception{
		String[] a = line.trim().split("\\s+");
		Player player = a.length > 1 ? players.get(a[1]) : null;
		Event event = null;
		switch (a[0]){
			case "":
				break;
			case "join":
				join(new Player(a[1]));
				break;
			case "perm":
				player.addPermission(a[2]);
				break;
			case "wear":
				player.getInventory().setArmorContents(new ItemStack[]{item(a[5]), item(a[4]), item(a[3]), item(a[2])});
				break;
			case "hold":
				player.setItemInHand(item(a[2]));
				break;
			case "sneak":
				player.setSneaking(a[2].equals("on"));
				break;
			case "move":
				fire(new PlayerMoveEvent(player));
				break;
			case "attack":
				event = new EntityDamageByEntityEvent(player, players.containsKey(a[2]) ? players.get(a[2]) : new Entity());
				break;
			case "break":
				event = new BlockBreakEvent(player);
				break;
			case "click":
				event = new PlayerInteractEvent(player, a.length > 2 ? new Block(Material.valueOf(a[2].toUpperCase())) : null);
				break;
			case "tick":
				tick(Integer.parseInt(a[1]));
				break;
			case "sees":
				System.out.println(a[1] + (player.canSee(players.get(a[2])) ? " sees " : " does not see ") + a[2]);
				break;
			default:
				System.out.println("unknown command: " + a[0]);
		}
		if (event != null){
			System.out.println(fire(event).isCancelled() ? "cancelled" : "allowed");
		}
	}

	private static ItemStack item(String id){
		return new ItemStack(Integer.parseInt(id));
	}
}
