// Stand-in for an online player and its inventory; prints what it receives.
package standin;

import java.io.*;
import java.nio.charset.*;
import java.util.*;

import net.kyori.adventure.text.*;
import net.kyori.adventure.text.minimessage.*;

import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;

public class StandInPlayer implements Player, PlayerInventory {
    static final MiniMessage MM = MiniMessage.miniMessage();
    private final String name;
    private final UUID id;
    private final PrintStream out;
    boolean op;
    String world = "world";
    // The hotbar is 0 to 8; null is empty.
    final ItemStack[] slots = new ItemStack[36];
    ItemStack offHand;
    int held;

    StandInPlayer(String name, PrintStream out) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    // Ops have every permission, anyone else none.
    public boolean hasPermission(String permission) {
        return op;
    }

    public PlayerInventory getInventory() {
        return this;
    }

    public Location getLocation() {
        // Only the world changes; x, y and z stay fixed at 0, 64 and 0.
        return new Location(world, 0, 64, 0);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        out.println(name + " sound: " + sound + " volume " + volume + " pitch " + pitch);
    }

    public void sendMessage(Component message) {
        out.println(name + " chat: " + MM.serialize(message));
    }

    public void sendActionBar(Component message) {
        out.println(name + " action bar: " + MM.serialize(message));
    }

    public ItemStack getItemInMainHand() {
        return slots[held] != null ? slots[held] : new ItemStack(Material.AIR);
    }

    // What does not fit is handed back by argument index.
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // Each item takes the first empty slot; unlike Bukkit, nothing merges into a matching
            // stack.
            int slot = Arrays.asList(slots).indexOf(null);
            if (slot < 0) left.put(i, items[i]);
            else out.println(name + " receives: " + (slots[slot] = items[i]) + " in slot " + slot);
        }
        return left;
    }

    // The main-hand stack and slot n trade places.
    void move(int n) {
        ItemStack stack = slots[n];
        slots[n] = slots[held];
        slots[held] = stack;
    }

    void swapHands() {
        ItemStack stack = offHand;
        offHand = slots[held];
        slots[held] = stack;
    }
}
