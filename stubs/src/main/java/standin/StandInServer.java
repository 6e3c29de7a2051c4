// Stand-in for the game server: one plug-in jar driven from console lines.
package standin;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.*;

import de.maxhenkel.voicechat.api.*;

import net.kyori.adventure.text.*;
import net.kyori.adventure.text.format.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.bukkit.scheduler.*;

// The server is also the console's command sender.
public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler, CommandSender {
    final PrintStream out;
    private final File pluginsDir;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    // bStats adds tasks from its own thread.
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private long tick;
    private StandInVoicechat voice;

    private record Registration(EventPriority priority, Listener listener, Method method, Plugin plugin) {
    }

    // due[0] is the next tick to run at; a period of 0 runs once.
    private record Task(Plugin plugin, Runnable run, long period, long[] due) implements BukkitTask {
    }

    public StandInServer(File pluginsDir, PrintStream out) {
        this.pluginsDir = pluginsDir;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        run(new File("plugins"), new File(args[args.length - 1]), !Arrays.asList(args).contains("--no-voicechat"),
                new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
    }

    // Console lines until stop or the end of input
    public static void run(File pluginsDir, File pluginFile, boolean voicechat, BufferedReader in, PrintStream out) throws Exception {
        StandInServer server = new StandInServer(pluginsDir, out);
        if (voicechat) server.register(BukkitVoicechatService.class, server.voice = new StandInVoicechat(server));
        JavaPlugin plugin = server.load(pluginFile);
        plugin.setEnabled(true);
        if (voicechat) server.voice.start();
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            if (line.isBlank()) continue;
            out.println("> " + line.strip());
            try {
                server.console(line.strip());
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
        server.disablePlugin(plugin);
    }

    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader()) {
            // The plug-in's classes first, so each load has its own statics, in tests too
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> type = findLoadedClass(name);
                    try {
                        return type != null ? type : findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        String name = description.getName();
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        // Every logging call ends in log(LogRecord).
        plugin.init(this, description, new File(pluginsDir, name), loader, new Logger(name, null) {
            public void log(LogRecord record) {
                // Parameters are never filled into the message, so a {0} placeholder prints as it
                // stands.
                out.println("[" + name + "] " + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + record.getMessage());
            }
        });
        description.getCommands().keySet().forEach(command -> commands.put(command, new PluginCommand(command, plugin)));
        return plugin;
    }

    public void console(String line) {
        String[] words = line.split("\\s+");
        if (line.startsWith("/")) {
            dispatch(this, line.substring(1));
        } else if (words[0].equals("join")) {
            players.put(words[1], new StandInPlayer(words[1], out));
            out.println(words[1] + " joined the game");
        } else if (words[0].equals("op")) {
            player(words[1]).op = true;
        } else if (words[0].equals("wait")) {
            for (int i = Integer.parseInt(words[1]); i > 0; i--) tick();
        } else {
            act(player(words[0]), words);
        }
    }

    // A cancelled event skips its change.
    private void act(StandInPlayer player, String[] words) {
        ItemStack hand = player.getItemInMainHand();
        switch (words[1]) {
            case "tab" -> {
                PluginCommand command = commands.get(words[2]);
                // No argument typed completes an empty first one.
                String[] args = words.length > 3 ? Arrays.copyOfRange(words, 3, words.length) : new String[] {""};
                out.println(player.getName() + " tab: " + (command == null ? List.of() : command.tabComplete(player, words[2], args)));
            }
            case "talk" -> voice.talk(player, Double.parseDouble(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
            case "use" -> {
                if (callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, hand, EquipmentSlot.HAND))) {
                    out.println(player.getName() + " used " + hand.getType());
                }
            }
            case "slot" -> {
                if (callEvent(new PlayerItemHeldEvent(player))) player.held = Integer.parseInt(words[2]);
            }
            case "swap" -> {
                if (callEvent(new PlayerSwapHandItemsEvent(player))) player.swapHands();
            }
            case "drop" -> {
                if (callEvent(new PlayerDropItemEvent(player, () -> hand))) player.slots[player.held] = null;
            }
            case "click", "drag" -> {
                Event event = words[1].equals("click") ? new InventoryClickEvent(player) : new InventoryDragEvent(player);
                if (callEvent(event)) player.move(Integer.parseInt(words[2]));
            }
            case "die" -> callEvent(new PlayerDeathEvent(player));
            case "kick" -> {
                if (callEvent(new PlayerKickEvent(player))) quit(player);
            }
            case "quit" -> quit(player);
            case "world" -> {
                player.world = words[2];
                callEvent(new PlayerChangedWorldEvent(player));
            }
            default -> {
                if (!words[1].startsWith("/")) throw new IllegalArgumentException("Unknown console line");
                dispatch(player, String.join(" ", words).substring(words[0].length() + 2));
            }
        }
    }

    private void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
        out.println(player.getName() + " left the game");
    }

    private StandInPlayer player(String name) {
        return Objects.requireNonNull(players.get(name), () -> name + " is not online");
    }

    StandInPlayer player(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split("\\s+");
        PluginCommand command = commands.get(words[0]);
        // Only the exact names from plugin.yml match; unlike Bukkit, aliases and other letter case
        // find nothing.
        if (command == null) sender.sendMessage(Component.text("Unknown command: /" + words[0], NamedTextColor.RED));
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // Returns whether the event's action goes ahead.
    public boolean callEvent(Event event) {
        for (Registration registration : registrations) {
            if (!registration.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                // Unlike Bukkit, ignoreCancelled is not honoured, so every matching handler runs
                // even after the event is cancelled.
                registration.method.invoke(registration.listener, event);
            } catch (ReflectiveOperationException e) {
                // A handler's exception stops the remaining handlers and reaches the caller;
                // Bukkit logs it and goes on.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
        return !(event instanceof Cancellable cancellable && cancellable.isCancelled());
    }

    void tick() {
        tick++;
        for (Task task : tasks) {
            if (task.due[0] > tick) continue;
            if (task.period > 0) task.due[0] += task.period;
            else tasks.remove(task);
            task.run.run();
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found; Bukkit also finds the listener class's own non-public
        // handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) registrations.add(new Registration(handler.priority(), listener, method, plugin));
        }
        // Stable, so one priority keeps registration order
        registrations.sort(Comparator.comparing(Registration::priority));
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        // Services the plug-in registered stay registered, unlike Bukkit, which unregisters them
        // when disabling.
        registrations.removeIf(registration -> registration.plugin == plugin);
        tasks.removeIf(task -> task.plugin == plugin);
        commands.values().removeIf(command -> command.getPlugin() == plugin);
    }

    public <T> void register(Class<T> service, T provider) {
        services.put(service, provider);
    }

    public <T> T load(Class<T> service) {
        return service.cast(services.get(service));
    }

    public void unregister(Object provider) {
        // Removes one entry holding the provider; Bukkit's unregister drops every registration of
        // it.
        services.values().remove(provider);
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    // A delay under one tick waits for the next tick.
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(plugin, task, period, new long[] {tick + Math.max(1, delay)});
        tasks.add(scheduled);
        return scheduled;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public ServicesManager getServicesManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayerExact(String name) {
        // Case-sensitive, where Bukkit ignores case.
        return players.get(name);
    }

    public String getName() {
        return "CONSOLE";
    }

    public boolean hasPermission(String name) {
        return true;
    }

    public void sendMessage(Component message) {
        out.println("CONSOLE chat: " + StandInPlayer.MM.serialize(message));
    }
}
