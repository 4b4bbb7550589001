/*
 * Stand-in for the Bukkit API's owner of a tamed animal.
 */
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer {

    UUID getUniqueId();
}
