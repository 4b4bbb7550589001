/*
 * Stand-in for Votifier's vote, which a server list sends when a player votes for the server.
 */
package com.vexsoftware.votifier.model;

public class Vote {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
