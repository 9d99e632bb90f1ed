/*
 * A 128-bit identifier stored as two signed 64-bit words. It offers big-endian bytes, value
 * equality, signed word-by-word ordering, a wrapping increment and a three-part text form, while
 * parsing and generation are delegated to RedisPublishable and the plugin lookup.
 */
package me.selsarel.landsdiscordbot.util;

import java.io.Serializable;

import me.selsarel.landsdiscordbot.core.util.RedisPublishable;
import me.selsarel.landsdiscordbot.core.PluginCore;
import me.selsarel.landsdiscordbot.facade.Bridge;

public class Uuid implements Serializable, Comparable, Bridge {
    private static final long serialVersionUID = -3563159514112487717L;
    private static final long VERSION_CLEAR_MASK = 0xFFFFFFFFFFFF0000L;
    private static final long VERSION_MASK = 0xFFFF;
    private long mostSigBits;
    private long leastSigBits;

    public Uuid() {

    }

    public Uuid(long mostSignificantBits, long leastSignificantBits) {
        this.mostSigBits = mostSignificantBits;
        this.leastSigBits = leastSignificantBits;
    }

    public long getMostSignificantBits() {
        return this.mostSigBits;
    }

    public long getLeastSignificantBits() {
        return this.leastSigBits;
    }

    /**
     * Returns the upper 48 bits of the high word, shifted down; the low 16 bits are left out.
     */
    public long version() {
        return this.mostSigBits >>> 16;
    }

    /**
     * Byte order is big-endian, high word first and most significant byte first, so a high word of
     * 0x0102030405060708 gives bytes 01 to 08.
     */
    public byte[] toBytes() {
        byte[] result = new byte[16];
        int i;
        for (i = 0; i < 8; ++i) {
            result[i] = (byte) (this.mostSigBits >> (7 - i) * 8 & 255L);
        }

        for (i = 8; i < 16; ++i) {
            result[i] = (byte) (this.leastSigBits >> (15 - i) * 8 & 255L);
        }
        return result;
    }

    /**
     * Treats the low word as an unsigned counter. Only at all ones (-1) does it wrap to 0 and
     * carry into the low 16 bits of the high word, which themselves wrap from 0xFFFF to 0 without
     * touching the upper 48 bits, so version() never changes.
     */
    public Uuid increment() {
        long lsb = this.leastSigBits;
        if (lsb != -1L) {
            return new Uuid(this.mostSigBits, lsb + 1L);
        } else {
            long msb = this.mostSigBits;
            return (msb & VERSION_MASK) != 0xFFFFL ? new Uuid(msb + 1L, 0L) : new Uuid(msb & 0xFFFFFFFFFFFF0000L, 0L);
        }
    }

    @Override
    public int hashCode() {
        long hilo = this.mostSigBits ^ this.leastSigBits;
        return (int) (hilo >> 32) ^ (int) hilo;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            Uuid value = (Uuid) obj;
            return this.mostSigBits == value.mostSigBits && this.leastSigBits == value.leastSigBits;
        } else {
            return false;
        }
    }

    public static Uuid fromString(String text) {
        return RedisPublishable.parse(text);
    }

    public static Uuid generate() {
        return PluginCore.getInstance().getLookup().getUuid();
    }

    /**
     * Compares signed values, high word first, then low word.
     */
    public int compareUuid(Uuid other) {
        return this.mostSigBits < other.mostSigBits ? -1 :
                (this.mostSigBits > other.mostSigBits ? 1 :
                        (this.leastSigBits < other.leastSigBits ? -1 :
                                (this.leastSigBits > other.leastSigBits ? 1 : 0)));
    }

    @Override
    public String toString() {
        char[] buffer = new char[26];
        RedisPublishable.appendDigits(buffer, this.version(), 10, 0);
        // The middle part packs the high word's low 16 bits above the low word's top 24 bits, so
        // 0x0001 and 0x000002 give 0x01000002.
        long value = (this.mostSigBits & 0xFFFF) << 24;
        long interim = this.leastSigBits >>> 40;
        value |= interim;
        RedisPublishable.appendDigits(buffer, value, 8, 10);
        RedisPublishable.appendDigits(buffer, this.leastSigBits, 8, 18);
        return new String(buffer);
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for a non-Uuid argument.
        return this.compareUuid((Uuid) o);
    }
}
