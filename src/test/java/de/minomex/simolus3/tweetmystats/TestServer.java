package de.minomex.simolus3.tweetmystats;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Server;
import standin.TwitterService;

/**
 * The server stand-in on a folder of its own, with the plugin from the build's classes and
 * twitter4j pointed at a Twitter stand-in on this machine.
 */
class TestServer {

    static final TwitterService TWITTER = startTwitter();
    static final String CONFIG = "ready: true\nTwitterApp:\n  keys:\n    appKey: key\n    appSecret: secret\n"
            + "serverAccount: ourserver\nfollowMoney: 5\ntweetMoney: 2\nserverIp: mc.test\nreasons:\n  enabled:\n"
            + "  - de.minomex.simolus3.tweetmystats.reasons.KillReason\n"
            + "  - de.minomex.simolus3.tweetmystats.reasons.AchievementReason\n"
            + "  - de.minomex.simolus3.tweetmystats.reasons.TameReason\n"
            + "  - de.minomex.simolus3.tweetmystats.reasons.other.VoteReason\n";
    private static final Pattern AUTHORIZE_URL = Pattern.compile("http://\\S+/oauth/authorize\\?oauth_token=\\w+");

    final Server server;
    final File data;

    /** Starts with config as the data folder's config.yml; without names stand-in plugins left out. */
    TestServer(File folder, String config, String... without) throws Exception {
        data = new File(folder, "plugins/TweetMyStats");
        data.mkdirs();
        Files.write(new File(data, "config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
        server = new Server(folder, Arrays.asList(without));
        server.loadPlugin(new File("target/classes"));
    }

    private static TwitterService startTwitter() {
        try {
            TwitterService service = new TwitterService(0, "key");
            String base = "http://127.0.0.1:" + service.getPort();
            System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
            System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
            System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
            System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
            return service;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plays the console lines and returns what the server printed meanwhile. */
    List<String> run(String... lines) throws InterruptedException {
        int from = server.lines.size();
        for (String line : lines) {
            server.console(line);
        }
        return new ArrayList<>(server.lines.subList(from, server.lines.size()));
    }

    static void assertSaid(List<String> out, String... texts) {
        for (String text : texts) {
            assertTrue(out.stream().anyMatch(line -> line.contains(text)), () -> "missing \"" + text + "\" in\n" + String.join("\n", out));
        }
    }

    static void assertNotSaid(List<String> out, String text) {
        assertFalse(out.stream().anyMatch(line -> line.contains(text)), () -> "unexpected \"" + text + "\" in\n" + String.join("\n", out));
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    File record(String name) {
        return new File(data, "users/" + uuid(name) + ".tmsuser");
    }

    /** Stores a record for name in the layout TwitterUserSaver writes, with a token Twitter doesn't know. */
    void storeRecord(String name, String reasons) throws Exception {
        record(name).getParentFile().mkdirs();
        Files.write(record(name).toPath(), ("{\"uuid\":\"" + uuid(name) + "\",\"connection\":{\"username\":\"" + name
                + "\",\"token\":\"1-unknown\",\"keySecret\":\"s\"},\"reasons\":[" + reasons + "]}").getBytes(StandardCharsets.UTF_8));
    }

    /** Runs /twitter setup for an online player and returns the authorization URL sent to them. */
    String setup(String name) throws Exception {
        Matcher url = AUTHORIZE_URL.matcher(String.join("\n", run(name + " /twitter setup")));
        assertTrue(url.find());
        return url.group();
    }

    /** Signs in at the Twitter stand-in as name and approves the app: the PIN it answers. */
    static String approve(String url, String name) throws Exception {
        try (InputStream in = new URL(url + "&screen_name=" + name).openStream()) {
            return new Scanner(in, "UTF-8").findWithinHorizon("\\d{7}", 0);
        }
    }

    /** Joins name and connects the account through setup, the authorization page and the PIN. */
    List<String> connect(String name) throws Exception {
        run("join " + name);
        return run(name + " /twitter pin " + approve(setup(name), name));
    }

    static String get(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    static String twitterUrl(String path) {
        return "http://127.0.0.1:" + TWITTER.getPort() + path;
    }
}
