/*
 * Checks a set of utility helpers by feeding them fixed inputs and comparing the results with
 * JUnit assertions. The SQL builder test runs the generated text on an in-memory SQLite database,
 * so the SQLite JDBC driver must be on the test classpath. The cache test also touches the static
 * list from ExpiringCache.getCaches, so it closes its cache at the end.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;

import me.selsarel.landsdiscordbot.core.service.async.ResourceLabel;
import me.selsarel.landsdiscordbot.core.util.RedisPublishable;
import me.selsarel.landsdiscordbot.cache.ExpiringCache;
import me.selsarel.landsdiscordbot.util.Spiral;
import me.selsarel.landsdiscordbot.util.Uuid;
import me.selsarel.landsdiscordbot.util.FloatFormat;
import me.selsarel.landsdiscordbot.util.PasswordCipher;
import me.selsarel.landsdiscordbot.util.SqlQueryBuilder;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.junit.jupiter.api.Test;

class UtilRulesTest {

    /**
     * Builds a ResourceLabel with a fixed key and display name; in the query tests the key names
     * the table and the display name fills the nameable column, as in 1/Land.
     */
    private static ResourceLabel label(String key, String display) {
        return new ResourceLabel() {
            @Override
            public String getKey() {
                return key;
            }

            @Override
            public String getDisplayName() {
                return display;
            }
        };
    }

    /**
     * Reads each remaining row as the first column, a slash, then the nameable column, so every
     * built query must select a column of that name.
     */
    private static List<String> rows(ResultSet rs) throws Exception {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            rows.add(rs.getString(1) + "/" + rs.getString("nameable"));
        }
        return rows;
    }

    @Test
    void builtQueriesRunOnSqlite() throws Exception {
        List<ResourceLabel> labels = List.of(label("lands", "Land"), label("nations", "Nation"));
        assertNull(SqlQueryBuilder.buildUnionQuery(List.of(), List.of("name")));
        try (Connection c = DriverManager.getConnection("jdbc:sqlite::memory:"); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE lands (id INT, name TEXT, owner TEXT)");
            st.executeUpdate("CREATE TABLE nations (id INT, name TEXT, owner TEXT, player TEXT)");
            st.executeUpdate("INSERT INTO lands VALUES (1, 'Castle', 'o''neil'), (2, 'Farm', 'bob')");
            st.executeUpdate("INSERT INTO nations VALUES (7, 'Empire', 'bob', 'bob')");

            // Each row comes back tagged with the display name of its table: ids 1 and 2 as Land,
            // 7 as Nation.
            assertEquals(List.of("1/Land", "2/Land", "7/Nation"),
                    rows(st.executeQuery(SqlQueryBuilder.buildUnionQuery(labels, List.of("id")))));
            // The doubled quote in the insert stored o'neil, so the filter value's apostrophe must
            // reach SQL intact to match Castle.
            assertEquals(List.of("Castle/Land"), rows(st.executeQuery(SqlQueryBuilder.buildFilteredUnionQuery(labels, List.of("name", "id"), "owner", "o'neil"))));
            assertEquals(List.of("7/Player's nation"), rows(st.executeQuery(SqlQueryBuilder.buildUnionQuery(List.of(label("nations", "Player's nation")), List.of("id")))));
            // Table names and display names go in as parallel lists; bob owns Farm and Empire, but
            // only nations is listed, so only Empire comes back, tagged N.
            assertEquals(List.of("Empire/N"), rows(st.executeQuery(SqlQueryBuilder.buildFilteredListsQuery(List.of("nations"), List.of("N"), List.of("name"), "owner", "bob"))));

            // The join text has one placeholder; with bob bound, the first row must be Farm from
            // lands and carry 7, the nations id, in a column named by the nations key.
            try (PreparedStatement prep = c.prepareStatement(SqlQueryBuilder.buildJoinQuery("x", List.of(label("nations", "Nation")), "lands", "id", "owner", "player"))) {
                prep.setString(1, "bob");
                ResultSet rs = prep.executeQuery();
                assertTrue(rs.next());
                assertEquals("Farm", rs.getString("name"));
                assertEquals(7, rs.getInt("nations"));
            }
        }
    }

    @Test
    void passwordCipherRoundTripAndWrongKey() throws Exception {
        PasswordCipher cipher = new PasswordCipher();
        // A non-ASCII character must survive the round trip, and decrypt must accept the text with
        // a leading space and a trailing newline around it.
        String secret = cipher.encrypt("key-1", "pässword");
        assertEquals("pässword", cipher.decrypt("key-1", " " + secret + "\n"));
        assertThrows(BadPaddingException.class, () -> cipher.decrypt("other-key", secret));
    }

    @Test
    void floatFormatDropsWholeDecimalsAndRoundsOthers() {
        assertEquals("3", FloatFormat.formatFloat(3f));
        // The expected text comes from String.format in the default locale, so the check also
        // holds where the decimal mark is a comma; 2.456 rounds to 2.46.
        assertEquals(String.format("%.2f", 2.46), FloatFormat.formatFloat(2.456f));
    }

    @Test
    void textRules() {
        assertEquals("MCMXCIV", TextUtil.toRoman(1994));
        assertNull(TextUtil.findInvalidCharacter("*Old Town's 2nd", true, true));
        // With the first flag false the digit is refused; with the second flag true the accented
        // letter is refused, yet # is refused even with that flag false.
        assertEquals("2", TextUtil.findInvalidCharacter("Town2", false, true));
        assertEquals("é", TextUtil.findInvalidCharacter("Café", true, true));
        assertNull(TextUtil.findInvalidCharacter("Café", true, false));
        assertEquals("#", TextUtil.findInvalidCharacter("a#b", true, false));
        // formatting codes are k-o and r
        assertTrue(TextUtil.hasColorCode("&lBold"));
        assertFalse(TextUtil.hasColorCode("Salt&Pepper"));
        // Codes match in either case, so &r and &L are removed while &P stays.
        assertEquals("Salt&Pepper Bold", TextUtil.stripColorCodes("Salt&Pepper &r&LBold"));
        assertEquals("a null b", TextUtil.joinWords(new String[]{"a", null, "b"}));
    }

    @Test
    void ulidTextRoundTripAndOrder() {
        RedisPublishable generator = new RedisPublishable();
        Uuid first = generator.getUuid();
        Uuid second = generator.getUuid();
        assertTrue(second.compareTo(first) > 0);
        String text = first.toString();
        assertEquals(26, text.length());
        assertEquals(first, Uuid.fromString(text.toLowerCase(Locale.ROOT)));
        assertTrue(Math.abs(first.version() - System.currentTimeMillis()) < 60_000);
        Uuid max = new Uuid(0x12345678FFFFL, -1L);
        // increment carries out of the low half: -1 (all ones) wraps to 0 and the high half goes
        // from 0x12345678FFFE to 0x12345678FFFF.
        assertEquals(new Uuid(0x12345678FFFFL, 0L), new Uuid(0x12345678FFFEL, -1L).increment());
        // Here the carry wraps the lowest 16 bits of the high half from FFFF to 0000 and leaves
        // 0x12345678 above them unchanged.
        assertEquals(new Uuid(0x123456780000L, 0L), max.increment());
        assertEquals(max, Uuid.fromString(max.toString()));
        assertThrows(IllegalArgumentException.class, () -> Uuid.fromString("01ARZ3NDEKTSV4RRFFQ69G5FAU"));
        assertThrows(IllegalArgumentException.class, () -> Uuid.fromString("01ARZ3NDEK"));
    }

    @Test
    void spiralAndRingSearchOrder() {
        List<String> visited = new ArrayList<>();
        assertNull(Spiral.searchRings(0, 2, 10, 20, c -> {
            visited.add(c[0] + "," + c[1]);
            return null;
        }));
        // Rings 0 to 2 around (10, 20) cover a 5 by 5 square, 25 cells, with the centre visited
        // first.
        assertEquals(25, visited.size());
        assertEquals("10,20", visited.get(0));
        // The search stops at the first non-null result, here the cell (11, 20) in ring 1.
        assertEquals("11,20", Spiral.searchRings(0, 3, 10, 20, c -> c[2] == 1 && c[0] == 11 && c[1] == 20 ? c[0] + "," + c[1] : null));

        List<Integer> distances = new ArrayList<>();
        Spiral.searchSpiral(3, 0, 0, c -> {
            distances.add(c[2] + c[3]);
            return null;
        });
        assertEquals(12 + 12, distances.size());
        assertTrue(distances.stream().allMatch(d -> d >= 1 && d <= 3));
        assertEquals("0,2", Spiral.searchSpiral(3, 0, 0, c -> c[0] == 0 && c[1] == 2 ? c[0] + "," + c[1] : null));
    }

    @Test
    void expiringCacheLimitsAndEvicts() {
        List<String> removed = new ArrayList<>();
        // The arguments are 0 and 2; by the checks below the cache holds at most two keys and
        // every entry counts as expired when evictExpired runs.
        ExpiringCache<String, String> cache = new ExpiringCache<>(0, 2) {
            @Override
            protected void onRemove(String value) {
                removed.add(value);
            }
        };
        cache.put("a", "1");
        cache.put("b", "2");
        cache.put("c", "3");
        cache.put("a", "4");
        assertEquals("4", cache.get("a"));
        // Two keys were already held when c was put, and c is not found afterwards, while the
        // re-put a keeps its new value.
        assertFalse(cache.containsKey("c"));
        cache.evictExpired();
        assertEquals(0, cache.size());
        assertEquals(2, removed.size());
        cache.close();
        assertFalse(ExpiringCache.getCaches().contains(cache));
    }
}
