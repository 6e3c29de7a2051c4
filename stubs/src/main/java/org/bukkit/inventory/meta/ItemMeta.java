// Stand-in for Paper's ItemMeta.
package org.bukkit.inventory.meta;

import java.util.*;

import net.kyori.adventure.text.*;

import org.bukkit.inventory.meta.components.*;
import org.bukkit.persistence.*;

public interface ItemMeta {
    void displayName(Component displayName);

    void lore(List<? extends Component> lore);

    CustomModelDataComponent getCustomModelDataComponent();

    void setCustomModelDataComponent(CustomModelDataComponent component);

    PersistentDataContainer getPersistentDataContainer();
}
