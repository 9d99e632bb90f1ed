// Stand-in server: a player known by id (and maybe name) who is not online.
package standin.server;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;

final class StandinOfflinePlayer implements OfflinePlayer {
    private final StandinServer server;
    private final UUID uniqueId;
    private final String name;

    StandinOfflinePlayer(StandinServer server, UUID uniqueId, String name) {
        this.server = server;
        this.uniqueId = uniqueId;
        this.name = name;
    }

    private StandinPlayer known() {
        return server.getKnownPlayer(uniqueId);
    }

    @Override
    public String getName() {
        StandinPlayer known = known();
        return known != null ? known.getName() : name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return known() != null;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uniqueId);
    }

    @Override
    public long getLastPlayed() {
        StandinPlayer known = known();
        return known != null ? known.getLastPlayed() : 0L;
    }

    @Override
    public int getStatistic(Statistic statistic) {
        StandinPlayer known = known();
        return known != null ? known.getStatistic(statistic) : 0;
    }

    /**
     * An online Player with the same id is never equal here; the real offline player compares ids
     * only.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer other && !(o instanceof Player) && uniqueId.equals(other.getUniqueId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId);
    }
}
