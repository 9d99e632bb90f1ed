/*
 * Abstract view of who may use a claim: its owner, its trusted players, and per-player access
 * checks.
 */
package me.selsarel.landsdiscordbot.claims;

import java.util.Collection;
import java.util.UUID;

public abstract class ClaimAccess {
	abstract public boolean isAllowed(UUID uuid);

	abstract public UUID getOwner();

	abstract public boolean isTrusted(UUID uuid);

	abstract public Collection<UUID> getTrusted();
}
