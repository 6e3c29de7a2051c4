// Stand-in for Bukkit's CustomModelDataComponent.
package org.bukkit.inventory.meta.components;

import java.util.*;

public interface CustomModelDataComponent {
    void setFloats(List<Float> floats);
}
