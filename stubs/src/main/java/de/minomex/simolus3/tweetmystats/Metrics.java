/*
 * Stand-in for the statistics client that the plugin starts: its statistics server can't be had
 * here, so nothing is sent.
 */
package de.minomex.simolus3.tweetmystats;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {

    private final Plugin plugin;

    public Metrics(Plugin plugin) throws IOException {
        this.plugin = plugin;
    }

    public void start() {
        plugin.getLogger().info("Metrics stand-in: no statistics are sent");
    }
}
