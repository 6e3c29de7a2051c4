/*
 * Starts the plugin: on enable it stores itself in a static field, looks up the voice chat
 * service, writes the default config, and only when the service is found registers the voice
 * plugin, optional bStats metrics, the megaphone item with its listener, the vcm command and a
 * repeating action bar task. The static getters give other classes access to the plugin, the voice
 * plugin and the megaphone item. They return null until onEnable has run, and the voice plugin and
 * item stay null when the service is missing. On disable the voice plugin is unregistered if it
 * was ever created.
 */
package org.valviza.vcm;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;

import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.plugin.java.JavaPlugin;
import org.bstats.bukkit.Metrics;
import org.valviza.vcm.commands.vcm.VCMCommandManager;
import org.valviza.vcm.events.MegaphoneListener;
import org.valviza.vcm.items.MegaphoneItem;
import org.valviza.vcm.utils.ActionBarTask;
import org.valviza.vcm.utils.VCMVoicePlugin;

public class VCMPlugin extends JavaPlugin {
    private static JavaPlugin plugin;
    private static VCMVoicePlugin voicePlugin;
    private static MegaphoneItem megaphoneItem;

    @Override
    public void onEnable() {
        getLogger().info("Starting VCM...");

        // Assigned first, so getPlugin returns this instance to any code that runs later in enable
        // or afterwards.
        plugin = this;
        BukkitVoicechatService service = getServer().getServicesManager().load(BukkitVoicechatService.class);

        // The check runs before saveDefaultConfig, which creates the data folder when it writes
        // config.yml, so the banner appears only on a start with no folder yet.
        if (!getDataFolder().exists()) {
            getLogger().info("====================================================");
            getLogger().info(" Thank you for installing VoiceChatMegaphone (VCM)!");
            getLogger().info("");
            getLogger().info(" To use the plugin properly, please review and");
            getLogger().info(" configure the settings in the config.yml file.");
            getLogger().info("");
            getLogger().info(" You may also want to replace the megaphone texture");
            getLogger().info(" using a custom resource pack.");
            getLogger().info("");
            getLogger().info(" Please note that this plugin sends anonymous");
            getLogger().info(" usage statistics through bStats.");
            getLogger().info(" This can be disabled in the plugin configuration.");
            getLogger().info("");
            getLogger().info(" This message will only be shown once.");
            getLogger().info("");
            getLogger().info(" Have fun and enjoy your server!");
            getLogger().info("====================================================");
        }

        saveDefaultConfig();

        // A null service means the voice chat API is not available. Everything below is then
        // skipped and the plugin disables itself.
        if (service != null) {
            voicePlugin = new VCMVoicePlugin();
            service.registerPlugin(voicePlugin);
            getLogger().info("VCM voice chat plugin has been registered!");

            // Metrics start only when the config key bstats is true.
            if (getConfig().getBoolean("bstats")) {
                // bStats plugin id
                int pluginId = 0;
                new Metrics(this, pluginId);
                getLogger().info("bstats for VCM enabled!");
            }

            // One MegaphoneItem instance is shared by the listener and the static getter, so
            // creating items and recognizing them use the same namespaced key.
            megaphoneItem = new MegaphoneItem(this);
            getServer().getPluginManager().registerEvents(new MegaphoneListener(megaphoneItem), this);

            registerCommand("vcm", new VCMCommandManager());

            // A delay of 0 runs the task at once, then every 20 ticks, which is once per second at
            // the normal 20 ticks per second.
            new ActionBarTask().runTaskTimer(this, 0, 20);

            getLogger().info("VCM has been started!");
        } else {
            getLogger().severe("Failed to register VCM voice chat plugin! Check Simple Voice Chat version!");
            // Disabling triggers onDisable, which skips unregistering because voicePlugin is still
            // null.
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("Disabling VCM...");
        if (voicePlugin != null) {
            getServer().getServicesManager().unregister(voicePlugin);
            getLogger().info("VCM voice chat plugin has been unregistered!");
        }
        getLogger().info("VCM has been disabled!");
    }

    /**
     * Binds one object as both executor and tab completer. The command must be declared in
     * plugin.yml, otherwise getCommand returns null and only an error is logged.
     */
    private void registerCommand(String name, TabExecutor executor) {
        PluginCommand cmd = getCommand(name);
        if (cmd == null) {
            getLogger().severe("Command '" + name + "' is not found (check plugin.yml)");
            return;
        }
        cmd.setTabCompleter(executor);
        cmd.setExecutor(executor);
        getLogger().info("Command registered: " + name + " → " + executor.getClass().getSimpleName());
    }

    public static JavaPlugin getPlugin() {
        return plugin;
    }

    public static VCMVoicePlugin getVoicePlugin() {
        return voicePlugin;
    }

    public static MegaphoneItem getMegaphoneItem() {
        return megaphoneItem;
    }
}
