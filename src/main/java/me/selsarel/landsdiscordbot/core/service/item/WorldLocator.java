/*
 * Named lookup that can be switched on or off and returns the ItemProcessor for a block position
 * in a world, or null.
 */
package me.selsarel.landsdiscordbot.core.service.item;

import org.bukkit.World;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WorldLocator {

    @NotNull
    String getName();

    boolean isActive();

    @Nullable
    ItemProcessor locate(@NotNull World world, int x, int y, int z);
}
