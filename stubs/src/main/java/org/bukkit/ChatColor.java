/*
 * Stand-in for the Bukkit API's chat colours: the colours the plugin names, each written as the
 * section sign and its code.
 */
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    AQUA('b'), BLUE('9'), GREEN('a'), RED('c'), YELLOW('e'), RESET('r');

    private static final Pattern CODE = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** The text without colour and format codes; null stays null. */
    public static String stripColor(String input) {
        return input == null ? null : CODE.matcher(input).replaceAll("");
    }
}
