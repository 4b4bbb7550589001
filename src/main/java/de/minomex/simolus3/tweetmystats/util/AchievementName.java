/*
 * Turns Bukkit Achievement constants into readable titles for display. A static map, filled once
 * when the class is initialized, holds a fixed title for each listed constant, and getName looks
 * the constant up there. A constant with no entry still gets a name, built from its own text, so
 * getName never returns null for a non-null argument.
 */
package de.minomex.simolus3.tweetmystats.util;

import java.util.HashMap;

import org.bukkit.Achievement;

/**
 * Maps achievements to their readable display names.
 */
public class AchievementName {

    /**
     * Only the static block below writes to this map, so it needs no setup call; a constant with
     * no key makes get return null, which getName reads as "no listed name".
     */
    private static HashMap<Achievement, String> names = new HashMap<Achievement, String>();

    static {

        // Any constant left out of this block still gets a name through the fallback in getName.
        names.put(Achievement.OPEN_INVENTORY, "Taking inventory");
        names.put(Achievement.MINE_WOOD, "Getting Wood");
        names.put(Achievement.BUILD_WORKBENCH, "Benchmarking");
        names.put(Achievement.BUILD_PICKAXE, "Time to Mine!");
        names.put(Achievement.BUILD_FURNACE, "Hot Topic");
        names.put(Achievement.ACQUIRE_IRON, "Acquire Hardware!");
        names.put(Achievement.BUILD_HOE, "Time to Farm!");
        names.put(Achievement.MAKE_BREAD, "Bake Bread");
        names.put(Achievement.BAKE_CAKE, "The Lie");
        names.put(Achievement.BUILD_BETTER_PICKAXE, "Getting an Upgrade");
        names.put(Achievement.COOK_FISH, "Delicious Fish");
        names.put(Achievement.ON_A_RAIL, "On A Rail");
        names.put(Achievement.BUILD_SWORD, "Time to Strike");
        names.put(Achievement.KILL_ENEMY, "Monster Hunter");
        names.put(Achievement.KILL_COW, "Cow Tipper");
        names.put(Achievement.FLY_PIG, "When Pigs Fly!");
        names.put(Achievement.SNIPE_SKELETON, "Sniper Duel");
        names.put(Achievement.GET_DIAMONDS, "DIAMONDS!");
        names.put(Achievement.NETHER_PORTAL, "We Need to Go Deeper");
        names.put(Achievement.GHAST_RETURN, "Return to Sender");
        names.put(Achievement.GET_BLAZE_ROD, "Into Fire");
        names.put(Achievement.BREW_POTION, "Local Brewery");
        names.put(Achievement.END_PORTAL, "The End?");
        names.put(Achievement.THE_END, "The End.");
        names.put(Achievement.ENCHANTMENTS, "Enchanter");
        names.put(Achievement.OVERKILL, "Overkill");
        names.put(Achievement.BOOKCASE, "Librarian");
        names.put(Achievement.EXPLORE_ALL_BIOMES, "Adventuring Time");
        names.put(Achievement.SPAWN_WITHER, "The Beginning?");
        names.put(Achievement.KILL_WITHER, "The Beginning.");
        names.put(Achievement.FULL_BEACON, "Beaconator");
        names.put(Achievement.BREED_COW, "Repopulation");
        names.put(Achievement.DIAMONDS_TO_YOU, "Diamonds to you!");
        names.put(Achievement.OVERPOWERED, "Overpowered");

    }

    /**Returns the listed name of the achievement or - if it has no listed name - the enum name, lowercase with
     * underscores replaced by spaces.*/
    public static String getName(Achievement achievement){

        // HashMap.get accepts a null key and would return null here, so without this check the
        // fallback would fail on achievement.toString() with a NullPointerException.
        if(achievement==null) {
            throw new IllegalArgumentException("The achievement cannot be null!");
        }

        String name = names.get(achievement);

        if(name==null) {
            // Example: an unlisted constant whose text is MINE_WOOD would become "mine wood",
            // since underscores turn into spaces and the whole string is lowercased.
            name = achievement.toString().replace('_', ' ').toLowerCase();
        }

        return name;

    }

}
