// Stand-in for the chest protection plug-in's API (me.selsarel.chestprotect.api.protection.hook.ProtectionHook): only what the plug-in calls.
package me.selsarel.chestprotect.api.protection.hook;

import me.selsarel.chestprotect.api.ChestProtectAPI;

/**
 * A hook another plug-in attaches to protections; it takes effect once registered.
 */
public class ProtectionHook {

    public void register() {
        ChestProtectAPI.getInstance().registerHook(this);
    }
}
