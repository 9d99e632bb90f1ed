/*
 * Describes a land as the menus see it: who owns it, whether it is public, its name, tag and
 * prefix, and which members it has, each with a Role2. Callers can change roles and trust and can
 * open the land's menu for a player.
 */
package me.selsarel.landsdiscordbot.core.service.menu;

import java.util.Collection;
import java.util.UUID;

import me.selsarel.landsdiscordbot.actor.PlayerActor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Territory {

    boolean isPublic();
    void setPublic(boolean is);
    @NotNull UUID getOwnerId();
    void setOwnerId(UUID ownerId);

    @Nullable
    String getTag();
    @NotNull
    String getName();
    void setName(@Nullable String name);

    @NotNull
    String getPrefix();
    void openMenu(@NotNull PlayerActor player);
    @NotNull
    Role2 getRole(@NotNull UUID uuid);
    @NotNull
    Collection<UUID> getMemberIds();

    boolean isMember(@NotNull UUID uuid);
    /**
     * Declares IllegalArgumentException for roles or players the implementation rejects.
     */
    void setRole(@NotNull UUID uuid, @NotNull Role2 role) throws IllegalArgumentException;
    boolean trustPlayer(@NotNull UUID uuid);
    boolean untrustPlayer(@NotNull UUID uuid);
}
