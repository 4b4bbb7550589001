/*
 * Creates and tracks the server's tweet reasons and queues the tweets they offer each player. load
 * instantiates every class listed under reasons.enabled, and each instance registers itself as an
 * event listener. Reasons then call triggerReason, which filters by the player's connection and
 * choices and fills placeholders. It then appends the tweet to that player's PossibleTweetList,
 * kept in a map keyed by UUID.
 */
package de.minomex.simolus3.tweetmystats.reasons;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.TwitterUser;
import de.minomex.simolus3.tweetmystats.util.MessageUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class GlobalReasonManager {

	private List<TweetReason> activeReasons = new ArrayList<TweetReason>();
	/**
	 * Every reason that load created, also one switched off with /twitter globalreason.
	 */
	private List<TweetReason> loadedReasons = new ArrayList<TweetReason>();
	private HashMap<UUID, PossibleTweetList> tweets = new HashMap<UUID, PossibleTweetList>();

	public GlobalReasonManager(FileConfiguration config) {
		this.load(config);
	}

	public List<TweetReason> getActiveReasons() {
		return this.activeReasons;
	}

	public TweetReason getReason(String name) {
		return find(this.activeReasons, name);
	}

	/**
	 * Like getReason, but also finds a reason that is switched off for the whole server.
	 */
	public TweetReason getLoadedReason(String name) {
		return find(this.loadedReasons, name);
	}

	private static TweetReason find(List<TweetReason> reasons, String name) {
		for (TweetReason reason : reasons) {
			// Names are compared ignoring case, so 'LASTKILL' finds the reason named lastKill; the
			// first match wins.
			if (reason.getName().equalsIgnoreCase(name)) return reason;
		}

		return null;
	}

	public PossibleTweetList getLastTweets(Player player) {
		// Returns null for a player who has no queued tweet yet.
		return this.tweets.get(player.getUniqueId());
	}

	private void load(FileConfiguration config) {
		for (String className : config.getStringList("reasons.enabled")) {
			Class<?> reasonClass = null;
			try {
				reasonClass = Class.forName(className);
				// Each listed class needs a public no-argument constructor; otherwise
				// getConstructor throws NoSuchMethodException.
				Object object = reasonClass.getConstructor().newInstance();

				// The same instance goes into both lists, so identity comparisons against either
				// list agree.
				if (object instanceof TweetReason) {
					this.activeReasons.add((TweetReason) object);
					this.loadedReasons.add((TweetReason) object);
				} else {
					TweetMyStats.instance.getLogger().warning("Reason class " + className + " is not a reason, but it is required in the config, skipping...");
				}
			} catch (ClassNotFoundException e) {
				TweetMyStats.instance.getLogger().warning("Could not find reason class " + className + ", but it is required in the config, skipping...");
			} catch (InstantiationException | InvocationTargetException e) {
				// The constructor's failure arrives wrapped, so the cause is the exception that is
				// logged.
				TweetMyStats.instance.getLogger().log(Level.WARNING, "Could not load reason class " + className + ", because the creation threw an exception, skipping...", e.getCause());
			} catch (IllegalAccessException | NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void triggerReason(Player player, Tweet tweet, String playerMessage) {
		TwitterUser user = TweetMyStats.instance.find(player);
		
		// Players without a loaded TwitterUser get nothing, not even the chat message.
		if (user == null) return;
		
		// Check if the user wants to be notified on this reason
		if (!user.enabledReasons.contains(tweet.reason())) return;
		
		// Replace any constants
		String content = tweet.getContent();
		content = content.replace("%IP%", TweetMyStats.instance.getConfig().getString("serverIp"));
		content = content.replace("%NAME%", tweet.reason().getName());
		tweet.setContent(content);
		
		// Replace any constants, the player message too
		playerMessage = playerMessage.replace("%IP%", TweetMyStats.instance.getConfig().getString("serverIp"));
		playerMessage = playerMessage.replace("%NAME%", tweet.reason().getName());
		
		// Check if the reason server wide is disabled
		if (!this.activeReasons.contains(tweet.reason())) return;
		
		PossibleTweetList list = this.tweets.get(player.getUniqueId());
		
		// A player's queue is created on their first accepted tweet.
		if (list == null) {
			list = new PossibleTweetList();
			this.tweets.put(player.getUniqueId(), list);
		}
		
		list.addTweet(tweet);
		
		MessageUtil.sendMessage(player, playerMessage, MessageUtil.MessageType.SUCCESS);
		
	}
	

	public static class PossibleTweetList {

		public int MAX_TWEET_QUEUE = 15;
		private List<Tweet> tweets = new ArrayList<Tweet>();

		public void addTweet(Tweet tweet) {
			// Once the queue holds MAX_TWEET_QUEUE entries, the oldest are dropped from the front.
			// With 15 entries, toMany is 15 - 15 + 1 = 1, so one is removed and the new tweet
			// brings the size back to 15.
			if (this.tweets.size() >= MAX_TWEET_QUEUE) {
				int toMany = this.tweets.size() - MAX_TWEET_QUEUE + 1;

				for (int i = 0; i < toMany; i++) {
					this.tweets.remove(0); // Remove the first element
				}
			}

			this.tweets.add(tweet);

		}

		/**
		 * The live list is returned, so callers see the queue itself rather than a snapshot.
		 */
		public List<Tweet> getPossibleTweets() {
			return this.tweets;
		}

		public List<Tweet> filterPossibleTweets(TweetReason reason) {
			List<Tweet> filter = new ArrayList<Tweet>();

			for (Tweet tweet : this.tweets) {
				// Reasons are compared by identity, not by name.
				if (tweet.reason() == reason) filter.add(tweet);
			}

			return filter;
		}

	}

}
