package de.minomex.simolus3.tweetmystats.reasons;

/**
 * A tweet a player may post, with the reason that offered it.
 */
public class Tweet {

	private String content;
	private final TweetReason reason;

	public Tweet(String content, TweetReason reason) {
		this.content = content;
		this.reason = reason;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public TweetReason reason() {
		return this.reason;
	}

}
