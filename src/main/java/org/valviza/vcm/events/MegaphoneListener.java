/*
 * Tracks which players have their megaphone switched on. A right click with a megaphone in the
 * main hand toggles the player's name in a static list. The other handlers switch it off when the
 * player no longer holds a megaphone in the main hand, drops one, dies, quits, is kicked or
 * changes world while not holding one. Switching off removes the name and resets that player's
 * state in the voice plugin. isActive and getActiveMegaphonePlayers let other code read the list,
 * which is keyed by player name rather than UUID.
 */
package org.valviza.vcm.events;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.valviza.vcm.VCMPlugin;
import org.valviza.vcm.items.MegaphoneItem;

public class MegaphoneListener implements Listener {
    private final MegaphoneItem megaphoneItem;
    /**
     * Static, so all instances and the static accessors share one list. Names are added only after
     * a contains check, so each name appears at most once.
     */
    private static final List<String> activeMegaphonePlayerNames = new ArrayList<>();

    public MegaphoneListener(MegaphoneItem megaphoneItem) {
        this.megaphoneItem = megaphoneItem;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Only right clicks toggle; left clicks pass through untouched.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // Only the main-hand interaction counts, so a megaphone held in the off hand is never
        // toggled.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!megaphoneItem.isMegaphone(event.getItem())) return;

        // Cancelled before the permission check, so the item's own right-click behaviour is
        // suppressed even for players who lack the right.
        event.setCancelled(true);
        Player player = event.getPlayer();

        if (!player.hasPermission("vcm.use")) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HARP, 100, 1);
            player.sendMessage(Component.text("You do not have sufficient rights to use this!", NamedTextColor.RED));
            return;
        }

        // Toggles: a second right click while active takes the same off path as the other
        // triggers.
        if (activeMegaphonePlayerNames.contains(player.getName())) {
            deactivate(player);
        } else {
            activeMegaphonePlayerNames.add(player.getName());
            // The squeak plays unless squeak-on-use is explicitly false; a missing key counts as
            // true.
            if (VCMPlugin.getPlugin().getConfig().getBoolean("squeak-on-use", true)) {
                player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 1.2f);
            }
            player.sendMessage(Component.text("The megaphone was turned on.", NamedTextColor.GREEN));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onItemHeld(PlayerItemHeldEvent event) {
        // Deferred one tick: the event fires before the held slot changes.
        Bukkit.getScheduler().runTask(VCMPlugin.getPlugin(), () -> checkAndDeactivate(event.getPlayer()));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onSwapHand(PlayerSwapHandItemsEvent event) {
        // Deferred for the same reason: the hands are swapped after the event.
        Bukkit.getScheduler().runTask(VCMPlugin.getPlugin(), () -> checkAndDeactivate(event.getPlayer()));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDrop(PlayerDropItemEvent event) {
        // Any dropped megaphone turns the player off, even if another megaphone is still in the
        // main hand.
        if (megaphoneItem.isMegaphone(event.getItemDrop().getItemStack())) {
            deactivateIfActive(event.getPlayer());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks by non-player entities are ignored. For players the check waits one tick so it
        // sees the inventory after the click is applied.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Bukkit.getScheduler().runTask(VCMPlugin.getPlugin(), () -> checkAndDeactivate(player));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Bukkit.getScheduler().runTask(VCMPlugin.getPlugin(), () -> checkAndDeactivate(player));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        // Death, quit and kick switch off without looking at the held item, so no name lingers for
        // a player who is gone.
        deactivateIfActive(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        deactivateIfActive(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onKick(PlayerKickEvent event) {
        deactivateIfActive(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        // Checked at once, without a deferred task. A player still holding a megaphone after the
        // world change stays on.
        checkAndDeactivate(event.getPlayer());
    }

    /**
     * Only the main hand is inspected, so moving the megaphone to the off hand also switches it
     * off.
     */
    private void checkAndDeactivate(Player player) {
        if (!activeMegaphonePlayerNames.contains(player.getName())) return;
        ItemStack held = player.getInventory().getItemInMainHand();
        if (!megaphoneItem.isMegaphone(held)) {
            deactivate(player);
        }
    }

    private void deactivateIfActive(Player player) {
        if (activeMegaphonePlayerNames.contains(player.getName())) {
            deactivate(player);
        }
    }

    /**
     * getVoicePlugin is non-null here because this listener is registered only in the branch that
     * creates the voice plugin. The message is also sent to players who are quitting or being
     * kicked.
     */
    private void deactivate(Player player) {
        activeMegaphonePlayerNames.remove(player.getName());
        VCMPlugin.getVoicePlugin().resetPlayerState(player.getUniqueId());
        player.sendMessage(Component.text("The megaphone was turned off.", NamedTextColor.RED));
    }

    public static boolean isActive(String playerName) {
        return activeMegaphonePlayerNames.contains(playerName);
    }

    /**
     * Returns an unmodifiable snapshot, so later toggles do not change a list already handed out.
     */
    public static List<String> getActiveMegaphonePlayers() {
        return List.copyOf(activeMegaphonePlayerNames);
    }
}
