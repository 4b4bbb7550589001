/*
 * Handles the /twitter command and its tab completion. onCommand checks the base permission,
 * matches the first argument against the operation names in HelpOperation's helper map, and passes
 * control to handleOperation. handleOperation checks the entry's admin and player flags, then
 * dispatches on the lowercased name. Most operations start asynchronous Twitter work or go to the
 * shared ReasonManager, which also supplies reason-name completions.
 */
package de.minomex.simolus3.tweetmystats.cmd;

import com.google.common.base.Joiner;

import de.minomex.simolus3.tweetmystats.twitter.Disconnecter;
import de.minomex.simolus3.tweetmystats.twitter.FollowChecker;
import de.minomex.simolus3.tweetmystats.twitter.RequestTokenMaker;
import de.minomex.simolus3.tweetmystats.twitter.TwitterAccountConnector;
import de.minomex.simolus3.tweetmystats.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TwitterCommand implements TabCompleter, CommandExecutor {

    private HelpOperation helpOperation;
    private ReasonManager reasonManager;

    public TwitterCommand() {
        this.helpOperation = new HelpOperation();
        this.reasonManager = new ReasonManager();
    }

    /**
     * Main command operator
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        //Generell permission check
        if (!sender.hasPermission("tms.user")) {
            MessageUtil.sendMessage(sender, "You can't perform the command " + ChatColor.RED + "/" + label + " " + Joiner.on(" ")
                    .join(args) + "§g, because you don't have the basic permission for twitter", MessageUtil.MessageType.ERROR);
            return true;
        }

        // Read once here and passed down, so handleOperation does not ask the sender again.
        boolean adminPrivileges = sender.hasPermission("tms.admin");

        // With no operation given, only the NoArgsCmd message is sent, and the loop below never
        // indexes args[0].
        if (args.length == 0) {
            NoArgsCmd.sendMessage(sender);
            return true;
        }

        //Check if the operation exists
        for (String op : this.helpOperation.helper.keySet()) {

            if (op.equalsIgnoreCase(args[0])) {
                handleOperation(sender, label, args, adminPrivileges); // Operation gets called
                return true;
            }
        }

        //If the operation was not found
        MessageUtil.sendMessage(sender, "Sorry, but I don't understand " + ChatColor.AQUA + "/" + label + " " +
                Joiner.on(" ").join(args) + "§g, because the operation " + ChatColor.BLUE + args[0] + " §gdoes not exist.", MessageUtil.MessageType.ERROR);

        return true;
    }

    /**
     * Handles the operation
     *
     */
    private void handleOperation(CommandSender sender, String label, String[] args, boolean admin) {

            // The lookup uses the lowercased operation name, while onCommand matched keys ignoring
            // case. If no entry is found this way, the method returns without a message to the
            // sender.
            HelpOperation.OperationEntry entry = this.helpOperation.helper.get(args[0].toLowerCase());

            if (entry == null) return;

            //Check if the user is allowed to execute that operation
            if (entry.adminOnly && !admin) {
                MessageUtil.sendMessage(sender, "Only admins can execute that!", MessageUtil.MessageType.ERROR);
                return;
            }

            // The casts to Player in the cases below are guarded only by this flag, so an
            // operation that casts must be marked playerOnly in its entry.
            if (entry.playerOnly && !(sender instanceof Player)) {
                MessageUtil.sendMessage(sender, "Only players can execute that!", MessageUtil.MessageType.ERROR);
                return;
            }

            //START OPERATION COMMANDS HERE
            switch (args[0].toLowerCase()) {

                case "help":
                    this.helpOperation.sendMessage(sender);
                    break;

                case "setup":
                    new RequestTokenMaker((Player) sender).loadAsync();
                    break;

                case "pin":
                    // Exactly one argument after 'pin' is accepted, so '/twitter pin' and
                    // '/twitter pin 12 34' both get the syntax line.
                    if (args.length != 2) {
                        MessageUtil.sendMessage(sender, "Syntax: " + ChatColor.AQUA + "/" + label + " §gpin [pin]", MessageUtil.MessageType.ERROR);
                        return;
                    }

                    String pin = args[1];

                    try {

                        // parseInt rejects non-digits and values above Integer.MAX_VALUE, which
                        // are both reported as not a number; the digits are sent as typed, so a
                        // leading zero stays.
                        Integer.parseInt(pin);
                        new TwitterAccountConnector((Player) sender, pin).loadAsync();

                    } catch (NumberFormatException e) {
                        MessageUtil.sendMessage(sender, "The pin has to be a number!", MessageUtil.MessageType.ERROR);
                        return;
                    }
                    break;

                case "disconnect":
                    new Disconnecter((Player) sender).disconnectAsync();
                    break;

                case "available":
                    this.reasonManager.listEnabledReasons(sender);
                    break;

                // Both reason operations receive the full args array, operation name included, and
                // read the remaining arguments themselves.
                case "reason":
                    this.reasonManager.privateReason((Player) sender, args);
                    break;

                case "globalreason":
                    this.reasonManager.globalReason(sender, args);
                    break;

                case "checkfollow":
                    new FollowChecker((Player) sender).checkAsync();
                    break;

                case "debug":
                    SimpleErrorFinder.giveHelp(sender);
                    break;
            }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        //Type of command
        String start = Joiner.on(' ').join(args);
        // Joining restores the typed line, for example ['reason', 'la'] gives 'reason la'. The
        // space after the operation only appears once a second argument exists, so args[1] is
        // present here as the partial reason name.
        if (start.startsWith("reason ") || start.startsWith("globalreason ")) return this.reasonManager.tabCompleteReason(args[1]);
        // Otherwise, each operation name that starts with the whole joined line is offered. Typing
        // 'he' yields 'help', and the match is case-sensitive.
        for (String operation : this.helpOperation.helper.keySet()) {
            if (operation.startsWith(start)) completions.add(operation);
        }
        return completions;

    }
}
