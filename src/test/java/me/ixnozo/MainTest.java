/*
 * Drives the plug-in through a Server's console commands and checks what it prints. Each test
 * calls enable, which deletes or writes plugins/IxnoZo/config.yml and loads the plug-in from
 * classes/. It then feeds semicolon-separated scripts to run and compares the captured System.out
 * text. enable must come first, since only the listeners it registers receive the events.
 */
package me.ixnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// Runs in target/, loading the plug-in from classes/ as the stand-in server loads a jar.
public class MainTest{
	// other and seer (with ixnozo.see) watch w, who sneaks empty-handed in the leather suit.
	private static final String SUIT = "join other;join seer;perm seer ixnozo.see;join w;perm w ixnozo.use;wear w 298 299 300 301;sneak w on;";
	private static final String HIDDEN = "[w] \u00a7aYou are camouflaged.\n";
	private static final String HIDDEN_IN_WHITE = "[w] \u00a7fhidden\nother does not see w\n";

	private final Server server = new Server();
	private final File configFile = new File("plugins/IxnoZo/config.yml");

	// With no config given, the plug-in writes its default one.
	private Main enable(String config) throws Exception{
		configFile.delete();
		if (config != null){
			configFile.getParentFile().mkdirs();
			Files.write(configFile.toPath(), config.getBytes());
		}
		// Listeners from an earlier enable on the same server stay registered and still fire.
		return (Main) server.enable(new File("classes"));
	}

	/**
	 * For example, config("298", 0, 0, false) gives head 298, legs leather, no version check and
	 * both timers 0.
	 */
	private static String config(String head, int usage, int cooldown, boolean check){
		return "suit: {head: " + head + ", chest: 299, legs: leather, boots: 301}\n"
				+ "enable-version-checking: " + check + "\n"
				+ "activation-message: {show: true, colour: pink, message: hidden}\n"
				+ "deactivation-message: {show: false}\n"
				+ "timers: {usage: " + usage + ", cooldown: " + cooldown + "}\n";
	}

	/**
	 * System.out is restored in finally even if a command throws; the trailing ';' of SUIT adds no
	 * empty command, because split drops trailing empty strings.
	 */
	private String run(String script) throws Exception{
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			for (String line: script.split(";")){
				server.command(line);
			}
		} finally {
			System.setOut(console);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void enableWritesDefaultConfigAndReadsSuit() throws Exception{
		enable(null);
		assertTrue(configFile.exists());
		String edited = config("298", 0, 0, false);
		enable(edited);
		assertEquals(edited, new String(Files.readAllBytes(configFile.toPath())));
		assertEquals(HIDDEN_IN_WHITE, run(SUIT + "move w;sees other w"));
	}

	@Test(expected = NumberFormatException.class)
	public void enableFailsOnUnknownSuitPiece() throws Exception{
		enable(config("cloth", 0, 0, false));
	}

	@Test
	public void joinShowsPlayerToEveryone() throws Exception{
		enable(null);
		Player other = server.join(new Player("other"));
		Player joining = new Player("joining");
		other.hidePlayer(joining);
		server.join(joining);
		assertTrue(other.canSee(joining));
	}

	@Test
	public void camouflage() throws Exception{
		enable(null);
		assertEquals(HIDDEN + "other does not see w\nseer sees w\n", run(SUIT + "move w;move w;sees other w;sees seer w"));
		assertEquals("[w] \u00a7cYou are visible again.\nother sees w\n", run("sneak w off;move w;sees other w"));
		// Holding item 1, and then wearing helmet 310 instead of 298, each keep w visible; wear
		// takes helmet, chest, legs and boots in that order.
		assertEquals("other sees w\nother sees w\n", run("sneak w on;hold w 1;move w;sees other w;hold w 0;wear w 310 299 300 301;move w;sees other w"));
		assertEquals("other sees x\n", run("join x;wear x 298 299 300 301;sneak x on;move x;sees other x"));
	}

	@Test
	public void usageThenCooldown() throws Exception{
		enable(config("leather", 1, 2, false));
		// Usage 1 lasts 20 ticks: 19 ticks after activation, w is still hidden.
		assertEquals(HIDDEN_IN_WHITE, run(SUIT + "move w;tick 19;move w;sees other w"));
		// At tick 20, w shows again with no message; at tick 59, the cooldown of 2 (40 ticks)
		// still blocks hiding.
		assertEquals("other sees w\nother sees w\n", run("tick 1;move w;sees other w;tick 39;move w;sees other w"));
		// At tick 60 the cooldown is over, and w hides again.
		assertEquals(HIDDEN_IN_WHITE, run("tick 1;move w;sees other w"));
		// At tick 80, that new usage period has ended.
		assertEquals("other sees w\n", run("tick 20;move w;sees other w"));
	}

	@Test
	public void zeroCooldownKeepsTheSuit() throws Exception{
		enable(config("leather", 1, 0, false));
		// w is still hidden 21 ticks on, past the 20 at which usage 1 ended camouflage in
		// usageThenCooldown.
		assertEquals(HIDDEN_IN_WHITE, run(SUIT + "move w;tick 21;move w;sees other w"));
	}

	@Test
	public void attacksWhileHidden() throws Exception{
		enable(null);
		assertEquals("allowed\n" + HIDDEN + "cancelled\ncancelled\nallowed\n", run(SUIT + "attack w other;move w;attack w other;attack w cow;attack other w"));
		assertEquals("allowed\ncancelled\nallowed\n", run("perm w ixnozo.active.players;attack w other;attack w cow;perm w ixnozo.active.entity;attack w cow"));
	}

	@Test
	public void breakingWhileHidden() throws Exception{
		enable(null);
		assertEquals(HIDDEN + "cancelled\nallowed\n", run(SUIT + "move w;break w;perm w ixnozo.active.break;break w"));
	}

	@Test
	public void leversWhileHidden() throws Exception{
		enable(null);
		// While w is hidden, only the lever click is cancelled; stone and air clicks pass.
		assertEquals("allowed\n" + HIDDEN + "cancelled\nallowed\nallowed\nallowed\n", run(SUIT + "click w lever;move w;click w lever;click w stone;click w;perm w ixnozo.active.lever;click w lever"));
	}

	@Test
	public void versionCheck() throws Exception{
		String[] newest = {"9.9"};
		HttpServer updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		updates.createContext("/bukkit/ixnozo.txt", exchange -> {
			exchange.sendResponseHeaders(200, newest[0].length());
			exchange.getResponseBody().write(newest[0].getBytes());
			exchange.close();
		});
		updates.start();
		List<String> logged = new ArrayList<String>();
		// add returns true, so each record is still logged after it is collected.
		Logger.getLogger("IxnoZo").setFilter(record -> logged.add(record.getMessage()));
		// These properties send http URL connections to the local server, whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + updates.getAddress().getPort());
		try {
			newest[0] = enable(config("leather", 0, 0, true)).getDescription().getVersion();
			assertTrue(logged.contains("New version is: 9.9"));
			logged.clear();
			// The served version now equals the plug-in's own, so nothing may be logged.
			enable(config("leather", 0, 0, true));
			assertEquals(0, logged.size());
		} finally {
			System.clearProperty("http.proxyHost");
			Logger.getLogger("IxnoZo").setFilter(null);
			updates.stop(0);
		}
	}
}
