/*
 * Stand-in for the Bukkit API's listener: its @EventHandler methods receive events.
 */
package org.bukkit.event;

public interface Listener {
}
