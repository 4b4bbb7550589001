package de.minomex.simolus3.tweetmystats.twitter;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.io.TwitterUserLoader;
import de.minomex.simolus3.tweetmystats.util.MessageUtil;
import de.minomex.simolus3.tweetmystats.util.MessageUtil.MessageType;

import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import twitter4j.Twitter;

/**
 * Used to disconnect a player from twitter.
 * This only removes the stored connection; the app stays authorized on the player's twitter account.
 *
 */
public class Disconnecter {

	/**
	 * Only the UUID is kept, and the player is looked up again when the work runs.
	 */
	private UUID uuid;

	/**
	 * Creates a new disconnector for a player.
	 * @param player The player to disconnect from twitter (if logged in).
	 */
	public Disconnecter(Player player) {
		assert player != null;
		this.uuid = player.getUniqueId();
	}

	/**
	 * Do it! Disconnect the player from twitter.
	 * This method drops the access token and deletes the stored connection of the player.
	 */
	public void disconnectAsync(){
		// The player may have left since construction; nothing happens then.
		final Player player = Bukkit.getPlayer(uuid);
		if(player == null) return;
		MessageUtil.sendMessage(player, "Disconnecting your twitter connection...", MessageType.INFO);
		final PlayerTwitter pTwitter = TweetMyStats.instance.manager.twitters.get(uuid);

		// No entry means the player never ran setup or is already disconnected.
		if(pTwitter == null){
			MessageUtil.sendMessage(player, "I don't have information about you beeing logged in with twitter.", MessageType.WARNING);
			MessageUtil.sendMessage(player, "If you want to completely remove our app, please visit "+ChatColor.RED+"https://twitter.com/settings/applications", MessageType.INFO);

			return;
		}

		// An entry without a twitter client or user is a login still waiting for the pin; it is
		// left in place.
		if(pTwitter.twitter == null || pTwitter.user == null){
			MessageUtil.sendMessage(player, "You're not logged in because you have not entered your pin yet.", MessageType.WARNING);
			MessageUtil.sendMessage(player, "If you want to completely remove our app, please visit "+ChatColor.RED+"https://twitter.com/settings/applications", MessageType.INFO);

			return;
		}

		final Twitter twitter = pTwitter.twitter;

		// The token drop and file deletion run off the main thread, while the cache removal and
		// messages are scheduled back onto it.
		new BukkitRunnable(){
			@Override
			public void run() {
				//delete access token
				twitter.setOAuthAccessToken(null);
				//delete offline file
				TwitterUserLoader.getFile(uuid).delete();

				//delete from online cache
				Bukkit.getScheduler().runTask(TweetMyStats.instance, new Runnable(){
					@Override
					public void run() {
						// Both caches are cleared together so that neither keeps an entry the
						// other has dropped.
						TweetMyStats.instance.loadedUsers.remove(pTwitter.user);
						TweetMyStats.instance.manager.twitters.remove(uuid);
						MessageUtil.sendMessage(player, "You have been logged out!", MessageType.SUCCESS);
						MessageUtil.sendMessage(player, "If you want to completely remove our app, please visit "+ChatColor.RED+"https://twitter.com/settings/applications", MessageType.INFO);
					}
				});
			
			}
		}.runTaskAsynchronously(TweetMyStats.instance);
	}
}
