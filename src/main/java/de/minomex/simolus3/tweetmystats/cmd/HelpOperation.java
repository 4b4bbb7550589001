/*
 * Keeps a map from /twitter subcommand names to help entries and prints them as a help listing.
 * Each entry also carries playerOnly and adminOnly flags, which the listing itself does not use.
 */
package de.minomex.simolus3.tweetmystats.cmd;

import de.minomex.simolus3.tweetmystats.util.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class HelpOperation {

    /**
     * A HashMap, so the listing comes out in hash order, not in the order setUp inserts the
     * entries.
     */
    public HashMap<String, OperationEntry> helper = new HashMap<>();

    public HelpOperation() {
        setUp();
    }

    public void setUp() {
        // Entries built with the one-argument constructor are player-only and not admin-only;
        // help, available, globalreason and debug set both flags explicitly.
        this.helper.put("help", new OperationEntry("Displays this message", false, false));
        this.helper.put("pin", new OperationEntry("Setup your account using a twitter pin"));
        this.helper.put("setup", new OperationEntry("Setup TweetMyStats for your twitter"));
        this.helper.put("disconnect", new OperationEntry("Disconnect your twitter account"));
        this.helper.put("available", new OperationEntry("List all globaly available reasons", false, false));
        this.helper.put("reason", new OperationEntry("Turn a reason off or on"));
        this.helper.put("checkfollow", new OperationEntry("check if you follow us on twitter and get an reward if you do"));
        this.helper.put("globalreason", new OperationEntry("Turn a reason off or on globally", false, true));
        this.helper.put("debug", new OperationEntry("Util to help you find errors in your TweetMyStats configuration." +
                " Not quite finished yet", false, true));
    }

    public void sendMessage(CommandSender sender) {
        List<String> messages = new ArrayList<>();
        messages.add("Help for TweetMyStats");
        for (Map.Entry<String, OperationEntry> helpEntry : this.helper.entrySet()) {
            // Each line is the key in yellow, then the "§g" colour code and the description; the
            // flags are not printed.
            messages.add(ChatColor.YELLOW + " " + helpEntry.getKey() + "§g: " + helpEntry.getValue().describtion);
        }
        // The header is sent first, then one INFO message per entry.
        for (String msg : messages) {
            MessageUtil.sendMessage(sender, msg, MessageUtil.MessageType.INFO);
        }
    }

    public static class OperationEntry {

        public String describtion;
        public boolean playerOnly;
        public boolean adminOnly;

        /**
         * Defaults to playerOnly true and adminOnly false.
         */
        public OperationEntry(String msg) {
            this(msg, true, false);
        }

        public OperationEntry(String msg, boolean playerOnly, boolean adminOnly) {
            this.describtion = msg;
            this.playerOnly = playerOnly;
            this.adminOnly = adminOnly;
        }
    }
}
