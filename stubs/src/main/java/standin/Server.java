/*
 * Stand-in for the Minecraft server, which no registry serves: it loads a plugin jar, gives it the
 * Bukkit API of this jar, and plays players, commands and events from its console, one line at a
 * time, each with every task it schedules finished before the next line is read.
 * Run in a server folder: java -jar stubs.jar [--without Vault,Votifier] PLUGIN.jar
 */
package standin;

import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Achievement;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAchievementAwardedEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * There are no ticks here, unlike a real server: scheduled tasks run only when loadPlugin or
 * console calls runUntilIdle, so timing between lines differs from a live game.
 */
public class Server {

    public final PluginManager pluginManager = new PluginManager();
    public final ServicesManager servicesManager = new ServicesManager();
    public final BukkitScheduler scheduler;
    /** Every line the server printed, for tests to read back. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, OnlinePlayer> players = Collections.synchronizedMap(new LinkedHashMap<String, OnlinePlayer>());
    private final Set<String> ops = new HashSet<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final File folder;
    private final Logger logger;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // The console passes every permission check, whereas on a Bukkit server it is judged
            // like an op, so a permission whose plugin.yml default is false is denied to it there.
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** A server in folder with stand-ins for Vault and Votifier, less those named in without. */
    public Server(File folder, Collection<String> without) {
        this.folder = folder;
        this.logger = logger("Server");
        this.scheduler = new BukkitScheduler(logger);
        Bukkit.server = this;
        if (!without.contains("Vault")) {
            servicesManager.register(Economy.class, new MemoryEconomy(), standIn("Vault"));
        }
        if (!without.contains("Votifier")) {
            standIn("Votifier");
        }
    }

    public static void main(String[] args) throws Exception {
        int first = args.length > 1 && args[0].equals("--without") ? 2 : 0;
        Server server = new Server(new File("."), first == 2 ? Arrays.asList(args[1].split(",")) : Collections.<String>emptyList());
        for (int i = first; i < args.length; i++) {
            server.loadPlugin(new File(args[i]));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.console(line)) {
            continue;
        }
        if (line == null) {
            server.stop();
        }
    }

