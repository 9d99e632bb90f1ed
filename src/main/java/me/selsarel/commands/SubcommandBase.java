/*
 * Base for a leaf command placed inside a group and built as subcommand data.
 */
package me.selsarel.commands;

import net.dv8tion.jda.api.interactions.commands.build.SubcommandData;
import net.dv8tion.jda.api.interactions.commands.privileges.IntegrationPrivilege;

public abstract class SubcommandBase extends BaseCommand {

    /**
     * Always returns an empty array, because subcommand data is built without any permission
     * settings of its own.
     */
    @Override
    public final IntegrationPrivilege[] getPrivileges() {
        return new IntegrationPrivilege[0];
    }

    public SubcommandBase(boolean ephemeral, boolean isPrivate) {
        super(ephemeral, isPrivate);
    }

    public SubcommandData toSubcommandData() {
        return new SubcommandData(getName(), getDescription());
    }

    @Override
    public Object toCommandData() {
        return toSubcommandData();
    }

}
