package me.selsarel.landsdiscordbot.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Small stream, URL and HTTP helpers with 15 second connect and read timeouts.
 */
public class NetUtils {

    public static String readToString(AutoCloseable input, Charset encoding) throws IOException {
        final StringBuilderWriter sw = new StringBuilderWriter();
        // The cast fails at runtime unless the argument is an InputStream.
        copyStream((InputStream) input, sw, encoding);
        return sw.toString();
    }

    public static void copyStream(final InputStream input, final Writer output, final Charset inputEncoding)
            throws IOException {
        final InputStreamReader in = new InputStreamReader(input, normalizeCharset(inputEncoding));
        copyCount(in, output);
    }

    public static String fetch(String _url) throws Exception {
        return readUrlContent(_url);
    }

    /**
     * Writer that appends to an in-memory StringBuilder, so reading a stream into a String needs
     * no extra buffer.
     */
    private static class StringBuilderWriter extends Writer implements Serializable {

        /**
         * The underlying builder.
         */
        private final StringBuilder builder;

        /**
         * Constructs a new {@link StringBuilderWriter} with a default capacity of 16 characters.
         */
        public StringBuilderWriter() {
            this.builder = new StringBuilder();
        }

        /**
         * Constructs a new {@link StringBuilderWriter} with the specified capacity.
         *
         * @param capacity the capacity to set.
         */
        public StringBuilderWriter(int capacity) {
            this.builder = new StringBuilder(capacity);
        }

        /**
         * Constructs a new {@link StringBuilderWriter} built around the given builder.
         *
         * @param builder The String builder. A null value will use a default initial size
         */
        public StringBuilderWriter(final StringBuilder builder) {
            this.builder = builder != null ? builder : new StringBuilder();
        }

        @Override
        public Writer append(final char value) {
            builder.append(value);
            return this;
        }

        @Override
        public Writer append(final CharSequence value) {
            builder.append(value);
            return this;
        }

        @Override
        public Writer append(final CharSequence value, final int start, final int end) {
            builder.append(value, start, end);
            return this;
        }

        /**
         * This method does nothing. There is no need to call this on a {@link StringBuilderWriter}.
         */
        @Override
        public void close() {
            // no-op
        }

        /**
         * This method does nothing. There is no additional work to run here.
         */
        @Override
        public void flush() {
            // no-op
        }

        /**
         * Returns the underlying {@link StringBuilder} instance.
         *
         * @return The underlying builder.
         */
        public StringBuilder getBuilder() {
            return builder;
        }

        /**
         * Returns the buffer's data as a string.
         *
         * @return the builder value as a String.
         */
        @Override
        public String toString() {
            return builder.toString();
        }

        /**
         * Writes a String to the builder. A null value is ignored.
         *
         * @param value value to be appended.
         */
        @Override
        public void write(final String value) {
            if (value != null) {
                builder.append(value);
            }
        }

        /**
         * Writes a portion of a character array to the builder. A null array is ignored.
         *
         * @param value  the value to be appended.
         * @param offset the index of the first character.
         * @param length the number of characters to append.
         */
        @Override
        public void write(final char[] value, final int offset, final int length) {
            if (value != null) {
                builder.append(value, offset, length);
            }
        }

        private static final long serialVersionUID = -146927496096066153L;

    }

    /**
     * Returns the given Charset or the default Charset if the given Charset is null.
     *
     * @param charset A charset or null.
     * @return the given Charset or the default Charset if the given Charset is null
     */
    public static Charset normalizeCharset(final Charset charset) {
        return charset != null ? charset : Charset.defaultCharset();
    }

    public static int copyCount(final Reader input, final Writer output) throws IOException {
        final long count = copyChars(input, output);
        // Counts past Integer.MAX_VALUE are reported as -1; copyChars returns the full long count.
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    public static long copyChars(final Reader input, final Writer output) throws IOException {
        // Copies in chunks of 4096 chars.
        return copyCharsBuffered(input, output, new char[4096]);
    }


    /**
     * Reads until end of stream and returns the total chars written; the streams are left open.
     */
    public static long copyCharsBuffered(final Reader input, final Writer output, final char[] buffer) throws IOException {
        long count = 0;
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static String urlEncodeField(final Field input) throws UnsupportedEncodingException, IllegalAccessException {
        // Reads a static field, since the object passed to Field.get is ignored for static fields,
        // then URL-encodes its string form as UTF-8.
        return URLEncoder.encode(input.get(Object.class).toString(), StandardCharsets.UTF_8.toString());
    }

    @NotNull
    public static HttpResponse httpGet(String _url, boolean disconnect) throws IOException {
        URL url = new URL(_url);
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            connection.connect();

            if (connection.getResponseCode() == 200) {
                try (InputStream inputStream = connection.getInputStream()) {
                    // The body is always decoded as UTF-8, whatever charset the response declares.
                    return new HttpResponse(200, new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
                }
            } else {
                try (InputStream inputStream = connection.getErrorStream()) {
                    return new HttpResponse(connection.getResponseCode(), inputStream == null ? null : new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } finally {
            // When disconnect is false the connection is left to the platform for reuse.
            if (disconnect && connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class HttpResponse {

        public final int status;
        public final String body;

        public HttpResponse(int status, String response) {
            this.status = status;
            this.body = response;
        }
    }

    public static String readUrlContent(String _url) throws Exception {
        URL url;

        try {
            url = new URL(_url);
        } catch (MalformedURLException ex) {
            // Turns a malformed URL into an unchecked exception with no message.
            throw new RuntimeException();
        }

        URLConnection con = url.openConnection();
        con.setConnectTimeout(15_000);
        con.setReadTimeout(15_000);

        // Closes the input stream after reading; the body is decoded as UTF-8, and HTTP errors
        // surface as exceptions from getInputStream.
        try (AutoCloseable inputStream = con.getInputStream()) {
            return readToString(inputStream, StandardCharsets.UTF_8);
        }
    }

    public static URI toUri(String in) throws MalformedURLException, URISyntaxException {
        URL url = new URL(in);
        return url.toURI();
    }
}
