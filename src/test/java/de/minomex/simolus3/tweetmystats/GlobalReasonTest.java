/*
 * Checks that /twitter globalreason turns a reason off and on for the whole server, that it
 * answers wrong input, and that the storeType entry in config.yml sets the plugin's storetype.
 * Each test starts a TestServer in a fresh JUnit temp folder and plays console lines through run.
 * The lines printed meanwhile are then matched by substring.
 */
package de.minomex.simolus3.tweetmystats;

import static de.minomex.simolus3.tweetmystats.TestServer.CONFIG;
import static de.minomex.simolus3.tweetmystats.TestServer.assertNotSaid;
import static de.minomex.simolus3.tweetmystats.TestServer.assertSaid;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.minomex.simolus3.tweetmystats.io.Config;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * /twitter globalreason and the storeType setting.
 */
class GlobalReasonTest {

    @TempDir
    File folder;

    @Test
    void globalreasonSwitchesAReasonOffAndOnForTheServer() throws Exception {
        TestServer test = new TestServer(folder, CONFIG);
        // alice's stored record has lastKill enabled, so only the global switch can keep her kill
        // message away.
        test.storeRecord("alice", "\"lastKill\"");
        // "lastkill off" in lower case still deactivates lastKill, as the first expected reply
        // shows, and "0" then counts as off and gets the already-deactivated reply.
        List<String> out = test.run("op admin", "join admin", "join alice", "join bob", "admin /twitter globalreason lastkill off",
                "admin /twitter globalreason lastKill 0", "/twitter available", "kill alice bob", "alice /tweet last");
        // The kill queued no tweet while lastKill was off, so "/tweet last" finds nothing for
        // alice.
        assertSaid(out, "[admin] [TweetMyStats] Deactivated reason lastKill!", "[admin] [TweetMyStats] Reason lastKill is already deactivated!",
                "[console] [TweetMyStats] lastAchievement, tame, vote", "[alice] [TweetMyStats] You don't have anything to tweet about!");
        assertNotSaid(out, "You have just killed");

        // Lines without a player name run from the console, which appears as [console]. "true"
        // right after "on" gets the already-activated reply, and lastKill now comes last in the
        // list.
        out = test.run("/twitter globalreason lastKill on", "/twitter globalreason lastKill true", "/twitter available", "kill alice bob");
        assertSaid(out, "[console] [TweetMyStats] Activated reason lastKill!", "[console] [TweetMyStats] Reason lastKill is already activated!",
                "[console] [TweetMyStats] lastAchievement, tame, vote, lastKill", "[alice] [TweetMyStats] You have just killed the player bob");
    }

    @Test
    void globalreasonMistakesGetTheirReplies() throws Exception {
        TestServer test = new TestServer(folder, CONFIG);
        // A missing on/off value gets the syntax reply rather than a toggle.
        assertSaid(test.run("/twitter globalreason nosuch off", "/twitter globalreason lastKill"),
                "[console] [TweetMyStats] The reason nosuch is not existing",
                "[console] [TweetMyStats] Wrong syntax. Please use this command like /twitter globalreason <reason> <on|off|true|false|1|0>");
    }

    @Test
    void storeTypeIsReadFromTheConfig() throws Exception {
        new TestServer(folder, CONFIG);
        assertEquals(Config.StoreType.LOCALBASE, TweetMyStats.instance.storetype);
        // The second server gets its own subfolder and a config with storeType appended. The
        // assertion after it reads TweetMyStats.instance, so it checks the plugin that server
        // loaded.
        new TestServer(new File(folder, "database"), CONFIG + "storeType: DATABASE\n");
        assertEquals(Config.StoreType.DATABASE, TweetMyStats.instance.storetype);
    }
}
