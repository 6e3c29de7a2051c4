// Stand-in for Bukkit's PersistentDataType, matched by the stored value's class.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Boolean> BOOLEAN = () -> Boolean.class;

    Class<C> getComplexType();
}
