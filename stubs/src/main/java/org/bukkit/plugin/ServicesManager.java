/*
 * Stand-in for the Bukkit API's services manager: one provider for each service class.
 */
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServicesManager {

    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new ConcurrentHashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin) {
        providers.put(service, new RegisteredServiceProvider<T>(provider));
    }

    /** The registration of the service, or null when no plugin provides it. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }
}
