/*
 * Stand-in for the Bukkit API's command of a plugin, named in its plugin.yml.
 */
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public Plugin getPlugin() {
        return owner;
    }

    /** Runs the executor; a disabled plugin's command is refused, as on the real server. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + owner.getName() + " - plugin is disabled.");
            return true;
        }
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? Collections.<String>emptyList() : completer.onTabComplete(sender, this, alias, args);
    }
}
