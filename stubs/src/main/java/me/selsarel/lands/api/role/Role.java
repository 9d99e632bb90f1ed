// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.role.Role): a named role with its set of role flags.
package me.selsarel.lands.api.role;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.lands.api.flags.type.RoleFlag;
import me.selsarel.lands.api.role.enums.RoleType;

public class Role {
    private final String name;
    private final RoleType type;
    private final Set<RoleFlag> flags = ConcurrentHashMap.newKeySet();

    public Role(String name, RoleType type, Collection<RoleFlag> flags) {
        this.name = name;
        this.type = type;
        this.flags.addAll(flags);
    }

    public String getName() {
        return name;
    }

    public RoleType getType() {
        return type;
    }

    public boolean hasFlag(RoleFlag flag) {
        return flags.contains(flag);
    }
}
