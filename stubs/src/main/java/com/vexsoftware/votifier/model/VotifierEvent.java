/*
 * Stand-in for Votifier's event of a vote arriving.
 */
package com.vexsoftware.votifier.model;

import org.bukkit.event.Event;

public class VotifierEvent extends Event {

    private final Vote vote;

    public VotifierEvent(Vote vote) {
        this.vote = vote;
    }

    public Vote getVote() {
        return vote;
    }
}
