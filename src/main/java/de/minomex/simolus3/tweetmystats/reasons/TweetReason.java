/*
 * Base for tweet reasons: each instance registers itself as a Bukkit listener when constructed,
 * and subclasses reach the plugin's shared GlobalReasonManager through getManager.
 */
package de.minomex.simolus3.tweetmystats.reasons;

import de.minomex.simolus3.tweetmystats.TweetMyStats;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

public abstract class TweetReason implements Listener {

    public TweetReason() {
        Bukkit.getPluginManager().registerEvents(this, TweetMyStats.instance);
    }

    public abstract String getName();

    protected final GlobalReasonManager getManager() {
        return TweetMyStats.instance.reasons;
    }

}
