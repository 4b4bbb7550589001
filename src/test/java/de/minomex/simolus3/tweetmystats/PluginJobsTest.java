/*
 * Covers the /twitter and /tweet jobs that need no connected Twitter account: enabling with ready
 * false, loading the configured reason classes, welcome and help, per-player reason toggles kept
 * in the user record, the debug key check, tab completion, reason events queueing tweets, and
 * replies to wrong input. Each test starts its own TestServer and plays console lines.
 * server.lines holds everything printed since start, including the enable log that some tests
 * check.
 */
package de.minomex.simolus3.tweetmystats;

import static de.minomex.simolus3.tweetmystats.TestServer.CONFIG;
import static de.minomex.simolus3.tweetmystats.TestServer.assertSaid;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that need no Twitter account, played from the server stand-in's console.
 */
class PluginJobsTest {

    @TempDir
    File folder;

    @Test
    void enableWithReadyFalseDisablesThePlugin() throws Exception {
        // With ready false the plugin disables itself on enable, so PluginCommand.execute refuses
        // /twitter with the disabled reply instead of running the executor.
        TestServer test = new TestServer(folder, CONFIG.replace("ready: true", "ready: false"));
        assertSaid(test.server.lines, "[INFO] [TweetMyStats] Config entry ready set to false, disabling...");
        assertSaid(test.run("/twitter"), "[console] Cannot execute command 'twitter' in plugin TweetMyStats - plugin is disabled.");
    }

    @Test
    void enableLoadsTheConfiguredReasonsAndSkipsAnUnknownClass() throws Exception {
        // CONFIG ends with the reasons.enabled list, so the appended line becomes a fifth entry.
        // It is skipped, and the count of enabled reasons stays 4.
        TestServer test = new TestServer(folder, CONFIG + "  - no.such.Reason\n");
        assertSaid(test.server.lines, "Could not find reason class no.such.Reason, but it is required in the config, skipping...");
        assertSaid(test.run("/twitter available"), "[console] [TweetMyStats] We currently have 4 enabled reasons:",
                "[console] [TweetMyStats] lastKill, lastAchievement, tame, vote");
    }

    @Test
    void twitterWithoutArgumentsWelcomesConsoleAndPlayer() throws Exception {
        TestServer test = new TestServer(folder, CONFIG);
        // The console gets the welcome, while alice, who has no record, is told how to connect.
        assertSaid(test.run("/twitter", "join alice", "alice /twitter"),
                "[console] [TweetMyStats] Welcome to TweetMyStats by exampleauthor!",
                "[alice] [TweetMyStats] You are not connected with twitter. Easy set that up at /twitter setup");
    }

    @Test
    void helpListsTheOperations() throws Exception {
        TestServer test = new TestServer(folder, CONFIG);
        assertSaid(test.run("/twitter help"), "[console] [TweetMyStats] Help for TweetMyStats",
                "[console] [TweetMyStats]  setup: Setup TweetMyStats for your twitter",
                "[console] [TweetMyStats]  globalreason: Turn a reason off or on globally");
    }

    @Test
    void storedRecordIsLoadedOnJoinAndSavedOnQuit() throws Exception {
        TestServer test = new TestServer(folder, CONFIG);
        // An empty reasons string stores a record with an empty reasons list and a token that
        // cannot log in. The join therefore fails to log alice in, yet her record is still loaded
        // and written back on quit.
        test.storeRecord("alice", "");
        assertSaid(test.run("join alice"), "[alice] [TweetMyStats] Could not log you back in, sorry.");
        List<String> out = test.run("alice /twitter reason lastKill on", "alice /twitter available", "quit alice");
        assertSaid(out, "[alice] [TweetMyStats] Activated reason lastKill!", "[alice] [TweetMyStats] lastKill: enabled",
                "[alice] [TweetMyStats] tame: not enabled");
        // Reading the saved file checks that quit writes the reasons array in the same JSON layout
        // storeRecord uses.
        assertTrue(new String(Files.readAllBytes(test.record("alice").toPath())).contains("\"reasons\":[\"lastKill\"]"));

        // Rejoining reads lastKill back. "lastkill" matches regardless of case, and the second off
        // gets the already-deactivated reply, leaving an empty list on disk.
        out = test.run("join alice", "alice /twitter reason lastkill off", "alice /twitter reason lastKill off", "quit alice");
        assertSaid(out, "[alice] [TweetMyStats] Deactivated reason lastKill!", "[alice] [TweetMyStats] Reason lastKill is already deactivated!");
        assertTrue(new String(Files.readAllBytes(test.record("alice").toPath())).contains("\"reasons\":[]"));
    }

