package me.selsarel.landsdiscordbot.server2;

import java.util.concurrent.Callable;

import org.bukkit.entity.Player;

/**
 * Identifies the running server software by probing for marker classes or methods. detect checks
 * the constants in declaration order and returns the first one whose probe succeeds, so a server
 * carrying the markers of several platforms is reported as the earliest of them. A constant's
 * position therefore decides ties, and moving one changes what detect returns.
 */
public enum ServerPlatform {
    MULTIPAPER(() -> {
        try {
            // MULTIPAPER is recognised by reflection, through Player declaring a public
            // isExternalPlayer method.
            Player.class.getMethod("isExternalPlayer");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }),
    SHREDDEDPAPER(() -> isClassPresent("io.multipaper.shreddedpaper.ShreddedPaper")),
    FOLIA(() -> isClassPresent("io.papermc.paper.threadedregions.RegionizedServer")),
    PAPER(() -> isClassPresent("com.destroystokyo.paper.VersionHistoryManager$VersionData")),
    MOHIST(() -> isClassPresent("com.mohistmc.MohistMC")),
    SPIGOT(() -> isClassPresent("org.spigotmc.SpigotConfig")),
    UNKNOWN(() -> false);

    private static boolean isClassPresent(String name) {
        try {
            // Class.forName also initialises the class. Only ClassNotFoundException is caught
            // here, so other failures reach the catch in detect.
            Class.forName(name);
        } catch (ClassNotFoundException e) {
            return false;
        }

        return true;
    }

    private final Callable<Boolean> identifier;

    ServerPlatform(Callable<Boolean> identify) {
        this.identifier = identify;
    }

    public static ServerPlatform detect() {
        for (ServerPlatform type : values()) {
            try {
                // A probe that throws anything is treated as not matching. The UNKNOWN probe
                // always returns false, so the loop finishes and detect returns UNKNOWN below.
                if (!type.identifier.call()) {
                    continue;
                }

                return type;
            } catch (Throwable ignored) {
            }
        }

        return UNKNOWN;
    }
}
