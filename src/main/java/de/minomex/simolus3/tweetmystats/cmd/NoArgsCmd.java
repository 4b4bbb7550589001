/*
 * Sends a welcome text whose content depends on the sender: players get setup or connection hints
 * depending on their account state, and other senders get general plugin information.
 */
package de.minomex.simolus3.tweetmystats.cmd;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.TwitterUser;
import de.minomex.simolus3.tweetmystats.twitter.PlayerTwitter;
import de.minomex.simolus3.tweetmystats.util.MessageUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NoArgsCmd {

    public static void sendMessage(CommandSender sender) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            TwitterUser user = TweetMyStats.instance.find(player);
            PlayerTwitter online = TweetMyStats.instance.manager.twitters.get(player.getUniqueId());
            // A player counts as connected only with both a loaded record and a verified session,
            // so a player whose login is still running or has failed gets the setup text.
            if (user == null || online == null) {
// No account registrated
                MessageUtil.sendMessage(sender, "Welcome to TweetMyStats!", MessageUtil.MessageType.INFO);
                MessageUtil.sendMessage(sender, "You are not connected with twitter. " +
                        "Easy set that up at /twitter setup", MessageUtil.MessageType.INFO);
                MessageUtil.sendMessage(sender, "For additional information, /twitter help is available", MessageUtil.MessageType.INFO);
                MessageUtil.sendMessage(sender, "To tweet something, the command /tweet contains all instructions", MessageUtil.MessageType.INFO);
            } else {
// Handel with active account
                MessageUtil.sendMessage(sender, "Welcome to TweetMyStats!", MessageUtil.MessageType.INFO);
                // The name shown is the cached one, which logIn refreshes from Twitter after a
                // successful credential check.
                MessageUtil.sendMessage(sender, "You are connected with the twitter account @" + user.cachedUserName + "!", MessageUtil.MessageType.INFO);
                MessageUtil.sendMessage(sender, "To disconnect your twitter account, do /twitter disconnect", MessageUtil.MessageType.INFO);
                MessageUtil.sendMessage(sender, "To tweet something, the command /tweet contains all instructions", MessageUtil.MessageType.INFO);
            }
        } else {
            // Non-player senders, such as the console, get plugin information instead of account
            // details.
            MessageUtil.sendMessage(sender, "Welcome to TweetMyStats by exampleauthor!", MessageUtil.MessageType.INFO);
            MessageUtil.sendMessage(sender, "For a list of things I can do, please hit /twitter help", MessageUtil.MessageType.INFO);
            MessageUtil.sendMessage(sender, "Additional questions? Check my plugin site," +
                    " http://plugins.example/tweetmystats/", MessageUtil.MessageType.INFO);
            MessageUtil.sendMessage(sender, "Feedback, ideas, not working as expected? Please contact me via the links provided at the plugin site.", MessageUtil.MessageType.INFO);
        }
    }

}
