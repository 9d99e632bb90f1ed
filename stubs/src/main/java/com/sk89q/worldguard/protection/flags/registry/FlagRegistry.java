// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.flags.registry.FlagRegistry): only what the plug-in calls.
package com.sk89q.worldguard.protection.flags.registry;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class FlagRegistry {
    private final Map<String, StateFlag> flags = new ConcurrentHashMap<>();

    public FlagRegistry() {
        for (StateFlag flag : new StateFlag[]{Flags.BLOCK_BREAK, Flags.BLOCK_PLACE, Flags.INTERACT, Flags.ITEM_PICKUP}) {
            flags.put(flag.getName(), flag);
        }
    }

    /**
     * @throws IllegalStateException when a flag of that name (ignoring case) is already registered
     */
    public void register(StateFlag flag) {
        // Unlike WorldGuard, this stub accepts flags registered after loading.
        if (flags.putIfAbsent(flag.getName().toLowerCase(Locale.ROOT), flag) != null) {
            throw new IllegalStateException("A flag already exists by the name " + flag.getName());
        }
    }
}
