/*
 * Writes one TwitterUser to its .tmsuser file. save builds the JSON object that
 * TwitterUserLoader.parse reads back: uuid, a connection object with username, token and
 * keySecret, the enabled reason names, and followedServer. saveAsync serializes the user and
 * writes the file on an asynchronous Bukkit task.
 */
package de.minomex.simolus3.tweetmystats.io;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.minomex.simolus3.tweetmystats.TweetMyStats;
import de.minomex.simolus3.tweetmystats.TwitterUser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.bukkit.scheduler.BukkitRunnable;

public class TwitterUserSaver {

	private TwitterUser user;

	public TwitterUserSaver(TwitterUser user) {
		assert user != null;

		this.user = user;
	}

	public void saveAsync() {
		new BukkitRunnable() {

			@Override
			public void run() {
				String toWrite = save(user);

				try {
					File file = TwitterUserLoader.getFile(user.playerUUID);
					// Parent folders are created on the first save, and FileWriter then replaces
					// any earlier content of the file.
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						file.createNewFile();
					}

					try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
						writer.write(toWrite);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}.runTaskAsynchronously(TweetMyStats.instance);
	}

	public String save(TwitterUser twitter) {
		JsonObject obj = new JsonObject();
		obj.addProperty("uuid", twitter.playerUUID.toString());

		JsonObject connection = new JsonObject();
		connection.addProperty("username", twitter.cachedUserName);
		connection.addProperty("token", twitter.token);
		connection.addProperty("keySecret", twitter.keySecret);

		obj.add("connection", connection);

		JsonArray activeReasons = new JsonArray();

		// Names are stored as they stand; the loader discards any that are not active reasons when
		// it reads them back.
		for (String enabledReason : twitter.enabledReasons.reasonNames) {
			activeReasons.add(new JsonPrimitive(enabledReason));
		}

		obj.add("reasons", activeReasons);

		obj.addProperty("followedServer", twitter.followedAccountOnce);

		return obj.toString();
	}

}
