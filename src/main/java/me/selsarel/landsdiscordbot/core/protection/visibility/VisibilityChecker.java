package me.selsarel.landsdiscordbot.core.protection.visibility;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VisibilityChecker {
    private VisibilityChecker() {
    }

    /**
     * Whether the viewer may see the target, for example in player lists and completions. A
     * target hidden from the viewer (vanished) is not visible; a missing target has nothing that
     * hides it.
     */
    public static boolean canSee(@NotNull Player viewer, @Nullable Player target) {
        // A null target gives true, so callers that go on to use the target must check it for null
        // themselves.
        return target == null || viewer.canSee(target);
    }
}
