package de.minomex.simolus3.tweetmystats.twitter;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.TwitterUser;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * This is an instance of player-twitter exchange.
 */
public class PlayerTwitter {
	
	/**
	 * The twitter object used for exchange.
	 */
	public Twitter twitter;
	
	/**
	 * The request token used in current session. It is needed to exchange the pin
	 * entered by the player for an access token.
	 */
	public RequestToken request;
	
	/**
	 * The twitter user who owns this account. If this field is null, the player has not approved our app.
	 */
	public TwitterUser user;
	
	/**
	 * Creates a new instance for a player who is in the process of logging in.
	 * @param twitter The twitter instance that is going to be used.
	 * @param request The request token.
	 */
	public PlayerTwitter(Twitter twitter, RequestToken request){
		// In this request flow, user stays null until addUser is called after the pin is accepted.
		this.twitter = twitter;
		this.request = request;
	}
	
	/**
	 * Creates an instance for a user whose access token is already known.
	 * No request token is available in this case.
	 * @param user The »complete« user with access token.
	 */
	public PlayerTwitter(TwitterUser user){
		//this is a different «minimal» instance. the user has not gone through the «REST-procedure» an can not be
		//authorized by adding a pin/oauth token
		this.twitter = TweetMyStats.instance.getSettings().getTwitterFactory().getInstance();
		// The token is rebuilt from stored credentials, and request stays null, so this instance
		// cannot go through the pin exchange.
		AccessToken token = new AccessToken(user.token, user.keySecret);
		twitter.setOAuthAccessToken(token);
		this.user = user;
	}
	
	/**
	 * Receives a notification of a user which has log into our application.
	 * @param user The new user.
	 */
	public void addUser(TwitterUser user){
		// Setting user is what marks this instance as connected for the checks in other classes.
		this.user = user;
	}

}
