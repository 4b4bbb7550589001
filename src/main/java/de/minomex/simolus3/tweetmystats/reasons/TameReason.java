/*
 * Tweet reason named tame. When an animal is tamed, it looks up the tamer as an online player and
 * offers them the configured message and tweet through the reason manager.
 */
package de.minomex.simolus3.tweetmystats.reasons;

import de.minomex.simolus3.tweetmystats.TweetMyStats;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityTameEvent;

public class TameReason extends TweetReason {

	private String message = TweetMyStats.instance.getConfig().getString("messages.reasons.tame.msg",
			"Nice new buddy. To let your followers know about your new friend, type §4/tweet %NAME%");
	private String tweet = TweetMyStats.instance.getConfig().getString("messages.reasons.tame.twitter",
			"I just tamed an animal on %IP% - come play with me");

	@Override
	public String getName() {
		return "tame";
	}

	@EventHandler
	public void tame(EntityTameEvent event) {
		UUID tamerUUID = event.getOwner().getUniqueId();
		// Bukkit.getPlayer(UUID) returns null when the owner is not an online player, and the
		// event is then ignored.
		Player player = Bukkit.getPlayer(tamerUUID);
		if (player == null) return;

		getManager().triggerReason(player, new Tweet(this.tweet, this), this.message);
	}

}
