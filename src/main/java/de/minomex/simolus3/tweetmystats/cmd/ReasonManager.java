/*
 * Handles the reason subcommands of /twitter: it lists active reasons, switches a reason on or off
 * for one player or for the whole server, and completes reason names. Per-player choices are
 * stored as name strings in the player's TwitterUser. Global choices change the TweetReason
 * objects in GlobalReasonManager's active list. Both paths share switchReason, which parses the
 * on/off argument.
 */
package de.minomex.simolus3.tweetmystats.cmd;

import com.google.common.base.Joiner;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.TwitterUser;
import de.minomex.simolus3.tweetmystats.reasons.GlobalReasonManager;
import de.minomex.simolus3.tweetmystats.reasons.TweetReason;
import de.minomex.simolus3.tweetmystats.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReasonManager {

    /**
     * Players with a loaded record get a per-reason status list; everyone else, including players
     * without a record, gets the global list joined by commas, for example active reasons kill and
     * death give "kill, death".
     */
    public void listEnabledReasons(CommandSender sender) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            TwitterUser user = TweetMyStats.instance.find(player);
            if (user != null) {
// Instance in memory
                listOwnReasons(user);
                return;
            }
        }

// Every other case
        GlobalReasonManager global = TweetMyStats.instance.reasons;
        List<TweetReason> reasons = global.getActiveReasons();
        List<String> names = new ArrayList<>();
        for (TweetReason reason : reasons) {
            names.add(reason.getName());
        }
        MessageUtil.sendMessage(sender, "We currently have " + reasons.size() + " enabled reasons:", MessageUtil.MessageType.INFO);
        MessageUtil.sendMessage(sender, Joiner.on(", ").join(names), MessageUtil.MessageType.INFO);
    }


    /**
     * Sends to the online player looked up by the record's UUID; the caller passes the sender's
     * own record, so that player is online.
     */
    private void listOwnReasons(TwitterUser user) {
        Player player = Bukkit.getPlayer(user.playerUUID);
        GlobalReasonManager global = TweetMyStats.instance.reasons;
        List<TweetReason> reasons = global.getActiveReasons();

        List<String> userEnabled = user.enabledReasons.reasonNames;

        // userEnabled.size() counts every stored name, including names no longer active; with
        // stored [kill, old] and active [kill] the text reads 1 enabled and 2 activated.
        MessageUtil.sendMessage(player, "We currently have " + reasons.size() + " enabled reasons." +
                " You have " + userEnabled.size() + " of them activated", MessageUtil.MessageType.INFO);

        for (TweetReason reason : reasons) {
            // The match is an exact, case-sensitive comparison of name strings.
            if (userEnabled.contains(reason.getName())) {
                MessageUtil.sendMessage(player, reason.getName() + ChatColor.YELLOW + ": " + ChatColor.GREEN + "enabled", MessageUtil.MessageType.INFO);
            } else {
                MessageUtil.sendMessage(player, reason.getName() + ChatColor.YELLOW + ": " + ChatColor.RED + "not enabled", MessageUtil.MessageType.INFO);
            }
        }
    }

    /**
     * args[0] is the subcommand, args[1] the reason name and args[2] the state; any other argument
     * count is rejected.
     */
    public void privateReason(Player player, String[] args) {
        if (args.length != 3) {
            MessageUtil.sendMessage(player, "Wrong syntax. Please use this command like /twitter reason <reason> <on|off|true|false|1|0>", MessageUtil.MessageType.ERROR);
            return;
        }
        String reason = args[1];
        // Lowercasing here is redundant for parsing, because switchReason compares with
        // equalsIgnoreCase anyway.
        String target = args[2].toLowerCase();

        TweetReason eReason = TweetMyStats.instance.reasons.getReason(reason);
        if (eReason == null) {
            MessageUtil.sendMessage(player, "The reason " + reason + " is not existing or has been disabled", MessageUtil.MessageType.ERROR);
            return;
        }

        TwitterUser user = TweetMyStats.instance.find(player);
        if (user == null) {
            MessageUtil.sendMessage(player, "Your account has not been connected with twitter yet. User /twitter setup", MessageUtil.MessageType.ERROR);
            return;
        }

        // Stores the name taken from the found reason rather than args[1] as typed, so the string
        // matches what ReasonList.contains compares.
        switchReason(player, user.enabledReasons.reasonNames, eReason.getName(), eReason.getName(), target);
    }

    /**
     * Switches a loaded reason off or on for the whole server while it runs; at the next start,
     * reasons.enabled in the config decides again.
     */
    public void globalReason(CommandSender sender, String[] args) {
        // Expects exactly "globalreason <name> <state>", where args[0] is the subcommand itself.
        if (args.length != 3) {
            MessageUtil.sendMessage(sender, "Wrong syntax. Please use this command like /twitter globalreason <reason> <on|off|true|false|1|0>", MessageUtil.MessageType.ERROR);
            return;
        }
        GlobalReasonManager global = TweetMyStats.instance.reasons;
        TweetReason eReason = global.getLoadedReason(args[1]);
        if (eReason == null) {
            MessageUtil.sendMessage(sender, "The reason " + args[1] + " is not existing", MessageUtil.MessageType.ERROR);
            return;
        }
        // The active list is the one triggerReason and the listings read.
        switchReason(sender, global.getActiveReasons(), eReason, eReason.getName(), args[2].toLowerCase());
    }

    /**
     * Adds entry to list for on/true/1 and removes it for off/false/0, replying with the reason's
     * name. Any other value changes nothing and sends no reply.
     */
    private <T> void switchReason(CommandSender sender, List<T> list, T entry, String name, String target) {
        if (target.equalsIgnoreCase("on") || target.equalsIgnoreCase("true") || target.equalsIgnoreCase("1")) {
            // contains and remove use equals, so strings in the per-player list match by exact
            // text and the global list matches TweetReason objects by their equals.
            if (list.contains(entry)) {
                MessageUtil.sendMessage(sender, "Reason " + name + " is already activated!", MessageUtil.MessageType.INFO);
            } else {
                list.add(entry);
                MessageUtil.sendMessage(sender, "Activated reason " + name + "!", MessageUtil.MessageType.INFO);
            }
        } else if (target.equalsIgnoreCase("off") || target.equalsIgnoreCase("false") || target.equalsIgnoreCase("0")) {
            if (list.contains(entry)) {
                // entry is statically a T, so this resolves to remove(Object) and removes the
                // first equal element, never an element by index.
                list.remove(entry);
                MessageUtil.sendMessage(sender, "Deactivated reason " + name + "!", MessageUtil.MessageType.INFO);
            } else {
                MessageUtil.sendMessage(sender, "Reason " + name + " is already deactivated!", MessageUtil.MessageType.INFO);
            }
        }
    }

    /**
     * Matches case-insensitively on the prefix but returns names in their own case: "ki" yields
     * "Kill", and an empty start yields every active reason.
     */
    public List<String> tabCompleteReason(String start) {
        List<String> match = new ArrayList<>();
        start = start.toLowerCase();
        for (TweetReason reason : TweetMyStats.instance.reasons.getActiveReasons()) {
            if (reason.getName().toLowerCase().startsWith(start)) {
                match.add(reason.getName());
            }
        }
        return match;
    }
}
