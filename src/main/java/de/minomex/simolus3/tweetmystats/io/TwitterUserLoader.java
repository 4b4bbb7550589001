/*
 * Restores a saved Twitter connection for one player. loadAsync reads the player's .tmsuser JSON
 * file on an asynchronous Bukkit task, then schedules parse on the main server thread. parse
 * rebuilds a TwitterUser, adds it to the plugin's loaded users and logs it in. getFile gives the
 * path that TwitterUserSaver writes to as well.
 */
package de.minomex.simolus3.tweetmystats.io;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.TwitterUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.scheduler.BukkitRunnable;

public class TwitterUserLoader {

	private UUID uuid;

	public static File getFile(UUID uuid) {
		// The path is users/<uuid>.tmsuser inside the plugin's data folder.
		return new File(TweetMyStats.instance.getDataFolder(), "/users/" + uuid.toString() + ".tmsuser");
	}

	public static boolean fileExists(UUID uuid) {
		assert uuid != null;

		return getFile(uuid).exists();
	}

	public TwitterUserLoader(UUID uuid) {
		// Assertions only run with -ea, so a missing file can pass here; loadAsync checks again
		// before reading.
		assert fileExists(uuid);

		this.uuid = uuid;
	}

	public void loadAsync() {

		if (!fileExists(this.uuid)) {
			return;
		}

		new BukkitRunnable() {

			@Override
			public void run() {
				File file = getFile(uuid);

				try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
					final StringBuilder content = new StringBuilder();
					String line = null;

					while ((line = reader.readLine()) != null) content.append(line);

					// parse changes plugin state, so it is handed to the main thread with runTask
					// rather than run on this asynchronous one.
					new BukkitRunnable() {

						@Override
						public void run() {
							parse(content.toString());
						}
					}.runTask(TweetMyStats.instance);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.runTaskAsynchronously(TweetMyStats.instance);

	}

	public void parse(String text) {
		JsonObject element = new JsonParser().parse(text).getAsJsonObject();
		UUID uuid = UUID.fromString(element.get("uuid").getAsString());
		List<String> loadedReasons = new ArrayList<String>();
		JsonObject login = element.get("connection").getAsJsonObject();

		final String cachedUserName = login.get("username").getAsString();
		final String token = login.get("token").getAsString();
		final String keySecret = login.get("keySecret").getAsString();
		final JsonArray reasons = element.get("reasons").getAsJsonArray();

		for (int i = 0; i < reasons.size(); i++) {
			String reasonName = reasons.get(i).getAsString();
			// Only names that getReason finds among the server's active reasons are kept, so a
			// saved reason that is switched off or not loaded is dropped.
			if (TweetMyStats.instance.reasons.getReason(reasonName) != null) loadedReasons.add(reasonName);
		}
		
		TwitterUser user = new TwitterUser(cachedUserName, token, keySecret, uuid);
		user.enabledReasons.reasonNames.clear();
		user.enabledReasons.reasonNames.addAll(loadedReasons);

		// followedServer is optional, so files without it leave the TwitterUser's own default.
		if (element.has("followedServer")) user.followedAccountOnce = element.get("followedServer").getAsBoolean();
		
		TweetMyStats.instance.loadedUsers.add(user);

		TweetMyStats.instance.logIn(user);
	}

}
