/*
 * Stand-in for Vault's economy service, with the calls the plugin makes.
 */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    boolean hasAccount(OfflinePlayer player);

    double getBalance(OfflinePlayer player);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    /** The amount as players should read it, with its currency. */
    String format(double amount);
}
