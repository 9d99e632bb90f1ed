// Stand-in for the Residence API (com.bekvon.bukkit.residence.containers.Flags): only what the plug-in calls.
package com.bekvon.bukkit.residence.containers;

public enum Flags {
    build,
    destroy,
    container
}
