package de.minomex.simolus3.tweetmystats.twitter;

import java.util.HashMap;
import java.util.UUID;

/**
 * Manages twitter instances (PlayerTwitter) for players.
 */
public class PlayerTwitterManager {
	
	/**
	 * A list of „online“ active player twitter instances (players who are logged into our app or in the process of beeing logged in).
	 */
 	public HashMap<UUID, PlayerTwitter> twitters;
	
 	{
 		// Keyed by player UUID, so each player has at most one instance and a new put replaces the
 		// old one.
 		twitters = new HashMap<UUID, PlayerTwitter>();
 	}
 	
}
