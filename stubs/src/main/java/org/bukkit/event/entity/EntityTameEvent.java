/*
 * Stand-in for the Bukkit API's event of an animal being tamed.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.event.Event;

public class EntityTameEvent extends Event {

    private final AnimalTamer owner;

    public EntityTameEvent(AnimalTamer owner) {
        this.owner = owner;
    }

    public AnimalTamer getOwner() {
        return owner;
    }
}
