/*
 * Stand-in for Twitter's API, which can't be reached here: the OAuth 1.0a PIN flow and the REST
 * calls the plugin makes through twitter4j, with accounts, tokens, statuses and follows kept in
 * memory. GET /oauth/authorize stands for signing in at Twitter and approving the app, and
 * GET /follow?source=A&target=B for A pressing Follow on B's profile.
 * Run: java -cp stubs.jar standin.TwitterService PORT APPKEY (on 127.0.0.1; port 0 picks one)
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every screen name typed at authorize becomes an account on first use, with an id drawn from the
 * same counter as status ids, and the relationships that friendships/show reports come only from
 * /follow, so nobody follows anybody until that is called.
 */
public class TwitterService {

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer http;
    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextId = new AtomicLong(1000);
    /** Request token to {secret, PIN, screen name}; the last two are set once the app is approved. */
    private final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();
    /** Access token to {secret, screen name}. */
    private final Map<String, String[]> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> userIds = new ConcurrentHashMap<>();
    private final Map<String, List<String>> timelines = new ConcurrentHashMap<>();
    /** "source target" of each follow, in lower case. */
    private final Set<String> follows = ConcurrentHashMap.newKeySet();

    /** Starts the service on 127.0.0.1:port for the app with this consumer key. */
    public TwitterService(int port, String appKey) throws IOException {
        this.appKey = appKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        TwitterService service = new TwitterService(Integer.parseInt(args[0]), args[1]);
        System.out.println("Twitter stand-in listening on http://127.0.0.1:" + service.getPort() + "/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        decodeForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher oauth = OAUTH_PARAM.matcher(authorization == null ? "" : authorization);
        while (oauth.find()) {
            // The oauth_signature, timestamp and nonce end up in params but are never compared, so
            // a request signed with a wrong secret still succeeds here, unlike on Twitter.
            params.put(oauth.group(1), URLDecoder.decode(oauth.group(2), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        String[] requestToken = requestTokens.get(String.valueOf(params.get("oauth_token")));
        String[] user = accessTokens.get(String.valueOf(params.get("oauth_token")));
        if (path.equals("/oauth/request_token")) {
            if (!appKey.equals(params.get("oauth_consumer_key"))) {
                send(exchange, 401, "text/plain", "Invalid consumer key");
                return;
            }
            String token = newToken();
            String secret = newToken();
            requestTokens.put(token, new String[] {secret, null, null});
            send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize")) {
            if (requestToken == null) {
                send(exchange, 404, "text/plain", "Unknown request token");
            } else if (params.get("screen_name") == null) {
                send(exchange, 200, "text/html", "<form action=\"/oauth/authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\""
                        + params.get("oauth_token") + "\">Sign in as <input name=\"screen_name\"> <button>Authorize app</button></form>");
            } else {
                requestToken[1] = String.format("%07d", random.nextInt(10000000));
                // No password is asked, unlike Twitter's sign-in: any screen name is approved as
                // given.
                requestToken[2] = params.get("screen_name");
                send(exchange, 200, "text/plain", "PIN: " + requestToken[1]);
            }
        } else if (path.equals("/oauth/access_token")) {
            if (requestToken == null || requestToken[1] == null || !requestToken[1].equals(params.get("oauth_verifier"))) {
                send(exchange, 401, "text/plain", "Invalid request token or PIN");
                return;
            }
            requestTokens.remove(params.get("oauth_token"));
            String name = requestToken[2];
            String token = userId(name) + "-" + newToken();
            String secret = newToken();
            accessTokens.put(token, new String[] {secret, name});
            send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + userId(name) + "&screen_name=" + name);
        } else if (path.equals("/follow")) {
            follows.add((params.get("source") + " " + params.get("target")).toLowerCase());
            send(exchange, 200, "text/plain", params.get("source") + " now follows " + params.get("target"));
        } else if (user == null) {
            send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        } else if (path.equals("/1.1/account/verify_credentials.json")) {
            send(exchange, 200, "application/json", userJson(user[1]).toString());
        } else if (path.equals("/1.1/statuses/update.json")) {
            String text = params.get("status");
            // Every text is stored and echoed back, repeats and overlong ones included, whereas
            // Twitter rejects a repeated status with error 187.
            timelines.computeIfAbsent(user[1], name -> new ArrayList<String>()).add(text);
            System.out.println("@" + user[1] + ": " + text);
            JsonObject status = new JsonObject();
            status.addProperty("id", nextId.incrementAndGet());
            status.addProperty("text", text);
            status.add("user", userJson(user[1]));
            send(exchange, 200, "application/json", status.toString());
        } else if (path.equals("/1.1/friendships/show.json")) {
            String source = params.get("source_screen_name");
            String target = params.get("target_screen_name");
            JsonObject relationship = new JsonObject();
            // A screen name Twitter doesn't know would give an error there; here userId gives any
            // name an id, so this reply always succeeds.
            relationship.add("source", side(source, target));
            relationship.add("target", side(target, source));
            JsonObject body = new JsonObject();
            body.add("relationship", relationship);
            send(exchange, 200, "application/json", body.toString());
        } else {
            send(exchange, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
        }
    }

    /** One side of a relationship, as friendships/show describes it. */
    private JsonObject side(String name, String other) {
        JsonObject side = new JsonObject();
        side.addProperty("id", userId(name));
        side.addProperty("screen_name", name);
        side.addProperty("following", follows.contains((name + " " + other).toLowerCase()));
        side.addProperty("followed_by", follows.contains((other + " " + name).toLowerCase()));
        return side;
    }

    private JsonObject userJson(String name) {
        JsonObject user = new JsonObject();
        user.addProperty("id", userId(name));
        user.addProperty("screen_name", name);
        user.addProperty("name", name);
        return user;
    }

    private long userId(String name) {
        return userIds.computeIfAbsent(name.toLowerCase(), key -> nextId.incrementAndGet());
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static void decodeForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int split = pair.indexOf('=');
            into.put(URLDecoder.decode(split < 0 ? pair : pair.substring(0, split), "UTF-8"), split < 0 ? "" : URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
