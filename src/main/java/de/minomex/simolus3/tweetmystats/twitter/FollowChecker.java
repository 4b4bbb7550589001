package de.minomex.simolus3.tweetmystats.twitter;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.TwitterUser;
import de.minomex.simolus3.tweetmystats.util.MessageUtil;
import de.minomex.simolus3.tweetmystats.util.MessageUtil.MessageType;
import de.minomex.simolus3.tweetmystats.util.VaultMoney;

import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import twitter4j.Relationship;
import twitter4j.TwitterException;

/**
 * This class will check if a player is following an account on twitter.
 */
public class FollowChecker {

	private UUID uuid;

	/**
	 * Creates a new checker to handle checking.
	 * @param player The player that possibly follows us on twitter.
	 */
	public FollowChecker(Player player){
		this.uuid = player.getUniqueId();
	}

	/**
	 * Starts checking for the present player. Sends messages about the operation to the player.
	 * This will check if the player follows the configured server account and will then
	 * send him a message with the status.
	 * If enabled, the player is rewarded after this.
	 */
	public void checkAsync(){
		final Player player = Bukkit.getPlayer(uuid);
		// Both records are needed: user holds flags such as followedAccountOnce, and online holds
		// the authenticated Twitter client.
		final TwitterUser user = TweetMyStats.instance.find(player); //cached user, different to PlayerTwitter.user
		final PlayerTwitter online = TweetMyStats.instance.manager.twitters.get(uuid); //online user. contains twitter important information

		if(user == null || online == null){
			MessageUtil.sendMessage(player, "You are currently not connected with twitter.", MessageType.WARNING);
			return;
		}

		// The check and reward happen at most once per user; once the flag is set, later calls
		// skip the API request.
		if(user.followedAccountOnce){
			MessageUtil.sendMessage(player, "We have already checked if you follow us. We just assume you still do.", MessageType.INFO);
			return;
		}

		final String toFollow = TweetMyStats.instance.getSettings().accountName;
		// A blank or whitespace-only account name means there is no server account to check.
		if(toFollow.trim().length() == 0){
			MessageUtil.sendMessage(player, "This server does not have a twitter account.", MessageType.INFO);
			return;
		}

		// Read on the main thread before the async task starts.
		final int toPay = TweetMyStats.instance.getSettings().followMoney;

		//so now, create task to perform
		new BukkitRunnable(){

			@Override
			public void run() {
				try {
					// The network call runs asynchronously, and its result is captured in a final
					// boolean for the main-thread task.
					final Relationship relation = online.twitter.showFriendship(user.cachedUserName, toFollow);
					//source = possible person who followes the account
					//target = the server account
					final boolean following = relation.isSourceFollowingTarget();
					// Messages, reward and the flag are applied back on the main thread.
					Bukkit.getScheduler().runTask(TweetMyStats.instance, new Runnable(){
						public void run() {
							if(following){
								Player player = Bukkit.getPlayer(uuid);
								MessageUtil.sendMessage(Bukkit.getPlayer(uuid), "You are following us on twitter (@"+toFollow+"). Thank you.", MessageType.INFO);
								//reward user
								double money = toPay;
								// Money is paid only for a positive amount and only if no earlier check
								// has set the flag below, which is set whenever following is confirmed.
								if(toPay > 0 && !user.followedAccountOnce){
									VaultMoney.giveMoney(player, money);
									MessageUtil.sendMessage(player, "Thanks for following us. As reward, you have received "+ChatColor.RED+VaultMoney.instance.format(money)+"§g!", MessageType.SUCCESS);
								}
								//congrats, the action has been done
								user.followedAccountOnce = true;
							} else {
								MessageUtil.sendMessage(Bukkit.getPlayer(uuid), "You are not following us on twitter (@"+toFollow+") :/", MessageType.WARNING);
							}

						}
					});

				} catch (TwitterException e) {
					MessageUtil.sendMessage(Bukkit.getPlayer(uuid), "It looks like twitter is not available or another unexpected error occured...", MessageType.WARNING);
				}
			}

		}.runTaskAsynchronously(TweetMyStats.instance);
	}
}