    private JavaPlugin standIn(String name) {
        JavaPlugin plugin = new JavaPlugin() { };
        plugin.init(name, new File(folder, "plugins/" + name), logger(name), Collections.<String>emptyList());
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Loads the plugin from its jar (or class folder) as plugin.yml describes it, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        logger.info("Loading " + name + " v" + description.get("version"));
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Collections.emptyMap());
        for (Map.Entry<String, Map<String, Object>> permission : permissions.entrySet()) {
            permissionDefaults.put(permission.getKey(), String.valueOf(permission.getValue().get("default")).toLowerCase());
        }
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Collections.emptyMap());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), logger(name), commands.keySet());
        // Each plugin is enabled as soon as it is loaded, in command-line order, and depend and
        // softdepend in plugin.yml are not read, unlike Bukkit, which loads every plugin first and
        // then enables them in dependency order.
        pluginManager.enablePlugin(plugin);
        scheduler.runUntilIdle();
        return plugin;
    }

    /**
     * Plays one console line and finishes every task it schedules. Returns false for stop.
     */
    public boolean console(String line) throws InterruptedException {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "":
                    break;
                case "stop":
                    stop();
                    return false;
                case "join":
                    OnlinePlayer joined = new OnlinePlayer(words[1]);
                    players.put(words[1].toLowerCase(), joined);
                    logger.info(words[1] + " joined the game");
                    pluginManager.callEvent(new PlayerJoinEvent(joined));
                    break;
                case "quit":
                    pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
                    players.remove(words[1].toLowerCase());
                    logger.info(words[1] + " left the game");
                    break;
                case "op":
                    ops.add(words[1].toLowerCase());
                    break;
                case "tab":
                    String[] typed = line.split(" ", 3)[2].split(" ", -1);
                    PluginCommand completed = command(typed[0]);
                    List<String> completions = completed == null ? Collections.<String>emptyList()
                            : completed.tabComplete(player(words[1]), typed[0], Arrays.copyOfRange(typed, 1, typed.length));
                    print("[" + player(words[1]).getName() + "] tab: " + String.join(", ", completions));
                    break;
                case "kill":
                case "die":
                    OnlinePlayer victim = player(words[words.length - 1]);
                    victim.killer = words[0].equals("kill") ? player(words[1]) : null;
                    pluginManager.callEvent(new PlayerDeathEvent(victim));
                    break;
                case "tame":
                    pluginManager.callEvent(new EntityTameEvent(player(words[1])));
                    break;
                case "achievement":
                    pluginManager.callEvent(new PlayerAchievementAwardedEvent(player(words[1]), Achievement.valueOf(words[2])));
                    break;
                case "vote":
                    if (pluginManager.getPlugin("Votifier") == null) {
                        throw new IllegalArgumentException("Votifier is not installed");
                    }
                    Vote vote = new Vote();
                    vote.setUsername(words[1]);
                    pluginManager.callEvent(new VotifierEvent(vote));
                    break;
                case "balance":
                    RegisteredServiceProvider<Economy> economy = servicesManager.getRegistration(Economy.class);
                    if (economy == null) {
                        throw new IllegalArgumentException("Vault is not installed");
                    }
                    logger.info(words[1] + " has " + economy.getProvider().format(economy.getProvider().getBalance(player(words[1]))));
                    break;
                default:
                    if (line.startsWith("/")) {
                        dispatch(console, line.substring(1));
                    } else if (words.length > 1 && words[1].startsWith("/")) {
                        dispatch(player(words[0]), line.substring(words[0].length() + 2));
                    } else {
                        throw new IllegalArgumentException("Unknown console line: " + line);
                    }
            }
        } catch (IllegalArgumentException e) {
            logger.warning(e.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            logger.warning("Too few words: " + line);
        }
        scheduler.runUntilIdle();
        return true;
    }

    /** Lets every player quit, then disables the plugins. */
    public void stop() throws InterruptedException {
        logger.info("Stopping the server");
        for (String name : new ArrayList<>(players.keySet())) {
            console("quit " + name);
        }
        // Plugins are disabled in the map's iteration order, whereas Bukkit disables them in
        // reverse of the order it enabled them.
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.disablePlugin(plugin);
        }
    }

    public List<Player> getOnlinePlayers() {
        synchronized (players) {
            return new ArrayList<Player>(players.values());
        }
    }

    private OnlinePlayer player(String name) {
        OnlinePlayer player = players.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private PluginCommand command(String label) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            // Only command names from plugin.yml match, lower-cased; aliases and the
            // plugin:command form that Bukkit also accepts do not.
            PluginCommand command = ((JavaPlugin) plugin).getCommand(label.toLowerCase());
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = command(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin " + command.getPlugin().getName(), t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /** Permission defaults from plugin.yml: true, false, op and not op; others are for ops. */
    private boolean permits(String permission, boolean op) {
        switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true":
                return true;
            case "false":
                return false;
            // Only the spelling "not op" reaches this case; Bukkit also reads notop and !op as not
            // op, but here they fall through to the op default.
            case "not op":
                return !op;
            default:
                return op;
        }
    }

    private void print(String line) {
        System.out.println(line);
        lines.add(line);
    }

    private Logger logger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    print(trace.toString().trim());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    /** A player online on this server, with the UUID that offline mode gives the name. */
    private final class OnlinePlayer implements Player {

        private final String name;
        private final UUID id;
        private Player killer;

        private OnlinePlayer(String name) {
            this.name = name;
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void sendMessage(String message) {
            // Colour codes are stripped before printing, where a real client would show them.
            print("[" + name + "] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            // Only plugin.yml defaults and the op set decide the result; nothing grants a single
            // player a permission, as Bukkit's permission attachments can.
            return permits(permission, ops.contains(name.toLowerCase()));
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public Player getKiller() {
            return killer;
        }
    }
}
