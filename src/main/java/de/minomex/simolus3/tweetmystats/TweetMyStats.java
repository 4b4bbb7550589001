/*
 * Runs the plugin's lifecycle and keeps per-player Twitter state in two places: loadedUsers holds
 * stored TwitterUser records, and manager.twitters holds verified PlayerTwitter sessions keyed by
 * player UUID. On a join, a player with a record in memory is sent through logIn. logIn checks the
 * credentials on an async task and hands the result back to the main thread. A player without one
 * has their stored file loaded asynchronously if it exists. On a quit, the session is dropped, the
 * record is queued for an async save and then taken out of memory.
 */
package de.minomex.simolus3.tweetmystats;

import de.minomex.simolus3.tweetmystats.cmd.TweetCommand;
import de.minomex.simolus3.tweetmystats.cmd.TwitterCommand;
import de.minomex.simolus3.tweetmystats.io.Config;
import de.minomex.simolus3.tweetmystats.io.TwitterUserLoader;
import de.minomex.simolus3.tweetmystats.io.TwitterUserSaver;
import de.minomex.simolus3.tweetmystats.reasons.GlobalReasonManager;
import de.minomex.simolus3.tweetmystats.twitter.PlayerTwitter;
import de.minomex.simolus3.tweetmystats.twitter.PlayerTwitterManager;
import de.minomex.simolus3.tweetmystats.util.MessageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import twitter4j.TwitterException;
import twitter4j.User;

public class TweetMyStats extends JavaPlugin implements Listener {

    /**
     * Searched linearly by playerUUID in playerJoin and find; an entry leaves the list when its
     * player quits, after its save has been queued.
     */
    public List<TwitterUser> loadedUsers = new ArrayList<>();
    public PlayerTwitterManager manager;
    public GlobalReasonManager reasons;
    public Metrics metrics;
    public Config.StoreType storetype;
    /**
     * Assigned in onEnable, so it is null until the plugin is enabled; the command classes reach
     * the plugin only through this field.
     */
    public static TweetMyStats instance;
    private TwitterCommand command;
    private Config config;

    public void onEnable() {
        // Set first so that any code reaching TweetMyStats.instance during the rest of startup
        // sees this plugin.
        this.instance = this;
        this.command = new TwitterCommand();
        this.manager = new PlayerTwitterManager();
        this.config = new Config(this);
        // Commands are registered before the ready check, so /twitter and /tweet exist even when
        // startup stops early; the listener and reasons are only set up when the flag is true.
        registerCommands();
        getLogger().info("Loading Config!");
        loadConfig();
        // A missing "ready" key counts as false: the method returns here, so reasons stays null,
        // no join or quit events are handled and metrics never start.
        if (!getConfig().getBoolean("ready", false)) {
            return;
        }
        try {
            metrics = new Metrics(this);
            metrics.start();
        } catch (IOException ignored) { }
        Bukkit.getPluginManager().registerEvents(this, this);
        reasons = new GlobalReasonManager(getConfig());
    }

    private void loadConfig() {
        // saveDefaultConfig writes the bundled config.yml only when no file exists yet, so the key
        // and store-type loads below always have a file to read.
        saveDefaultConfig();
        this.config.loadKeys();
        this.config.loadStoreType();
    }

    private void registerCommands() {
        PluginCommand cmd = getCommand("twitter");
        cmd.setExecutor(this.command);
        cmd.setTabCompleter(this.command);
        getCommand("tweet").setExecutor(new TweetCommand());
    }

    public TwitterCommand getMainCommand() {
        return this.command;
    }

    public Config getSettings() {
        return this.config;
    }

    /**
     * Does nothing for an offline player. The network check runs off the main thread, and the
     * session map changes only inside tasks scheduled back onto it.
     */
    public void logIn(TwitterUser target) {
        final Player player = Bukkit.getPlayer(target.playerUUID);
        if (player == null) return;
        final PlayerTwitter twitter = new PlayerTwitter(target);
        new BukkitRunnable() {
            public void run() {
                try {
                    final User user = twitter.twitter.verifyCredentials();
                    // The screen name is written to the record on the async thread, before the
                    // main-thread task runs.
                    twitter.user.cachedUserName = user.getScreenName();
                    Bukkit.getScheduler().runTask(instance, new Runnable() {
                        @Override
                        public void run() {
                            // A player who left while the check ran stays logged out.
                            if (Bukkit.getPlayer(player.getUniqueId()) == null) return;
                            MessageUtil.sendMessage(player, "Welcome back, @" + user.getScreenName(), MessageUtil.MessageType.SUCCESS);
                            manager.twitters.put(twitter.user.playerUUID, twitter);
                        }
                    });
                } catch (TwitterException ex) {
                    Bukkit.getScheduler().runTask(instance, new Runnable() {
                        @Override
                        public void run() {
                            MessageUtil.sendMessage(player, "Could not log you back in, sorry." +
                                    " Please recreate a twitter connection using /twitter setup", MessageUtil.MessageType.ERROR);
                            // A failed check also removes any session already stored for this
                            // UUID, so the player counts as not connected.
                            manager.twitters.remove(player.getUniqueId());
                        }
                    });
                }
            }
        }.runTaskAsynchronously(this);

    }


    /**
     * MONITOR priority runs this after all other handlers of the join event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void playerJoin(PlayerJoinEvent e) {
        TwitterUser target = null;
        for (TwitterUser user : this.loadedUsers) {
            if (user.playerUUID.equals(e.getPlayer().getUniqueId())) {
                target = user;
                break;
            }
        }
        // On this path the player is not logged in during the join; only the stored record is
        // loaded.
        if (target == null) {
            if (TwitterUserLoader.fileExists(e.getPlayer().getUniqueId())) {
                new TwitterUserLoader(e.getPlayer().getUniqueId()).loadAsync();
            }
            return;
        }
        logIn(target);
    }

    @EventHandler
    public void playerLeave(PlayerQuitEvent e) {
        // The session goes first, so a later tweetAsync for this player finds no session.
        this.manager.twitters.remove(e.getPlayer().getUniqueId());
        TwitterUser user = find(e.getPlayer());
        if (user != null) {
            // The save is queued before the record leaves the list; the saver gets the record
            // object itself.
            new TwitterUserSaver(user).saveAsync();
            this.loadedUsers.remove(user);
        }
    }


    /**
     * Returns the in-memory record for the player, or null when none is loaded, for example before
     * a loader has finished or after a quit.
     */
    public TwitterUser find(Player player) {
        for (TwitterUser user : this.loadedUsers) {
            if (user.playerUUID.equals(player.getUniqueId())) {
                return user;
            }
        }
        return null;
    }
}
