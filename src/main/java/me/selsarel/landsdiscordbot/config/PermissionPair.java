/*
 * Groups the Discord permissions configured for owners and for members of one channel type.
 */
package me.selsarel.landsdiscordbot.config;

import java.util.Collection;

import net.dv8tion.jda.api.Permission;

public class PermissionPair {

    public final Collection<Permission> owner;
    public final Collection<Permission> member;

    public PermissionPair(Collection<Permission> owner, Collection<Permission> member) {
        this.owner = owner;
        this.member = member;
    }
}
