/*
 * Stand-in for the Bukkit API's player as the server knows it, online or not.
 */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}
