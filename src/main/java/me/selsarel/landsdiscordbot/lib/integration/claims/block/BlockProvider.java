/*
 * Base for a named block protection check; subclasses call register to add themselves to the
 * shared registry.
 */
package me.selsarel.landsdiscordbot.lib.integration.claims.block;

import org.bukkit.block.Block;

public abstract class BlockProvider {
    public abstract String getName();

    public abstract boolean isProtected(final Block block);

    protected void register() {
        BlockProtectionRegistry.getInstance().register(this);
    }
}
