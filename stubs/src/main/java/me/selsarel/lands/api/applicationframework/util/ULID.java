// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.applicationframework.util.ULID): 128-bit sortable id, Crockford base32 text.
package me.selsarel.lands.api.applicationframework.util;

import java.security.SecureRandom;

public final class ULID implements Comparable<ULID> {
    private static final char[] ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final long msb;
    private final long lsb;

    public ULID(long msb, long lsb) {
        this.msb = msb;
        this.lsb = lsb;
    }

    /** 48-bit millisecond time followed by 80 random bits. */
    public static ULID generate() {
        return new ULID((System.currentTimeMillis() << 16) | (RANDOM.nextInt() & 0xFFFFL), RANDOM.nextLong());
    }

    public static ULID fromString(String text) {
        if (text == null || text.length() != 26) {
            throw new IllegalArgumentException("Invalid ULID: " + text);
        }
        long msb = 0, lsb = 0;
        for (int i = 0; i < 26; i++) {
            int v = decode(Character.toUpperCase(text.charAt(i)));
            if (v < 0 || (i == 0 && v > 7)) {
                throw new IllegalArgumentException("Invalid ULID: " + text);
            }
            // shift the 128-bit value left by 5 and add v
            msb = (msb << 5) | (lsb >>> 59);
            lsb = (lsb << 5) | v;
        }
        return new ULID(msb, lsb);
    }

    private static int decode(char c) {
        for (int i = 0; i < ALPHABET.length; i++) {
            if (ALPHABET[i] == c) return i;
        }
        return -1;
    }

    @Override
    public String toString() {
        char[] out = new char[26];
        long hi = msb, lo = lsb;
        for (int i = 25; i >= 0; i--) {
            out[i] = ALPHABET[(int) (lo & 31)];
            lo = (lo >>> 5) | (hi << 59);
            hi >>>= 5;
        }
        return new String(out);
    }

    @Override
    public int compareTo(ULID o) {
        int c = Long.compareUnsigned(msb, o.msb);
        return c != 0 ? c : Long.compareUnsigned(lsb, o.lsb);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ULID u && u.msb == msb && u.lsb == lsb;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(msb) * 31 + Long.hashCode(lsb);
    }
}
