/*
 * Runs the jobs of a connected account against the local Twitter service that TestServer points
 * twitter4j at. The tests cover connecting through setup and PIN, saving and restoring the
 * connection, disconnecting, the paid follow check, posting a confirmed tweet, and replies to
 * wrong input. followMoney 5 and tweetMoney 2 in CONFIG give the amounts expected as paid.
 */
package de.minomex.simolus3.tweetmystats;

import static de.minomex.simolus3.tweetmystats.TestServer.CONFIG;
import static de.minomex.simolus3.tweetmystats.TestServer.assertSaid;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of a Twitter account, through the Twitter stand-in.
 */
class TwitterJobsTest {

    @TempDir
    File folder;
    TestServer test;

    @BeforeEach
    void start() throws Exception {
        // Every test gets a new server and plugin on its own temp folder, so no connection or
        // payment carries over.
        test = new TestServer(folder, CONFIG);
    }

    @Test
    void setupAndPinConnectTheAccount() throws Exception {
        assertSaid(test.connect("alice"), "[alice] [TweetMyStats] Welcome, @alice. You are now connected with twitter!");
        assertSaid(test.run("alice /twitter"), "[alice] [TweetMyStats] You are connected with the twitter account @alice!");
    }

    @Test
    void quitSavesTheConnectionAndJoinLogsBackIn() throws Exception {
        // connect joins alice, runs setup, approves at the authorization page and sends the PIN.
        test.connect("alice");
        test.run("quit alice");
        // Quitting writes the connection to alice's record, and the next join logs back in from
        // it.
        assertTrue(test.record("alice").exists());
        assertSaid(test.run("join alice"), "[alice] [TweetMyStats] Welcome back, @alice");
        // A player who leaves while the login check runs stays logged out.
        TweetMyStats.instance.logIn(TweetMyStats.instance.find(Bukkit.getPlayer(TestServer.uuid("alice"))));
        // The quit follows straight after the direct logIn call, and twitters must then hold no
        // entry for alice's UUID.
        test.run("quit alice");
        assertFalse(TweetMyStats.instance.manager.twitters.containsKey(TestServer.uuid("alice")));
    }

    @Test
    void disconnectDeletesTheRecordAndLogsOut() throws Exception {
        test.connect("alice");
        test.run("quit alice");
        test.run("join alice");
        // Disconnect deletes the saved record. A second disconnect then finds no login to end.
        assertSaid(test.run("alice /twitter disconnect"), "[alice] [TweetMyStats] You have been logged out!");
        assertFalse(test.record("alice").exists());
        assertSaid(test.run("alice /twitter disconnect"), "[alice] [TweetMyStats] I don't have information about you beeing logged in with twitter.");
    }

    @Test
    void checkfollowPaysOnceForFollowingTheServerAccount() throws Exception {
        test.connect("alice");
        assertSaid(test.run("alice /twitter checkfollow"), "[alice] [TweetMyStats] You are not following us on twitter (@ourserver) :/");
        // Fetching this URL makes alice follow ourserver at the Twitter service, so later checks
        // see the follow.
        TestServer.get(TestServer.twitterUrl("/follow?source=alice&target=ourserver"));
        // A check started before an earlier one has its answer pays nothing more.
        TweetMyStats.instance.getMainCommand().onCommand(Bukkit.getPlayer(TestServer.uuid("alice")), null, "twitter", new String[] {"checkfollow"});
        // Of the two checks run here, the first pays 5.00 and the second is told the follow was
        // already checked. The balance of 5.00 shows that only one payment happened.
        List<String> out = test.run("alice /twitter checkfollow", "alice /twitter checkfollow", "balance alice");
        assertSaid(out, "[alice] [TweetMyStats] You are following us on twitter (@ourserver). Thank you.",
                "[alice] [TweetMyStats] Thanks for following us. As reward, you have received 5.00 dollars!",
                "[alice] [TweetMyStats] We have already checked if you follow us. We just assume you still do.",
                "[INFO] [Server] alice has 5.00 dollars");
    }

    @Test
    void confirmedTweetIsPostedAndPaid() throws Exception {
        test.connect("alice");
        // The enabled lastKill reason queues the kill tweet. Confirming posts it as alice's status
        // and pays tweetMoney.
        List<String> out = test.run("alice /twitter reason lastKill on", "join bob", "kill alice bob", "alice /tweet lastKill",
                "alice /tweet confirm", "balance alice");
        assertSaid(out, "[alice] [TweetMyStats] Updated twitter status to I have just killed bob on mc.test",
                "[alice] [TweetMyStats] Thanks for tweeting that. As reward, you have received 2.00 dollars!",
                "[INFO] [Server] alice has 2.00 dollars");
    }

    @Test
    void harmlessMistakesGetTheirReplies() throws Exception {
        // A PIN before setup, a PIN that is not a number, and a follow check without a connection
        // each get their own reply.
        List<String> out = test.run("join alice", "alice /twitter pin 1234567", "alice /twitter pin abc", "alice /twitter checkfollow");
        assertSaid(out, "[alice] [TweetMyStats] Please create an URL using /twitter setup first!",
                "[alice] [TweetMyStats] The pin has to be a number!",
                "[alice] [TweetMyStats] You are currently not connected with twitter.");
        String pin = TestServer.approve(test.setup("alice"), "alice");
        // The wrong PIN adds one and wraps within seven digits, zero-padded: 0123456 gives
        // 0123457, and 9999999 gives 0000000.
        String wrong = String.format("%07d", (Integer.parseInt(pin) + 1) % 10000000);
        assertSaid(test.run("alice /twitter pin " + wrong), "[alice] [TweetMyStats] Could not connect.");
        // The correct PIN connects, so sending it again gets the already-connected reply, and
        // confirm with no queued tweet has nothing to post.
        test.run("alice /twitter pin " + pin);
        assertSaid(test.run("alice /twitter pin " + pin, "alice /tweet confirm"),
                "[alice] [TweetMyStats] You are already connected with twitter.",
                "[alice] [TweetMyStats] Nothing to confirm. Do /tweet <reason | last> first");
    }
}