    @Test
    void debugChecksTheAppKeys() throws Exception {
        // An empty appKey must be reported. The second server in subfolder "keys" keeps the keys
        // and gets past that check.
        TestServer test = new TestServer(folder, CONFIG.replace("appKey: key", "appKey: ''"));
        List<String> out = test.run("/twitter debug");
        assertSaid(out, "[console] [TweetMyStats Debuger] Error found: appKey/appSecret entries in config are empty,");
        TestServer withKeys = new TestServer(new File(folder, "keys"), CONFIG);
        assertSaid(withKeys.run("/twitter debug"), "[console] [TweetMyStats Debuger] Seems like the keys are existing, performing next test",
                "[console] [TweetMyStats Debuger] Test(s) finished");
    }

    @Test
    void tabCompletesOperationsThenReasons() throws Exception {
        TestServer test = new TestServer(folder, CONFIG);
        // "se" completes the first argument to setup. The trailing space gives an empty second
        // argument, which lists every reason in config order.
        assertSaid(test.run("join alice", "tab alice twitter se", "tab alice twitter reason "),
                "[alice] tab: setup", "[alice] tab: lastKill, lastAchievement, tame, vote");
    }

    @Test
    void eachReasonEventQueuesItsTweetForAPlayerWhoEnabledIt() throws Exception {
        TestServer test = new TestServer(folder, CONFIG);
        // alice's record enables all four reasons, so each event below must message her.
        test.storeRecord("alice", "\"lastKill\",\"lastAchievement\",\"tame\",\"vote\"");
        // The kill offer names "/tweet lastKill", and the offered tweet text carries serverIp
        // mc.test from CONFIG.
        List<String> out = test.run("join alice", "join bob", "kill alice bob", "achievement alice GET_DIAMONDS", "tame alice", "vote alice",
                "alice /tweet lastKill");
        assertSaid(out, "[alice] [TweetMyStats] You have just killed the player bob, congratulations! To brag about it on twitter, type /tweet lastKill",
                "[alice] [TweetMyStats] You have just awarded the achievement DIAMONDS!, congratulations!",
                "[alice] [TweetMyStats] Nice new buddy. To let your followers know about your new friend, type /tweet tame",
                "[alice] [TweetMyStats] Thanks for voting. Do you wish to share our server on twitter too? Type /tweet vote",
                "[alice] [TweetMyStats] Hit /tweet confirm to tweet \"I have just killed bob on mc.test\"");
        // "last" offers a queued tweet without naming its reason.
        assertSaid(test.run("alice /tweet last"), "[alice] [TweetMyStats] Hit /tweet confirm to tweet");
        // bob has no record and so no enabled reasons, and his kill sends him nothing.
        TestServer.assertNotSaid(test.run("kill bob alice"), "[bob]");
    }

    @Test
    void harmlessMistakesGetTheirReplies() throws Exception {
        TestServer test = new TestServer(folder, CONFIG);
        test.storeRecord("alice", "");
        // Console lines cannot run setup, and alice is not an op, so globalreason is refused for
        // her. An unknown reason gets the not-existing-or-disabled reply.
        List<String> out = test.run("join alice", "alice /twitter nosuchop", "alice /twitter reason lastKill", "alice /tweet",
                "/twitter setup", "alice /twitter globalreason lastKill off", "alice /twitter reason nosuch on");
        assertSaid(out, "[alice] [TweetMyStats] Sorry, but I don't understand /twitter nosuchop, because the operation nosuchop does not exist.",
                "[alice] [TweetMyStats] Wrong syntax. Please use this command like /twitter reason <reason> <on|off|true|false|1|0>",
                "[alice] [TweetMyStats] I could not understand that. Usage: tweet <confirm | reason | last>",
                "[console] [TweetMyStats] Only players can execute that!",
                "[alice] [TweetMyStats] Only admins can execute that!",
                "[alice] [TweetMyStats] The reason nosuch is not existing or has been disabled");
    }
}
