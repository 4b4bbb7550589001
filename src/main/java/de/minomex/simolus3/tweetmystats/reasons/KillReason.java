/*
 * Tweet reason named lastKill. When a player dies, it puts the dead player's name into the
 * configured message and tweet text and offers them to the killer through the reason manager.
 */
package de.minomex.simolus3.tweetmystats.reasons;

import de.minomex.simolus3.tweetmystats.TweetMyStats;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.PlayerDeathEvent;

public class KillReason extends TweetReason {

	private String msg = TweetMyStats.instance.getConfig().getString("messages.reasons.playerKill.msg", "You have just killed the player %KILLED%, congratulations! To brag about it on twitter, type §4/tweet %NAME%");
	private String tweet = TweetMyStats.instance.getConfig().getString("messages.reasons.playerKill.twitter", "I have just killed %KILLED% on %IP%");

	@Override
	public String getName() {
		return "lastKill";
	}

	@EventHandler
	public void playerKillEvent(PlayerDeathEvent event) {
		String name = event.getEntity().getName();

		// The placeholder takes the victim's name, but the tweet goes to the killer. If Alex is
		// killed by Sam, Sam is offered 'I have just killed Alex on %IP%'.
		String message = msg.replace("%KILLED%", name);
		String tweetMsg = tweet.replace("%KILLED%", name);

		// getKiller is null when the death was not caused by a player; the event is ignored then.
		Player killer = event.getEntity().getKiller();
		if (killer == null) return;

		getManager().triggerReason(killer, new Tweet(tweetMsg, this), message);
	}

}
