/*
 * Stand-in for the Bukkit API's base class of a plugin: its name, data folder, logger, commands
 * and config.yml, which defaults to the one in the plugin jar.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private String name;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    /** Called by the stand-in server once the plugin is created, before it is enabled. */
    public final void init(String name, File dataFolder, Logger logger, Collection<String> commandNames) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = logger;
        for (String command : commandNames) {
            commands.put(command, new PluginCommand(command, this));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Enabling calls onEnable, disabling onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    /** The command of this name from plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** Copies the jar's config.yml into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data folder's config.yml, read once; keys it lacks come from the jar's config.yml. */
    public FileConfiguration getConfig() {
        if (config == null) {
            File file = new File(dataFolder, "config.yml");
            try {
                FileConfiguration defaults = new FileConfiguration(getClass().getClassLoader().getResourceAsStream("config.yml"), null);
                config = file.exists() ? new FileConfiguration(new FileInputStream(file), defaults) : defaults;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }
}
