package me.selsarel.landsdiscordbot.positionimpl;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A location on a named server of the network. The world is kept by name, so the location can
 * point at a server other than this one.
 */
public class ServerLocationImpl {
    @NotNull
    private final String server;
    @NotNull
    private final String world;
    /**
     * Exact coordinates are kept, not rounded to a block.
     */
    private final double x;
    private final double y;
    private final double z;

    public ServerLocationImpl(@NotNull String server, @NotNull String world, double x, double y, double z) {
        // Only checked for null; no server or world lookup happens here.
        this.server = Objects.requireNonNull(server, "server");
        this.world = Objects.requireNonNull(world, "world");
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @NotNull
    public String getServer() {
        return this.server;
    }

    @NotNull
    public String getWorld() {
        return this.world;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    @Override
    public String toString() {
        return "ServerLocation{" + "server=" + this.server + ",world=" + this.world + ",x=" + this.x + ",y=" + this.y + ",z=" + this.z + '}';
    }
}
