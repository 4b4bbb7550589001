/*
 * Holds settings read from the plugin's Bukkit config. loadKeys fills the Twitter app keys, the
 * server account name and the follow reward, and loadStoreType picks the storage backend.
 * getTwitterFactory builds a twitter4j factory from those keys.
 */
package de.minomex.simolus3.tweetmystats.io;

import de.minomex.simolus3.tweetmystats.TweetMyStats;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Settings read from the plugin config; appKey and appSecret stay null until loadKeys runs.
 */
public class Config {
	public String prefix = ChatColor.RESET + "[" + ChatColor.AQUA + "TweetMyStats" + ChatColor.RESET + "] ";
	public String appKey = null;
	public String appSecret = null;
	private TwitterFactory fac = null;
	private TweetMyStats pl;
	public String accountName;
	public int followMoney;

	public Config(TweetMyStats instance) {
		this.pl = instance;
	}

    public enum StoreType {

        DATABASE,
        LOCALBASE;
    }

	/**
	 * The factory is built once from whatever appKey and appSecret hold at the first call and is
	 * then reused. loadKeys must therefore run first, and later key changes don't reach the cached
	 * factory.
	 */
	public TwitterFactory getTwitterFactory() {
		if (this.fac != null) {
			return this.fac;
		}
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(this.appKey);
		builder.setOAuthConsumerSecret(this.appSecret);
		this.fac = new TwitterFactory(builder.build());
		return this.fac;
	}

    /**
     * Reads storeType, DATABASE or LOCALBASE, into the plugin's storetype.
     */
    public void loadStoreType() {
        // Enum.valueOf is case-sensitive: it throws IllegalArgumentException for an unknown name
        // and NullPointerException when the entry is absent.
        this.pl.storetype = StoreType.valueOf(this.pl.getConfig().getString("storeType"));
    }

	public void loadKeys() {
		// Disabling does not end this method; the values below are still read afterwards.
		if (!this.pl.getConfig().getBoolean("ready")) {
			this.pl.getLogger().info("Config entry ready set to false, disabling...");
			Bukkit.getPluginManager().disablePlugin(this.pl);
		}

		this.appKey = this.pl.getConfig().getString("TwitterApp.keys.appKey");
		this.appSecret = this.pl.getConfig().getString("TwitterApp.keys.appSecret");
		this.accountName = this.pl.getConfig().getString("serverAccount", "");
		this.followMoney = this.pl.getConfig().getInt("followMoney", 0);
	}
}
