/*
 * Tweet reason named lastAchievement. When a player is awarded an achievement, it puts the name
 * from AchievementName into a chat message and a tweet text, both read from config with defaults.
 * It then passes them to the reason manager.
 */
package de.minomex.simolus3.tweetmystats.reasons;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.util.AchievementName;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerAchievementAwardedEvent;

public class AchievementReason extends TweetReason {

	private String msg = TweetMyStats.instance.getConfig().getString("messages.reasons.achievement.msg", "You have just awarded the achievement %ACHIEV%, congratulations! To brag about it on twitter, type §4/tweet %NAME%");
	private String tweet = TweetMyStats.instance.getConfig().getString("messages.reasons.achievement.twitter", "I have just awarded the achievement %ACHIEV% on %IP%");

	@EventHandler
	public void achievementAwarded(PlayerAchievementAwardedEvent event) {
		String achievementName = AchievementName.getName(event.getAchievement());

		// Only %ACHIEV% is replaced here; %IP% and %NAME% are filled in later by triggerReason.
		String message = msg.replace("%ACHIEV%", achievementName);
		String tweetMsg = tweet.replace("%ACHIEV%", achievementName);

		getManager().triggerReason(event.getPlayer(), new Tweet(tweetMsg, this), message);
	}

	@Override
	public String getName() {
		return "lastAchievement";
	}

}
