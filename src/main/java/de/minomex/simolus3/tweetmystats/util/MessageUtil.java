/*
 * Formats and sends chat messages whose color depends on a message type. sendMessage puts the
 * type's color in place of each "§g" marker and adds the configured prefix followed by that color.
 * It then strips all color codes when the receiver is not a Player, such as the console.
 */
package de.minomex.simolus3.tweetmystats.util;

import de.minomex.simolus3.tweetmystats.TweetMyStats;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MessageUtil {

    public enum MessageType {
        INFO,
        WARNING,
        SUCCESS,
        ERROR;
    }

    public static void sendMessage(CommandSender s, String arg, MessageType type) {

        // replaceAll reads "§g" as a regular expression, but it has no special characters, so it
        // matches literally.
        arg = arg.replaceAll("§g", color(type).toString());

        arg = prefix(type) + arg;

        if (!(s instanceof Player)) {
            arg = stripColors(arg);
        }

        s.sendMessage(arg);

    }

    public static String prefix(MessageType type) {

        // The prefix is read from the shared plugin instance on every call, so that instance must
        // be set before any message is sent.
        String prefix = TweetMyStats.instance.getSettings().prefix;

        prefix += color(type);

        return prefix;

    }

    public static ChatColor color(MessageType type) {

        switch (type) {

            case INFO:
                return ChatColor.RESET;
            case SUCCESS:
                return ChatColor.GREEN;
            case WARNING:
                return ChatColor.YELLOW;
            case ERROR:
                return ChatColor.RED;
            default:
                return ChatColor.RESET;

        }

    }

    public static String stripColors(String arg) {
        return ChatColor.stripColor(arg);
    }

}
