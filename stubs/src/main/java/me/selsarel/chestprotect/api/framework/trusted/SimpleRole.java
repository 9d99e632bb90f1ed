// Stand-in for the chest protection plug-in's API (me.selsarel.chestprotect.api.framework.trusted.SimpleRole): only what the plug-in calls.
package me.selsarel.chestprotect.api.framework.trusted;

/**
 * The role a player has on a protection.
 */
public enum SimpleRole {
    OWNER,
    ADMIN,
    MEMBER,
    VISITOR
}
