package me.selsarel.landsdiscordbot.core.time;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.jetbrains.annotations.NotNull;

public class TimeUtil {
    private TimeUtil() {
    }

    public static int secondsSince(long start) {
        return elapsedSince(start, "s");
    }

    public static int elapsedSince(long start, String format) {
        // The formatted period is parsed back to a number; "s" gives whole seconds, e.g. 2500 ms
        // elapsed yields 2.
        return Double.valueOf(Double.parseDouble(DurationFormatUtils.formatPeriod(start, System.currentTimeMillis(), format))).intValue();
    }

    /**
     * Writes a duration in seconds with the units used for time input (d, h, m, s), leaving out
     * units that are zero, e.g. 95400 gives "1d 2h 30m" and 0 gives "0s". Numbers are written
     * for the given locale.
     */
    @NotNull
    public static String formatDuration(@NotNull Locale locale, long seconds) {
        NumberFormat format = NumberFormat.getIntegerInstance(locale);
        long days = TimeUnit.SECONDS.toDays(seconds);
        long hours = TimeUnit.SECONDS.toHours(seconds) % 24;
        long minutes = TimeUnit.SECONDS.toMinutes(seconds) % 60;
        long rest = seconds % 60;
        StringBuilder builder = new StringBuilder();

        appendUnit(builder, format, days, 'd');
        appendUnit(builder, format, hours, 'h');
        appendUnit(builder, format, minutes, 'm');
        appendUnit(builder, format, rest, 's');

        return builder.length() == 0 ? format.format(0) + "s" : builder.toString();
    }

    private static void appendUnit(StringBuilder builder, NumberFormat format, long amount, char unit) {
        if (amount == 0) {
            return;
        }

        if (builder.length() > 0) {
            builder.append(' ');
        }

        builder.append(format.format(amount)).append(unit);
    }
}
