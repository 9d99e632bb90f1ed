// Stand-in for the Towny API (com.palmergames.bukkit.towny.exceptions.NotRegisteredException): an object asked for is not registered.
package com.palmergames.bukkit.towny.exceptions;

/**
 * Extends Exception in this stub; in Towny it extends TownyException.
 */
public class NotRegisteredException extends Exception {
    public NotRegisteredException(String message) {
        super(message);
    }
}
