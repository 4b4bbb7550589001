/*
 * Gives, reads and formats player money through a Vault economy by finding its Economy class by
 * name and calling its methods through reflection. Each public method runs setUp first while
 * loaded is false. setUp checks for the Vault plugin and creates the ReflectiveEconomy wrapper,
 * and canBeUsed records whether a provider was found. Failures become return values: false, -1 or
 * "ERROR".
 */
package de.minomex.simolus3.tweetmystats.util;

import java.lang.reflect.InvocationTargetException;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

/**A class for managing vault economies.
 * It uses reflection so there's no harm done if vault is not installed.*/
public class VaultMoney {

    /**
     * Shared object used by the static giveMoney, so callers need not create their own.
     */
    public static VaultMoney instance = new VaultMoney();
    private boolean loaded = false;
    private boolean canBeUsed = false;
    private ReflectiveEconomy economy;

    public static void giveMoney(Player p, double amount) {
        instance.addMoney(p, amount);
    }

    /**
     * Returns true only when the player has an account and the deposit response reports
     * transactionSuccess; any reflective failure gives false.
     */
    public boolean addMoney(Player p, double amount) {

        if (!loaded) {
            setUp();
        }

        if (canBeUsed) {

            try {
                return economy.addMoney(p, amount);
            } catch (IllegalArgumentException e) {
                return false;
            } catch (SecurityException e) {
                return false;
            } catch (ReflectiveOperationException e) {
                return false;
            }

        } else {
            return false;
        }

    }

    /**
     * @return -1 if the player has no account or the economy can't be used, his amount of coins otherwise
     */
    public double getMoney(Player p) {

        if (!loaded) {
            setUp();
        }

        if (canBeUsed) {

            // Each reflective failure is printed and mapped to -1, the same value returned for a
            // player with no account, so callers cannot tell the two cases apart.
            try {
                return economy.getMoney(p);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return -1;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return -1;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return -1;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return -1;
            } catch (SecurityException e) {
                e.printStackTrace();
                return -1;
            }

        } else {
            return -1;
        }

    }

    /**
     * Any failure, or an economy that can't be used, gives the text "ERROR" instead of a formatted
     * amount.
     */
    public String format(double amount) {

        if (!loaded) {
            setUp();
        }

        if (canBeUsed) {

            try {

                return economy.format(amount);

            } catch (IllegalArgumentException e) {
                return "ERROR";
            } catch (SecurityException e) {
                return "ERROR";
            } catch (ReflectiveOperationException e) {
                return "ERROR";
            }

        } else {
            return "ERROR";
        }
    }

    private void setUp() {

        //Load vault plugin if possible...
        Plugin plugin = Bukkit.getPluginManager().getPlugin("Vault");
        // Without Vault the method returns early, leaving economy null and canBeUsed false, which
        // keeps the wrapper methods from running against a null provider.
        if (plugin == null) {
            return;
        }

        economy = new ReflectiveEconomy();
        // The provider stays null when the Economy class is missing or no economy service is
        // registered.
        canBeUsed = economy.economy != null;

    }

    /**
     * A class handling the communication with the economy reflectively.
     */
    private static class ReflectiveEconomy {

        /**
         * The interface is only named here and loaded by name at runtime, so this class can load
         * even when Vault is absent.
         */
        private static final String economyClass = "net.milkbowl.vault.economy.Economy";
        private Object economy;

        ReflectiveEconomy() {

            try {

                //Load the economy class
                Class<?> clazz = Class.forName(economyClass);
                RegisteredServiceProvider<?> provider =
                        Bukkit.getServicesManager().getRegistration(clazz);

                // getRegistration gives null when no plugin has registered a provider for the
                // Economy service.
                if (provider == null) {
                    return;
                }

                // A ClassNotFoundException below is swallowed, so in that case this field simply
                // stays null.
                economy = provider.getProvider();

            } catch (ClassNotFoundException classNotFoundException) {

            }

        }

        double getMoney(Player p)
                throws IllegalAccessException,
                IllegalArgumentException,
                InvocationTargetException,
                NoSuchMethodException,
                SecurityException {

            // Methods are looked up on the provider's runtime class by name and parameter types; a
            // Player is passed where OfflinePlayer is expected, since Player extends
            // OfflinePlayer.
            Class<?> clazz = economy.getClass();

            //Check whether the player has an account
            boolean hasAccount =
                    (Boolean) clazz.getMethod("hasAccount",
                            OfflinePlayer.class).invoke(economy, p);

            if (hasAccount) {

                //Getting the wallet-content
                return (Double) clazz.getMethod("getBalance",
                                OfflinePlayer.class).invoke(economy, p);

            } else {
                // -1 marks a missing account, the same value getMoney in the outer class uses for
                // failures.
                return -1;
            }

        }

        boolean addMoney(Player p, double amount)
                throws ReflectiveOperationException,
                IllegalArgumentException,
                SecurityException {

            Class<?> clazz = economy.getClass();

            //Check whether the player has an account
            boolean hasAccount =
                    (Boolean) clazz.getMethod("hasAccount",
                            OfflinePlayer.class).invoke(economy, p);

            if (hasAccount) {
                // depositPlayer returns a response object whose transactionSuccess method is
                // itself read reflectively, so the response type is never named.
                Object response =
                        clazz.getMethod("depositPlayer",
                                OfflinePlayer.class, double.class)
                                .invoke(economy, p, amount);
                return (Boolean) response.getClass()
                                .getMethod("transactionSuccess")
                                .invoke(response);

            } else {
                return false;
            }

        }

        String format(double amount)
                throws ReflectiveOperationException,
                IllegalArgumentException,
                SecurityException {

            Class<?> clazz = economy.getClass();

            // The economy's own format(double) decides how the amount is rendered.
            return (String) clazz.getMethod("format",
                            double.class).invoke(economy, amount);

        }

    }

}
