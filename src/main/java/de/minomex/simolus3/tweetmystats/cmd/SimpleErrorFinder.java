/*
 * Runs a console-only check of the plugin's configuration and reports each step with a fixed
 * prefix. Currently the only real test checks that the app key and secret were loaded and are not
 * blank; a failure ends the run early.
 */
package de.minomex.simolus3.tweetmystats.cmd;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.util.MessageUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SimpleErrorFinder {

    /**
     * Prepended to every line this class sends.
     */
    private static String prefix = "[TweetMyStats Debuger] ";

    public static void giveHelp(CommandSender sender) {
        // Players are refused, so only non-player senders such as the console run the checks.
        if (sender instanceof Player) {
            MessageUtil.sendMessage(sender, "This command has to be executed by the console!", MessageUtil.MessageType.ERROR);
            return;
        }
        sendMessage("Welcome to this automated process. It will try to find errors in the TweetMyStats configuration", sender);
        // The loop runs for i = 1 and 2 only; a failed test returns from the whole method, so
        // "Test(s) finished" is sent only when every test passes.
        for (int i = 1; i < 3; i++) {
            switch (i) {
                case 1:
                    sendMessage("Test #1, check if the keys are set", sender);
                    if (!testKeysSet(sender)) {
                        return;
                    }
                    break;
                case 2:
                    sendMessage("Tests done, if an error occures, please contact us.", sender);
                    break;
            }
        }
        sendMessage("Test(s) finished", sender);
    }

    private static boolean testKeysSet(CommandSender sender) {
        String key = TweetMyStats.instance.getSettings().appKey;
        String secret = TweetMyStats.instance.getSettings().appSecret;
        // Null means the Config object did not load the entry at all.
        if (key == null || secret == null) {
            sendMessage("Error found: appKey/appSecret entries in config not set", sender);
            sendMessage("If you haven't entered them yet, please do so!", sender);
            sendMessage("If you have, the plugin could not load your config properly.", sender);
            sendMessage("To fix that, please make sure that there is a space between the \":\" and the actual value (Example: \"appKey: br**YOURAPPKEYHERE**qA\").", sender);
            return false;
        } else {
            // Whitespace-only values also fail here, because "   " trims to length 0.
            if (key.trim().length() == 0 || secret.trim().length() == 0) {
                sendMessage("Error found: appKey/appSecret entries in config are empty,", sender);
                sendMessage("please set them now!", sender);
                return false;
            }
            sendMessage("Seems like the keys are existing, performing next test", sender);
        }
        return true;
    }

    /**
     * Writes directly with sender.sendMessage instead of MessageUtil, so the text carries only the
     * prefix.
     */
    private static void sendMessage(String msg, CommandSender sender) {
        sender.sendMessage(prefix + msg);
    }
}
