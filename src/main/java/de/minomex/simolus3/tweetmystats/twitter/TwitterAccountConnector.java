package de.minomex.simolus3.tweetmystats.twitter;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.TwitterUser;
import de.minomex.simolus3.tweetmystats.util.MessageUtil;
import de.minomex.simolus3.tweetmystats.util.MessageUtil.MessageType;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;

/**
 * Connects a player to his twitter account.
 *
 */
public class TwitterAccountConnector {

	/**
	 * The uuid of the player to connect.
	 */
	private UUID uuid;

	/**
	 * The pin of the player to use to connect the accounts.
	 */
	private String pin;

	/**
	 * Creates a new connector for twitter accounts.
	 * @param player The player to manage.
	 * @param pin The pin the player entered. If not tested before, it is automatically going to be tested when connecting.
	 */
	public TwitterAccountConnector(Player player, String pin){
		// This is an assertion only; a null player fails on the next line anyway.
		assert player != null;
		this.uuid = player.getUniqueId();
		this.pin = pin;
	}
	
	
	/**
	 * 	Creates a new oAuth token using the pin that was entered into the plugins. If the player has not created a request token yet, a message is sent to the player.
	 *	If the user has been logged in before, a message is also displayed.
	 *	The network part runs asynchronously; the results are handled on the main thread.
	 */
	public void loadAsync() {
		final Player player = Bukkit.getPlayer(uuid);
		if(player == null) return;
		
		MessageUtil.sendMessage(player, "Please wait, we're verifing your PIN...", MessageType.INFO);
		
		final PlayerTwitter pTwitter = TweetMyStats.instance.manager.twitters.get(uuid);
		// No entry means /twitter setup never ran for this player.
		if(pTwitter == null){
			MessageUtil.sendMessage(player, "Please create an URL using "+ChatColor.AQUA+"/twitter setup§g first!", MessageType.ERROR);
			return;
		}
		
		final Twitter twitter = pTwitter.twitter;
		if(twitter == null){
			MessageUtil.sendMessage(player, "Aww noes. An error orrured ;( (Connector: pTwitter.twitter == null)", MessageType.ERROR);
			return;
		}
		
		// A set user means a pin was already accepted, so a second exchange is refused.
		if(pTwitter.user != null){
			MessageUtil.sendMessage(player, "You are already connected with twitter. To disconnect, please enter "+ChatColor.AQUA+"/twitter disconnect", MessageType.WARNING);
			return;
		}
		
		//everything seems right
		new BukkitRunnable() {
			
			@Override
			public void run() {
				
				try {
					// Exchanges the request token from setup plus the pin for an access token; a
					// wrong or expired pin ends in TwitterException.
					AccessToken access = twitter.getOAuthAccessToken(pTwitter.request, pin);
					
					twitter.setOAuthAccessToken(access);
					// verifyCredentials confirms the new token and supplies the screen name stored
					// in TwitterUser.
					final User user = twitter.verifyCredentials();
					final TwitterUser twitterUser = new TwitterUser(user.getScreenName(), access.getToken(), access.getTokenSecret(), player.getUniqueId());
					// Set on the async thread before the main-thread callback; from here the
					// instance counts as connected.
					pTwitter.addUser(twitterUser);
					
					//now hand this user over to the main thread
					Bukkit.getScheduler().runTask(TweetMyStats.instance, new Runnable() {
						
						@Override
						public void run() {
							MessageUtil.sendMessage(player, "Welcome, @" + user.getScreenName() + ". You are now connected with twitter!", MessageType.SUCCESS);
							// Added to loadedUsers only on the main thread.
							TweetMyStats.instance.loadedUsers.add(twitterUser);
						}
					});
					
				} catch (TwitterException e) {
					// The error message is also sent from the main thread.
					Bukkit.getScheduler().runTask(TweetMyStats.instance, new Runnable() {
						
						@Override
						public void run() {
							MessageUtil.sendMessage(player, "Could not connect. That might be because your PIN was wrong or outdated or the twitter network is down. (" + e.getMessage() + ")", MessageType.ERROR);
						}
					});
				}
			}
		}.runTaskAsynchronously(TweetMyStats.instance);

	}
}
