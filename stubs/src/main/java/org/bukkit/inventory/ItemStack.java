// Stand-in for Bukkit's ItemStack: a material and, once set, its meta.
package org.bukkit.inventory;

import java.util.*;

import net.kyori.adventure.text.*;
import net.kyori.adventure.text.minimessage.*;

import org.bukkit.*;
import org.bukkit.inventory.meta.*;
import org.bukkit.inventory.meta.components.*;
import org.bukkit.persistence.*;

public class ItemStack {
    private final Material type;
    private Meta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public boolean hasItemMeta() {
        // True after any setItemMeta, even of empty meta, where Bukkit also needs the meta to be
        // non-empty.
        return meta != null;
    }

    // Air has none; the meta is shared, not copied as in Bukkit.
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : meta != null ? meta : new Meta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Meta not made by this stub fails the cast, and the result is always true, where Bukkit
        // returns false for meta that does not suit the material.
        meta = (Meta) itemMeta;
        return true;
    }

    public String toString() {
        return type + (meta == null ? "" : " " + meta);
    }

    // The meta is also its model data component and its tag container.
    private static final class Meta implements ItemMeta, CustomModelDataComponent, PersistentDataContainer {
        private static final MiniMessage MM = MiniMessage.miniMessage();
        private Component displayName;
        private List<? extends Component> lore = List.of();
        private List<Float> floats = List.of();
        private final Map<NamespacedKey, Object> tags = new LinkedHashMap<>();

        public void displayName(Component displayName) {
            this.displayName = displayName;
        }

        public void lore(List<? extends Component> lore) {
            this.lore = List.copyOf(lore);
        }

        public CustomModelDataComponent getCustomModelDataComponent() {
            return this;
        }

        // The component is this meta.
        public void setCustomModelDataComponent(CustomModelDataComponent component) {
        }

        public void setFloats(List<Float> floats) {
            this.floats = List.copyOf(floats);
        }

        public PersistentDataContainer getPersistentDataContainer() {
            return this;
        }

        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            tags.put(key, value);
        }

        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getComplexType().isInstance(tags.get(key));
        }

        public String toString() {
            String name = displayName == null ? "" : MM.serialize(displayName);
            return "\"" + name + "\" lore " + lore.stream().map(MM::serialize).toList() + " model " + floats + " tags " + tags.keySet();
        }
    }
}
