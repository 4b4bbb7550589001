/*
 * Stand-in for the Bukkit API's static entry point: it hands on to the stand-in server that
 * standin.Server sets up.
 */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Server;

public final class Bukkit {

    /** The running stand-in server; set by its constructor. */
    public static Server server;

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static ServicesManager getServicesManager() {
        return server.servicesManager;
    }

    /** The online player with this UUID, or null. */
    public static Player getPlayer(UUID id) {
        for (Player player : server.getOnlinePlayers()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The online player with this name, in any case, or null. */
    public static Player getPlayer(String name) {
        for (Player player : server.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
