package de.minomex.simolus3.tweetmystats.twitter;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.util.MessageUtil;
import de.minomex.simolus3.tweetmystats.util.MessageUtil.MessageType;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

/**
 * A requesttoken maker is used to receive a requesttoken. This will create a new instance and hand a PlayerTwitter to the manager.
 *
 */
public class RequestTokenMaker {

	/**
	 * The uuid of the player that wants to receive the request token.
	 */
	public UUID uuid;
	
	/**
	 * Instantiates a new maker. The permission of the player is asserted.
	 */
	public RequestTokenMaker(Player player){
		// This is checked only with assertions enabled, so callers must check the permission
		// themselves.
		assert player.hasPermission("tms.user");
		this.uuid = player.getUniqueId();
	}
	
	/**
	 * Start the request token process. As this method connects to twitter using an API, it runs
	 * asynchronously. When ready, the authorization url is sent to the player.
	 * Now, the player can click the url and receive a pin. The pin is then handled by TwitterAccountConnector.
	 */
	public void loadAsync(){
		// The player captured here is reused later in the main-thread callback.
		final Player player = Bukkit.getPlayer(uuid);
		if(player == null) return;
		MessageUtil.sendMessage(player, "Just a moment, we are getting things done...", MessageType.INFO);
		
		new BukkitRunnable() {
			@Override
			public void run() {
				//twitter.. let's connect :P
				final Twitter twitter = TweetMyStats.instance.getSettings().getTwitterFactory().getInstance();
				
				try {
					//request token
					final RequestToken requestToken = twitter.getOAuthRequestToken();
					// The same request token must be kept, because the pin is later exchanged
					// against it.
					final String url = requestToken.getAuthorizationURL();
					
					//we can send the URL.. and put the player into list
					Bukkit.getScheduler().runTask(TweetMyStats.instance, new Runnable() {
						@Override
						public void run() {
							MessageUtil.sendMessage(player, "Click here to receive a pin and enter it using §3/twitter pin [pin]", MessageType.INFO);
							MessageUtil.sendMessage(player, url, MessageType.INFO);
							// Stored only after the URL is sent; any earlier entry for this
							// player, connected or not, is replaced.
							TweetMyStats.instance.manager.twitters.put(player.getUniqueId(), new PlayerTwitter(twitter, requestToken));
						}
					});
					
				} catch (TwitterException e) {
					MessageUtil.sendMessage(player, "It looks like twitter is not available or another unexpected error occured...", MessageType.WARNING);
					e.printStackTrace();
				}
				
			}
		}.runTaskAsynchronously(TweetMyStats.instance);
	}
}
