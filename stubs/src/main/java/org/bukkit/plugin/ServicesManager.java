// Stand-in for Bukkit's ServicesManager, one provider a service.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider);

    <T> T load(Class<T> service);

    void unregister(Object provider);
}
