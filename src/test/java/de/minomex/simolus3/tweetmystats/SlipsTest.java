/*
 * Checks edge cases seen from the running server: a reason class whose constructor throws, a death
 * without a killing player, which of several queued kills is offered, a PIN starting with 0, and
 * the reply to a sender without permission. Each test builds its own TestServer on a JUnit temp
 * folder.
 */
package de.minomex.simolus3.tweetmystats;

import static de.minomex.simolus3.tweetmystats.TestServer.CONFIG;
import static de.minomex.simolus3.tweetmystats.TestServer.assertNotSaid;
import static de.minomex.simolus3.tweetmystats.TestServer.assertSaid;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Slips that gave wrong results, each seen from the server stand-in.
 */
class SlipsTest {

    @TempDir
    File folder;

    @Test
    void aReasonWhoseConstructorThrowsIsSkipped() throws Exception {
        // Naming Votifier in without leaves that plugin out, so constructing VoteReason throws.
        // The enable log reports the skip, and available lists only the other three reasons.
        TestServer test = new TestServer(folder, CONFIG, "Votifier");
        assertSaid(test.server.lines, "However, Votifier is not installed on your server.",
                "Could not load reason class de.minomex.simolus3.tweetmystats.reasons.other.VoteReason, because the creation threw an exception, skipping...");
        assertSaid(test.run("/twitter available"), "[console] [TweetMyStats] lastKill, lastAchievement, tame");
    }

    @Test
    void aDeathNotCausedByAPlayerIsIgnored() throws Exception {
        TestServer test = new TestServer(folder, CONFIG);
        test.storeRecord("alice", "\"lastKill\"");
        // "die bob" is a death with no killer; no SEVERE line means handling it threw nothing.
        assertNotSaid(test.run("join alice", "join bob", "die bob"), "SEVERE");
    }

    @Test
    void theNewestTweetIsOffered() throws Exception {
        TestServer test = new TestServer(folder, CONFIG);
        test.storeRecord("alice", "\"lastKill\"");
        // Two kills queue two lastKill tweets, and both lookups below must offer the later one,
        // for carol.
        test.run("join alice", "join bob", "join carol", "kill alice bob", "kill alice carol");
        assertSaid(test.run("alice /tweet lastKill"), "[alice] [TweetMyStats] Hit /tweet confirm to tweet \"I have just killed carol on mc.test\"");
        assertSaid(test.run("alice /tweet last"), "[alice] [TweetMyStats] Hit /tweet confirm to tweet \"I have just killed carol on mc.test\"");
    }

    @Test
    void aPinWithALeadingZeroConnects() throws Exception {
        TestServer test = new TestServer(folder, CONFIG);
        test.run("join alice");
        String url = test.setup("alice");
        // approve reads the first seven-digit number the authorization page answers.
        String pin = TestServer.approve(url, "alice");
        // Each approval answers a new PIN; one in ten starts with 0.
        for (int i = 0; i < 300 && pin.charAt(0) != '0'; i++) {
            pin = TestServer.approve(url, "alice");
        }
        // 300 tries at one in ten leave a chance of about 0.9^300, near 2e-14, that no PIN starts
        // with 0 and this assertion fails.
        assertEquals('0', pin.charAt(0));
        // The PIN goes in as typed, leading zero included, and must still connect.
        assertSaid(test.run("alice /twitter pin " + pin), "[alice] [TweetMyStats] Welcome, @alice. You are now connected with twitter!");
    }

    @Test
    void theReplyWithoutPermissionShowsTheCommandAsTyped() throws Exception {
        new TestServer(folder, CONFIG);
        List<String> received = new ArrayList<>();
        // A sender that is denied every permission and collects the messages sent to it.
        CommandSender denied = new CommandSender() {
            public void sendMessage(String message) {
                received.add(message);
            }

            public boolean hasPermission(String permission) {
                return false;
            }

            public String getName() {
                return "denied";
            }
        };
        // The executor is called directly with a null Command, so the reply has to rebuild
        // "/twitter reason tame on" from the label and args alone.
        TweetMyStats.instance.getMainCommand().onCommand(denied, null, "twitter", new String[] {"reason", "tame", "on"});
        assertSaid(received, "You can't perform the command /twitter reason tame on, because you don't have the basic permission for twitter");
    }
}
