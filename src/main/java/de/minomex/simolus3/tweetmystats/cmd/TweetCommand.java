/*
 * Handles /tweet for players with a loaded record. "last" or a reason name picks the newest
 * candidate tweet from GlobalReasonManager and holds it in toConfirm as that player's one pending
 * tweet. "confirm" posts the pending tweet through the player's verified session on an async task.
 * Success is reported on the main thread, which also pays the configured tweetMoney through Vault
 * when it is above zero.
 */
package de.minomex.simolus3.tweetmystats.cmd;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.TwitterUser;
import de.minomex.simolus3.tweetmystats.reasons.GlobalReasonManager;
import de.minomex.simolus3.tweetmystats.reasons.Tweet;
import de.minomex.simolus3.tweetmystats.reasons.TweetReason;
import de.minomex.simolus3.tweetmystats.twitter.PlayerTwitter;
import de.minomex.simolus3.tweetmystats.util.MessageUtil;
import de.minomex.simolus3.tweetmystats.util.VaultMoney;

import java.util.List;
import java.util.WeakHashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import twitter4j.Status;
import twitter4j.TwitterException;

public class TweetCommand implements CommandExecutor {

    /**
     * Keyed weakly by the Player object, so an entry can disappear once that Player object is no
     * longer referenced; a new selection replaces the old one.
     */
    private WeakHashMap<Player, Tweet> toConfirm = new WeakHashMap<>();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            MessageUtil.sendMessage(sender, "Only players can tweet", MessageUtil.MessageType.ERROR);
            return true;
        }
        Player player = (Player) sender;
        TwitterUser user = TweetMyStats.instance.find(player);
        // Only the stored record is required here; a verified session is checked later, in
        // tweetAsync.
        if (user == null) {
            MessageUtil.sendMessage(sender, "You have to have a twitter account to do that. To use twitter here, please hit " + ChatColor.RED + " /twitter setup", MessageUtil.MessageType.INFO);
            return true;
        }
        if (args.length == 0) {
            MessageUtil.sendMessage(sender, "I could not understand that. Usage: " + ChatColor.GREEN + label + " <confirm | reason | last>", MessageUtil.MessageType.ERROR);
            return true;
        }
        if (args[0].equalsIgnoreCase("confirm")) {
            // The sender is the same object as player, so this lookup hits the entry stored under
            // player.
            Tweet tweet = this.toConfirm.get(sender);
            if (tweet == null) {
                MessageUtil.sendMessage(sender, "Nothing to confirm. Do /tweet <reason | last> first", MessageUtil.MessageType.ERROR);
                return true;
            }
            String msg = tweet.getContent();
            // tweetAsync returns before the post happens, so the pending entry is cleared without
            // waiting for the outcome.
            tweetAsync(user, msg);
            this.toConfirm.remove(player);
            return true;
        }
        if (args[0].equalsIgnoreCase("last")) {
            GlobalReasonManager.PossibleTweetList lastTweets = TweetMyStats.instance.reasons.getLastTweets(player);
            // getLastTweets returns null when nothing was recorded for this player; an empty list
            // is treated the same way.
            if (lastTweets == null || lastTweets.getPossibleTweets().size() <= 0) {
                MessageUtil.sendMessage(sender, "You don't have anything to tweet about!", MessageUtil.MessageType.WARNING);
            } else {
                // Offers the newest candidate, which addTweet appended last.
                Tweet toTweet = lastTweets.getPossibleTweets().get(lastTweets.getPossibleTweets().size() - 1);
                this.toConfirm.put(player, toTweet);
                MessageUtil.sendMessage(sender, "Hit /tweet confirm to tweet \"" + toTweet.getContent() + "\"", MessageUtil.MessageType.INFO);
            }
            return true;
        }
        // Any other first argument is taken as a reason name, and an unknown name only produces a
        // warning.
        String name = args[0];
        TweetReason reason = TweetMyStats.instance.reasons.getReason(name);
        if (reason == null) {
            MessageUtil.sendMessage(sender, "The reason " + name + " does not exist", MessageUtil.MessageType.WARNING);
            return true;
        }
        GlobalReasonManager.PossibleTweetList lastTweets = TweetMyStats.instance.reasons.getLastTweets(player);
        // Narrows the candidates to the given reason, and the last one wins: with [A(kill),
        // B(death), C(kill)], kill offers C.
        List<Tweet> tweets = lastTweets == null ? null : lastTweets.filterPossibleTweets(reason);
        if (tweets == null || tweets.size() <= 0) {
            MessageUtil.sendMessage(sender, "You don't have anything to tweet about!", MessageUtil.MessageType.WARNING);
        } else {
            Tweet toTweet = tweets.get(tweets.size() - 1);
            this.toConfirm.put(player, toTweet);
            MessageUtil.sendMessage(sender, "Hit /tweet confirm to tweet \"" + toTweet.getContent() + "\"", MessageUtil.MessageType.INFO);
        }
        return true;
    }

    private void tweetAsync(TwitterUser user, final String msg) {
        // The player sent the confirm command, so the lookup finds them online.
        final Player player = Bukkit.getPlayer(user.playerUUID);
        MessageUtil.sendMessage(player, "Tweeting...", MessageUtil.MessageType.INFO);
        final PlayerTwitter twitter = TweetMyStats.instance.manager.twitters.get(user.playerUUID);
        // A record without a verified session, for example while login is still running or after
        // it failed, stops here and nothing is posted.
        if (twitter == null) {
            MessageUtil.sendMessage(player, "Error occured whilst tweeting: twitter instance not found", MessageUtil.MessageType.ERROR);
            return;
        }

        new BukkitRunnable() {
            public void run() {
                try {
                    // The network call runs on the async thread; the text reported is what Twitter
                    // returns in the status, not msg itself.
                    Status status = twitter.twitter.updateStatus(msg);
                    final String text = status.getText();
                    Bukkit.getScheduler().runTask(TweetMyStats.instance, new Runnable() {
                        @Override
                        public void run() {
                            MessageUtil.sendMessage(player, "Updated twitter status to " + text, MessageUtil.MessageType.SUCCESS);
                            // tweetMoney is read at each tweet and defaults to 0; a zero or
                            // negative value gives no reward.
                            double money = TweetMyStats.instance.getConfig().getDouble("tweetMoney", 0);
                            if (money > 0) {
                                // The reward is paid on the main thread and only after a
                                // successful post.
                                VaultMoney.giveMoney(player, money);
                                MessageUtil.sendMessage(player, "Thanks for tweeting that. As reward, you " +
                                        "have received " + ChatColor.RED + VaultMoney.instance.format(money) + "§g!", MessageUtil.MessageType.SUCCESS);
                            }
                        }
                    });
                } catch (TwitterException e) {
                    // The player is told; the pending tweet is gone, so a retry needs a new selection.
                    MessageUtil.sendMessage(player, "Error occured whilst tweeting: twitter is not available or refused the tweet", MessageUtil.MessageType.ERROR);
                    // The stack trace goes to standard error in addition to the player message.
                    e.printStackTrace();
                }
            }
        }.runTaskAsynchronously(TweetMyStats.instance);
    }
}
