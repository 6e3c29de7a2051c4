/*
 * Builds megaphone item stacks from the config and later recognizes them by a boolean flag stored
 * under the plugin-namespaced "megaphone" key in the item's persistent data. create reads the
 * material, name, lore and custom model data on every call, so a config reload affects only items
 * created afterwards. isMegaphone checks only for the key, so a renamed or re-textured copy still
 * counts.
 */
package org.valviza.vcm.items;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.valviza.vcm.VCMPlugin;

public class MegaphoneItem {
    private static final MiniMessage MM = MiniMessage.miniMessage();
    private final NamespacedKey itemKey;

    public MegaphoneItem(JavaPlugin plugin) {
        this.itemKey = new NamespacedKey(plugin, "megaphone");
    }

    public ItemStack create() {
        // matchMaterial takes names such as carrot_on_a_stick; an unknown name logs a warning and
        // falls back.
        String materialName = VCMPlugin.getPlugin().getConfig().getString("megaphone.material", "CARROT_ON_A_STICK");
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            VCMPlugin.getPlugin().getLogger().warning("Invalid material '" + materialName + "' for megaphone, falling back to CARROT_ON_A_STICK");
            material = Material.CARROT_ON_A_STICK;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String nameConfig = VCMPlugin.getPlugin().getConfig().getString("megaphone.name", "<gold>Megaphone");
        meta.displayName(noItalic(MM.deserialize(nameConfig)));

        // A missing lore key yields an empty list, so the item gets no lore lines.
        List<String> lore = VCMPlugin.getPlugin().getConfig().getStringList("megaphone.lore");
        meta.lore(lore.stream()
                .map(l -> noItalic(MM.deserialize(l)))
                .toList());

        // 0 means unset. Any other value, for example 1234, becomes the single float 1234.0 in the
        // custom model data component.
        int modelData = VCMPlugin.getPlugin().getConfig().getInt("megaphone.custom-model-data", 0);
        if (modelData != 0) {
            CustomModelDataComponent component = meta.getCustomModelDataComponent();
            component.setFloats(List.of((float) modelData));
            meta.setCustomModelDataComponent(component);
        }

        // The stored value is true, but isMegaphone tests only whether the key is present.
        meta.getPersistentDataContainer().set(itemKey, PersistentDataType.BOOLEAN, true);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Item names and lore render in italics by default. An empty parent with italic set to false
     * removes that, unless the MiniMessage text turns italics back on.
     */
    private static Component noItalic(Component component) {
        return Component.empty().decoration(TextDecoration.ITALIC, false).append(component);
    }

    public boolean isMegaphone(ItemStack item) {
        // A null stack, or one with no meta, cannot carry the key, so it returns false.
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(itemKey, PersistentDataType.BOOLEAN);
    }
}
