/*
 * Turns Votifier vote events into tweet prompts: when the voting username matches an online
 * player, a Tweet is built from the configured text and handed, with a chat message, to the reason
 * manager. Construction fails without Votifier, and both texts are read from the config once.
 */
package de.minomex.simolus3.tweetmystats.reasons.other;

import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.reasons.Tweet;
import de.minomex.simolus3.tweetmystats.reasons.TweetReason;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class VoteReason extends TweetReason{

	private String playerTell;
	private String tweet;

	public VoteReason() {

		// Throwing here stops this reason from being created, so no vote handler exists without
		// Votifier.
		if(Bukkit.getPluginManager().getPlugin("Votifier") == null){
			TweetMyStats.instance.getLogger().warning("You have attempted to install the vote reason which requires Votifier.");
			TweetMyStats.instance.getLogger().warning("However, Votifier is not installed on your server.");
			TweetMyStats.instance.getLogger().warning("Please install Votifier or remove this reason from your enabled list!");
			throw new IllegalStateException("NOT THE FAULT OF THE PLUGIN DEVELOPER, SEE OTHER MESSAGES!");
		}
		
		FileConfiguration config = TweetMyStats.instance.getConfig();
		// Missing config keys fall back to these defaults; later config edits are not seen by this
		// instance.
		this.playerTell = config.getString("messages.reasons.votifier.msg", "Thanks for voting. Do you wish to share our server on twitter too? Type §4/tweet %NAME%");
		this.tweet = config.getString("messages.reasons.votifier.twitter", "I like playing minecraft on %IP%, you should really check it out!");
	}
	
	@Override
	public String getName() {
		return "vote";
	}
	
	@EventHandler
	public void voteEvent(VotifierEvent event){
		Vote vote = event.getVote();
		String playerName = vote.getUsername();
		Player player = Bukkit.getPlayer(playerName);
		// Votes whose username matches no online player are ignored.
		if(player == null) return;
		
		Tweet status = new Tweet(tweet, this);
		getManager().triggerReason(player, status, playerTell);
	}

}
