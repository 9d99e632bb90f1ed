package me.selsarel.landsdiscordbot.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.StringJoiner;

import me.selsarel.landsdiscordbot.core.service.async.ResourceLabel;
import me.selsarel.landsdiscordbot.database.core.DatabaseLimits;
import me.selsarel.landsdiscordbot.database.core.SqlUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseUtils {

    /**
     * Longest name that fits the key columns.
     */
    public static final int maxStringLength = DatabaseLimits.MAX_KEY_LENGTH;

    private DatabaseUtils() {

    }

    /**
     * Adds the column (a full definition, e.g. "def BIT") unless the table has it already.
     *
     * @return true if the column was added
     */
    public static boolean addColumnIfMissing(String table, String column, Statement statement) {
        return SqlUtils.addColumn(table, column, statement);
    }

    /**
     * Highest id in the table named prefix + suffix, or 0 if the table is empty.
     */
    public static long getHighestId(@NotNull Connection connection, @NotNull String prefix, @NotNull String suffix) throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT MAX(id) FROM " + prefix + suffix + ";")) {
            // MAX on an empty table returns one row with SQL NULL, and getLong reads that as 0.
            return resultSet.next() ? resultSet.getLong(1) : 0L;
        }
    }

    /**
     * Builds the parts of a query that joins one table per label to the original table.
     *
     * @return the select list (each label's selectId column, named after its table) and the join
     * clauses, or null if there are no labels
     */
    @Nullable
    public static String[] buildJoins(@NotNull Collection<? extends ResourceLabel> labels, @NotNull String originalTable, @NotNull String selectId, @NotNull String joinOne, @NotNull String joinTwo) {
        // Callers must check for null, since no empty select list or join clause is built.
        if (labels.isEmpty()) {
            return null;
        }

        StringJoiner select = new StringJoiner(", ");
        StringJoiner joins = new StringJoiner(" ");

        for (ResourceLabel label : labels) {
            String table = label.getKey();
            // Example: label key "lands" with selectId "id" gives "lands.id AS lands".
            select.add(table + "." + selectId + " AS " + table);
            // Example: originalTable "players", joinOne "uuid", joinTwo "owner" gives "LEFT JOIN
            // lands ON lands.owner = players.uuid". Original rows without a match stay, with null
            // in that column.
            joins.add("LEFT JOIN " + table + " ON " + table + "." + joinTwo + " = " + originalTable + "." + joinOne);
        }

        return new String[]{select.toString(), joins.toString()};
    }
}
