/*
 * Looks up a player's skin texture URL; hooks such as SkinsRestorerHook add themselves to the
 * shared PROVIDERS list, and null means no skin.
 */
package me.selsarel.landsdiscordbot.skins;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SkinProvider {
	Collection<SkinProvider> PROVIDERS = new ArrayList<>();

	@Nullable
	URL getSkinUrl(@NotNull UUID player);
}
