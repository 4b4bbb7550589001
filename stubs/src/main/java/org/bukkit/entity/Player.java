/*
 * Stand-in for the Bukkit API's online player.
 */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer, AnimalTamer {

    /** The player who killed this one, or null when no player did. */
    Player getKiller();
}
