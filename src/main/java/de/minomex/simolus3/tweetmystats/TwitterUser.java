/*
 * Holds what is stored for one player: the Twitter access token and secret, the last known screen
 * name, the names of the reasons the player enabled and a follow flag, all keyed by the player's
 * UUID.
 */
package de.minomex.simolus3.tweetmystats;

import de.minomex.simolus3.tweetmystats.reasons.TweetReason;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This is a representation of the saved Twitter authentication information
 */
public class TwitterUser {

    public String cachedUserName;
    public String token;
    public String keySecret;
    public UUID playerUUID;
    public ReasonList enabledReasons = new ReasonList();
    public boolean followedAccountOnce = false;

    public TwitterUser(String cachedUserName, String token, String keySecret, UUID uuid) {
        this.cachedUserName = cachedUserName;
        this.token = token;
        this.keySecret = keySecret;
        this.playerUUID = uuid;
    }

    /**
     * Matches reasons by name, so any TweetReason whose getName equals a stored string counts as
     * contained; ReasonManager adds and removes the strings directly.
     */
    public static class ReasonList {

        public List<String> reasonNames = new ArrayList<>();

        public boolean contains(TweetReason reason) {
            return this.reasonNames.contains(reason.getName());
        }
    }

}
