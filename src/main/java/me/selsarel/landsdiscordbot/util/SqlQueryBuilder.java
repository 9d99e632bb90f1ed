/*
 * Builds SQL strings. One is a join select whose join parts come from DatabaseUtils.buildJoins.
 * The others are UNION queries that read the same columns from several tables and tag each row
 * with a label in a "nameable" column. buildSelectList yields a column list with a {0}
 * placeholder, and each union builder replaces it with the current table name. Display names and
 * filter values are embedded as single-quoted literals with their quotes doubled, while table and
 * column names are inserted as given.
 */
package me.selsarel.landsdiscordbot.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import me.selsarel.landsdiscordbot.core.service.async.ResourceLabel;

import org.jetbrains.annotations.Nullable;

public class SqlQueryBuilder {
    private SqlQueryBuilder() {

    }

    /**
     * Builds a query that selects all columns of the original table together with the
     * joins built for the given labels, filtered by the original table's joinOne column.
     *
     * @param prefix        not used.
     * @param labels        the labels-collection to join with.
     * @param originalTable the table to join to.
     * @param selectId      passed on to the join builder.
     * @param joinOne       the column of the original table to filter by.
     * @param joinTwo       passed on to the join builder.
     * @return the query, or null if no joins were built.
     */
    @Nullable
    public static String buildJoinQuery(String prefix, Collection<? extends ResourceLabel> labels, String originalTable, String selectId, String joinOne, String joinTwo) {
        // Index 0 of the returned array goes into the select list and index 1 after the FROM
        // table; a null result is passed on as null.
        String[] s = DatabaseUtils.buildJoins(labels, originalTable, selectId, joinOne, joinTwo);
        if (s == null) return null;

        // The filter value is left as a ? parameter, so the caller binds one value when preparing
        // the statement. With originalTable "lands" and joinOne "id", the query ends "... WHERE
        // lands.id = ?;".
        return "SELECT " +
                originalTable + ".*, " +
                s[0] +
                " FROM " +
                originalTable +
                " " +
                s[1] +
                " WHERE " +
                originalTable +
                "." +
                joinOne +
                " = ?;";
    }

    /**
     * ["id","name"] becomes "{0}.id,{0}.name", and ["id"] becomes "{0}.id". An empty list throws
     * IndexOutOfBoundsException at get(0).
     */
    private static String buildSelectList(List<String> select) {
        final String selectString;
        if (select.size() < 2) {
            selectString = "{0}." + select.get(0);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < select.size(); i++) {
                stringBuilder.append("{0}").append(".").append(select.get(i));
                if (i < select.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            selectString = stringBuilder.toString();
        }
        return selectString;
    }

    @Nullable
    public static String buildUnionQuery(Collection<? extends ResourceLabel> nameables, List<String> select) {
        if (nameables.isEmpty()) return null;
        Iterator<? extends ResourceLabel> it = nameables.iterator();
        // The column list is built once; each loop pass substitutes the current table into its own
        // copy.
        final String selectString = buildSelectList(select);
        StringBuilder b = new StringBuilder();
        while (it.hasNext()) {
            ResourceLabel nameable = it.next();

            String table = nameable.getKey();
            b.append("SELECT ")
                    .append(selectString.replace("{0}", table))
                    .append(", '")
                    .append(String.valueOf(nameable.getDisplayName()).replace("'", "''"))
                    .append("' AS nameable")
                    .append(" FROM ")
                    .append(table);

            // The last SELECT ends with ";"; every earlier one is followed by UNION, which drops
            // identical rows across tables. Two labels a and b give "SELECT a.id, 'A' AS nameable
            // FROM a UNION SELECT b.id, 'B' AS nameable FROM b;".
            if (!it.hasNext()) {
                b.append(";");
                break;
            }

            b.append(" UNION ");
        }

        return b.toString();
    }

    @Nullable
    public static String buildFilteredUnionQuery(Collection<? extends ResourceLabel> nameables, List<String> select, String filterColumn, String filterValue) {
        if (nameables.isEmpty()) return null;
        Iterator<? extends ResourceLabel> it = nameables.iterator();
        final String selectString = buildSelectList(select);
        StringBuilder b = new StringBuilder();
        while (it.hasNext()) {
            ResourceLabel nameable = it.next();

            String table = nameable.getKey();
            // Same shape as buildUnionQuery, except that each SELECT adds WHERE table.filterColumn
            // = 'value'. The value is compared as a quoted string literal.
            b.append("SELECT ")
                    .append(selectString.replace("{0}", table))
                    .append(", '")
                    .append(String.valueOf(nameable.getDisplayName()).replace("'", "''"))
                    .append("' AS nameable")
                    .append(" FROM ")
                    .append(table)
                    .append(" WHERE ")
                    .append(table).append(".").append(filterColumn)
                    .append(" = '").append(String.valueOf(filterValue).replace("'", "''")).append("'");

            if (!it.hasNext()) {
                b.append(";");
                break;
            }

            b.append(" UNION ");
        }

        return b.toString();
    }

    @Nullable
    public static String buildFilteredListsQuery(List<String> tables, List<String> displays, List<String> select, String filterColumn, String filterValue) {
        // tables and displays are paired by index, so displays needs at least as many entries as
        // tables; otherwise get(i) throws.
        if (tables.isEmpty()) return null;

        final String selectString = buildSelectList(select);
        StringBuilder b = new StringBuilder();

        for (int i = 0; i < tables.size(); i++) {
            String table = tables.get(i);

            b.append("SELECT ")
                    .append(selectString.replace("{0}", table))
                    .append(", '")
                    .append(String.valueOf(displays.get(i)).replace("'", "''"))
                    .append("' AS nameable")
                    .append(" FROM ")
                    .append(table)
                    .append(" WHERE ")
                    .append(table).append(".").append(filterColumn)
                    .append(" = '").append(String.valueOf(filterValue).replace("'", "''")).append("'");

            // This check is true only at the last index, which receives the closing semicolon
            // instead of UNION.
            if (i >= tables.size() - 1) {
                b.append(";");
                break;
            }

            b.append(" UNION ");
        }

        return b.toString();
    }
}
