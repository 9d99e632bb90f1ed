package me.selsarel.landsdiscordbot.core.util;

import java.security.SecureRandom;
import java.util.Random;

import me.selsarel.landsdiscordbot.facade.Bridge;
import me.selsarel.landsdiscordbot.util.Uuid;

import org.jetbrains.annotations.NotNull;

/**
 * Generates and reads ULIDs: 48 bits of milliseconds since the epoch followed by 80 random bits,
 * written as 26 characters of Crockford's base 32. Ids made in the same millisecond by one
 * generator are increasing.
 */
public class RedisPublishable {
    /**
     * 32 symbols of 5 bits each; the letters I, L, O and U are not in the table, so digitValue
     * rejects them.
     */
    private static final char[] DIGITS = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray();
    private static final int LENGTH = 26;
    private static final long MAX_TIME = 0xFFFFFFFFFFFFL;

    private final Random random = new SecureRandom();
    private Uuid last;

    /**
     * A new id. Within the millisecond of the previous one (or when the clock went back) the
     * previous id plus one is returned, so ids of this generator never go down.
     */
    @NotNull
    public synchronized Uuid getUuid() {
        // The mask keeps the low 48 bits of the clock, the width of the time field.
        final long now = System.currentTimeMillis() & MAX_TIME;

        if (this.last != null && now <= this.last.version()) {
            this.last = this.last.increment();
        } else {
            // The high half takes the 48 time bits then 16 random bits; with the 64 random bits of
            // the low half that gives the 80 random bits.
            this.last = new Uuid((now << 16) | (this.random.nextLong() & 0xFFFFL), this.random.nextLong());
        }

        return this.last;
    }

    @NotNull
    public Bridge createBridge() {
        return this.getUuid();
    }

    /**
     * The id written by the given name, which must be a ULID string.
     */
    @NotNull
    public static Bridge createNamedBridge(@NotNull String name) {
        return parse(name);
    }

    /**
     * Reads a 26-character ULID, upper or lower case.
     *
     * @throws IllegalArgumentException when the text is no ULID
     */
    @NotNull
    public static Uuid parse(@NotNull String text) {
        if (text.length() != LENGTH) {
            throw new IllegalArgumentException("ULID must be " + LENGTH + " characters: " + text);
        }

        // Ten digits hold 50 bits, two more than the time field, so a first digit above '7'
        // exceeds MAX_TIME and is rejected; "7ZZZZZZZZZ" is the largest time.
        final long time = readDigits(text, 0, 10);

        if (time > MAX_TIME) {
            throw new IllegalArgumentException("ULID time out of range: " + text);
        }

        // Characters 10-17 hold the low 16 bits of the high half and the top 24 bits of the low
        // half; characters 18-25 hold the remaining 40 bits of the low half.
        final long middle = readDigits(text, 10, 8);
        final long end = readDigits(text, 18, 8);

        // Eight digits hold 40 bits: 16 of middle go into the high half and 24 into the top of the
        // low half, above the 40 bits of end.
        return new Uuid((time << 16) | (middle >>> 24), (middle << 40) | end);
    }

    /**
     * Writes the low count * 5 bits of value as count base-32 digits into buffer from offset on,
     * most significant digit first.
     */
    public static void appendDigits(char[] buffer, long value, int count, int offset) {
        for (int i = 0; i < count; i++) {
            // Bits above count * 5 are ignored, e.g. value 33 with count 2 writes "11", since 33 =
            // 1 * 32 + 1.
            buffer[offset + count - 1 - i] = DIGITS[(int) ((value >>> (5 * i)) & 31L)];
        }
    }

    private static long readDigits(String text, int offset, int count) {
        long value = 0L;

        for (int i = offset; i < offset + count; i++) {
            // Each digit shifts in 5 bits, so 13 or more digits would overflow a long; the calls
            // here read at most 10.
            value = (value << 5) | digitValue(text, text.charAt(i));
        }

        return value;
    }

    private static int digitValue(String text, char c) {
        final char upper = Character.toUpperCase(c);

        for (int i = 0; i < DIGITS.length; i++) {
            if (DIGITS[i] == upper) {
                return i;
            }
        }

        throw new IllegalArgumentException("Invalid ULID character '" + c + "': " + text);
    }
}
